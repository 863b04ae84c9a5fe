/*
 * Shows a call screen for the user named in the username extra, displays a connecting state, and
 * closes when the hang-up button is pressed. Subclasses change the layout through getLayoutId,
 * which onCreate calls before looking up any view, so every layout used must contain tv_nick,
 * tv_call_state and btn_hangup_call.
 */
package com.calvidor.tcm.member.hx;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvidor.tcm.member.R;
import com.calvidor.tcm.member.base.BaseActivity;
import com.calvidor.tcm.member.log.Logcat;
import com.calvidor.tcm.member.manager.MyFragmentActivityManager;

/**
 * 语音通话页面：显示对方账号，挂断关闭页面（本环信服务不带音视频媒体）
 */
public class VoiceCallActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "CallActivity";
	protected String username;
	protected boolean isComingCall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		username = getIntent().getStringExtra("username");
		// Defaults to false when the extra is absent, and this class stores the value without
		// reading it.
		isComingCall = getIntent().getBooleanExtra("isComingCall", false);
		((TextView) findViewById(R.id.tv_nick)).setText(username);
		((TextView) findViewById(R.id.tv_call_state)).setText(R.string.Are_connected_to_each_other);
		findViewById(R.id.btn_hangup_call).setOnClickListener(this);
		Logcat.i(TAG, "呼叫:" + username);
	}

	protected int getLayoutId() {
		return R.layout.em_activity_voice_call;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_hangup_call) {
			Logcat.i(TAG, "挂断:" + username);
			// Removes this screen from the shared activity list before finishing, so a later
			// finishAllActivity does not try to close it again.
			MyFragmentActivityManager.newInstance(this).popOneActivity(this);
			finish();
		}
	}
}
