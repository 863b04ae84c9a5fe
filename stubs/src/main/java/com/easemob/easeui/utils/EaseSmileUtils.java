package com.easemob.easeui.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

/**
 * Stand-in for the chat UI library's emoticon text helper. The stand-in's emoticons are plain
 * characters, so the text is returned as it is, as a Spannable.
 */
public class EaseSmileUtils {
	public static Spannable getSmiledText(Context context, CharSequence text) {
		return new SpannableString(text == null ? "" : text);
	}
}
