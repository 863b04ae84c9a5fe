package com.easemob.easeui.widget.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the chat UI library's emoticon panel: a row of emoticon characters; a tap hands the
 * emoticon to the listener (the input menu puts it in the text box).
 */
public class EaseEmojiconMenu extends LinearLayout {

	/**
	 * Unlike the library's listener, which passes an emojicon object and also has a delete-key
	 * callback, this one only reports the tapped string.
	 */
	public interface EaseEmojiconMenuListener {
		void onExpressionClicked(String emojicon);
	}

	private EaseEmojiconMenuListener listener;

	public EaseEmojiconMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setEmojiconMenuListener(EaseEmojiconMenuListener listener) {
		this.listener = listener;
	}

	public void addEmojiconGroup(String[] emojicons) {
		for (final String emojicon : emojicons) {
			TextView v = new TextView(getContext());
			v.setText(emojicon);
			v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			v.setGravity(Gravity.CENTER);
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onExpressionClicked(emojicon);
					}
				}
			});
			addView(v, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
