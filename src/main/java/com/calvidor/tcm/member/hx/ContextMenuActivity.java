/*
 * Shows a long-press menu for one chat message and reports the choice as the activity result: copy
 * gives 1, delete gives 2, and touching outside the menu closes it with no result set. The layout
 * is chosen from the type of the message passed in the message extra.
 */
package com.calvidor.tcm.member.hx;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.calvidor.tcm.member.R;
import com.easemob.chat.EMMessage;

/**
 * 消息长按菜单（布局中 android:onClick 指向 copy / delete）：结果 1 复制，2 删除
 */
public class ContextMenuActivity extends Activity {

	public static final int RESULT_CODE_COPY = 1;
	public static final int RESULT_CODE_DELETE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the object stored under the key message, and getExtras() must be non-null or this
		// line throws before any layout is set.
		EMMessage message = (EMMessage) getIntent().getExtras().get("message");
		// 文本消息可复制，其它消息只能删除
		if (message != null && message.getType() == EMMessage.Type.TXT) {
			setContentView(R.layout.em_context_menu_for_text);
		} else {
			setContentView(R.layout.em_context_menu_for_image);
		}
	}

	public void copy(View view) {
		setResult(RESULT_CODE_COPY);
		finish();
	}

	public void delete(View view) {
		setResult(RESULT_CODE_DELETE);
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 点击菜单外关闭
		finish();
		// Returning true consumes the touch, and because finish() runs without setResult, the
		// caller receives the default canceled result.
		return true;
	}
}
