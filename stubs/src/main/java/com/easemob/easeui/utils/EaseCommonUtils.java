package com.easemob.easeui.utils;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;

/**
 * Stand-in for the chat UI library's helpers: the one-line digest of a message.
 */
public class EaseCommonUtils {
	public static String getMessageDigest(EMMessage message, Context context) {
		if (message.getType() == EMMessage.Type.FILE) {
			return "[文件]" + ((NormalFileMessageBody) message.getBody()).getFileName();
		}
		return ((TextMessageBody) message.getBody()).getMessage();
	}
}
