package com.easemob.chatuidemo.widget;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calvidor.tcm.member.R;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.widget.EaseChatMessageList;
import com.easemob.easeui.widget.chatrow.EaseChatRow;

/**
 * Stand-in for the chat UI demo's voice/video call record row: the call text with a call icon.
 */
public class ChatRowVoiceCall extends EaseChatRow {

	public ChatRowVoiceCall(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected int getLayoutId() {
		return message.direct == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_voice_call
				: R.layout.ease_row_sent_voice_call;
	}

	@Override
	public void setUpView(boolean showUserNick, EaseChatMessageList.MessageListItemClickListener listener) {
		super.setUpView(showUserNick, listener);
		((ImageView) findViewById(R.id.iv_call_icon)).setImageResource(message.getBooleanAttribute("is_video_call", false)
				? R.drawable.ease_chat_video_call_self : R.drawable.ease_chat_voice_call_self);
	}
}
