package com.easemob.easeui.widget.chatrow;

import android.widget.BaseAdapter;

import com.easemob.chat.EMMessage;

/**
 * Stand-in for the chat UI library's hook that lets the chat screen draw some messages with its own rows.
 */
public interface EaseCustomChatRowProvider {
	int getCustomChatRowTypeCount();

	/** @return a type greater than 0 when the message gets a custom row, else 0 */
	int getCustomChatRowType(EMMessage message);

	EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}
