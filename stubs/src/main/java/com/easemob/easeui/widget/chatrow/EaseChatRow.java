/*
 * Inflates a notice, received or sent layout based on the em_notify flag and the direction, then
 * setUpView fills in the text, time and sender and forwards clicks to the listener.
 */
package com.easemob.easeui.widget.chatrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvidor.tcm.member.R;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.easemob.easeui.utils.EaseSmileUtils;
import com.easemob.easeui.widget.EaseChatMessageList;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the chat UI library's message row: time, avatar, sender and the message text in a
 * bubble (sent rows on the right, received rows on the left), or a centred notice for "em_notify" messages.
 */
public class EaseChatRow extends LinearLayout {
	protected final EMMessage message;
	protected final int position;
	protected final BaseAdapter adapter;

	public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context);
		this.message = message;
		this.position = position;
		this.adapter = adapter;
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(getLayoutId(), this);
	}

	protected boolean isNotify() {
		return message.getBooleanAttribute("em_notify", false);
	}

	protected int getLayoutId() {
		if (isNotify()) {
			return R.layout.ease_row_notifiy_message;
		}
		return message.direct == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_message
				: R.layout.ease_row_sent_message;
	}

	/** fills the row and routes clicks on the bubble and the avatar to the listener */
	public void setUpView(boolean showUserNick, final EaseChatMessageList.MessageListItemClickListener listener) {
		CharSequence text = EaseSmileUtils.getSmiledText(getContext(), EaseCommonUtils.getMessageDigest(message, getContext()));
		if (isNotify()) {
			((TextView) findViewById(R.id.tv_notify_info)).setText(text);
			return;
		}
		((TextView) findViewById(R.id.tv_chatcontent)).setText(text);
		((TextView) findViewById(R.id.timestamp)).setText(
				new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(message.getMsgTime())));
		TextView nick = (TextView) findViewById(R.id.tv_userid);
		nick.setText(message.getFrom());
		nick.setVisibility(showUserNick ? VISIBLE : GONE);
		if (listener == null) {
			return;
		}
		View bubble = findViewById(R.id.bubble);
		bubble.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The return value is dropped; the library's row runs its own bubble handling when
				// onBubbleClick returns false.
				listener.onBubbleClick(message);
			}
		});
		bubble.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				listener.onBubbleLongClick(message);
				return true;
			}
		});
		findViewById(R.id.iv_userhead).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onUserAvatarClick(message.getFrom());
			}
		});
	}
}
