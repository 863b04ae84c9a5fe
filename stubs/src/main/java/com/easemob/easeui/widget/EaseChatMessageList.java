/*
 * Shows the conversation's messages and the notices kept only here in a ListView, sorted by
 * message time with the oldest first. refresh rebuilds the rows, and addNotify either saves a
 * notice through the chat manager or keeps one per text, then scrolls to the end.
 */
package com.easemob.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.calvidor.tcm.member.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.widget.chatrow.EaseChatRow;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the chat UI library's message list: a ListView of the conversation's messages plus the
 * notices the screen adds, oldest first, one row each.
 */
public class EaseChatMessageList extends FrameLayout {

	public interface MessageListItemClickListener {
		boolean onBubbleClick(EMMessage message);

		void onBubbleLongClick(EMMessage message);

		void onUserAvatarClick(String username);
	}

	private final ListView listView;
	private final List<EMMessage> rows = new ArrayList<EMMessage>();
	/** notices shown only in this list, one per text */
	private final Map<String, EMMessage> notifies = new LinkedHashMap<String, EMMessage>();
	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage m = rows.get(position);
			EaseChatRow row = null;
			if (provider != null && provider.getCustomChatRowType(m) > 0) {
				row = provider.getCustomChatRow(m, position, this);
			}
			if (row == null) {
				row = new EaseChatRow(getContext(), m, position, this);
			}
			row.setUpView(showUserNick, itemClickListener);
			return row;
		}
	};
	private EMConversation conversation;
	private EaseCustomChatRowProvider provider;
	private MessageListItemClickListener itemClickListener;
	private boolean showUserNick = true;

	public EaseChatMessageList(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.ease_chat_message_list, this);
		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
	}

	public void init(EMConversation conversation, EaseCustomChatRowProvider provider) {
		this.conversation = conversation;
		this.provider = provider;
		refreshSelectLast();
	}

	public void setItemClickListener(MessageListItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setShowUserNick(boolean show) {
		showUserNick = show;
		adapter.notifyDataSetChanged();
	}

	public ListView getListView() {
		return listView;
	}

	public void refresh() {
		rows.clear();
		if (conversation != null) {
			rows.addAll(conversation.getAllMessages());
		}
		rows.addAll(notifies.values());
		Collections.sort(rows, new Comparator<EMMessage>() {
			@Override
			public int compare(EMMessage a, EMMessage b) {
				return Long.compare(a.getMsgTime(), b.getMsgTime());
			}
		});
		adapter.notifyDataSetChanged();
	}

	public void refreshSelectLast() {
		refresh();
		if (!rows.isEmpty()) {
			listView.setSelection(rows.size() - 1);
		}
	}

	/**
	 * shows a notice row; with {@code cmd} true the notice is also saved in the conversation, else it
	 * lives in this list only (a notice with the same text is shown once)
	 */
	public void addNotify(EMMessage message, boolean cmd) {
		if (cmd) {
			EMChatManager.getInstance().saveMessage(message);
		} else {
			String text = ((TextMessageBody) message.getBody()).getMessage();
			if (!notifies.containsKey(text)) {
				notifies.put(text, message);
			}
		}
		refreshSelectLast();
	}
}
