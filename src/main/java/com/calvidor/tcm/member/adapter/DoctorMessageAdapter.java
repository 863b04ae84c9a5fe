/*
 * Fills each doctor conversation row, preferring live data from the chat SDK's local conversation
 * and falling back to values stored on the DoctorMessage. initItemView looks the conversation up
 * once, by the message's chat user name, and hands it to the time, unread-badge and content
 * setters; title, subtitle and avatar come only from the DoctorMessage. When a conversation is
 * found, those setters write the last message time, text and unread count back into the
 * DoctorMessage. Once setHxLoginState(false) turns the lookup off, rows show those cached values.
 */
package com.calvidor.tcm.member.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.easemob.easeui.utils.EaseSmileUtils;
import com.calvidor.tcm.member.MemberApplication;
import com.calvidor.tcm.member.R;
import com.calvidor.tcm.member.base.CommonAdapter;
import com.calvidor.tcm.member.base.ViewHolder;
import com.calvidor.tcm.member.bean.DoctorMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DoctorMessageAdapter extends CommonAdapter<DoctorMessage> {

	/**
	 * Defaults to true; while false, no conversation is looked up and every row shows only the
	 * values cached on its DoctorMessage.
	 */
	private boolean hxLoginState = true;

	public DoctorMessageAdapter(Context context, List<DoctorMessage> datas) {
		super(context, datas);
	}

	@Override
	public void setView(ViewHolder holder, DoctorMessage messageData,
			int position) {
			initItemView(holder,messageData) ;

	}

	public void initItemView(ViewHolder holder, DoctorMessage messageData) {
		EMConversation emConversation = null;
		// A null message or an empty chat user name skips the lookup, leaving the conversation
		// null so the setters fall back to cached fields.
		if (hxLoginState && messageData != null
				&& !TextUtils.isEmpty(messageData.getHX_UserName())) {
			// 从环信数据库中获取会话
			emConversation = EMChatManager.getInstance().getConversation(
					messageData.getHX_UserName());
		}
		setTitle(holder, messageData);
		setSecondTitle(holder, messageData);
		setTime(holder, messageData, emConversation);
		setImage(holder, messageData);
		setRedTag(holder, messageData, emConversation);
		setContent(holder, messageData, emConversation);
	}

	private void setContent(ViewHolder holder, DoctorMessage messageData,
			EMConversation emConversation) {
		String lastMessageString = "";
		if (hxLoginState && emConversation != null) {
			EMMessage lastMessage = emConversation.getLastMessage();
			if (lastMessage != null) {
				Spannable span = EaseSmileUtils.getSmiledText(mContext,
						EaseCommonUtils.getMessageDigest(lastMessage, mContext));
				lastMessageString = span.toString();
				// Only a non-empty digest is written back, so an empty one is still shown but
				// leaves the earlier cached text for later binds.
				if(lastMessageString != null && !TextUtils.isEmpty(lastMessageString)){
					messageData.setLastMsg(lastMessageString);
				}
			}else {
				// A conversation with no messages falls back to the cached text, which is empty
				// when none was stored.
				lastMessageString = getDefaultContent(messageData);
			}
		} else {
			lastMessageString = getDefaultContent(messageData);
		}

		holder.setText(R.id.id_item_mian_list_content_text, lastMessageString);
	}

	private String getDefaultContent(DoctorMessage messageData) {
		String lastMessageString = "";
		// A null cached message becomes an empty string, so setText never receives null.
		String lastMsg = messageData.getLastMsg();
		if(lastMsg != null){
			lastMessageString = lastMsg;
		}
		return lastMessageString;
	}

	private void setRedTag(ViewHolder holder, DoctorMessage messageData,
			EMConversation emConversation) {
		int unReadCount = 0;
		if (hxLoginState && emConversation != null) {
			unReadCount = emConversation.getUnreadMsgCount();
			// The live count is saved on the message so it is still shown by a later bind that has
			// no conversation.
			messageData.setMsgUnreadCount(unReadCount);
		}else {
			unReadCount = messageData.getMsgUnreadCount();
		}
		// Zero hides the badge with View.INVISIBLE, keeping its space, and switches to the
		// read colours. Both branches set every view so no earlier bind's state remains.
		if (unReadCount < 1) {
			holder.setVisibility(R.id.id_item_mian_list_tag_tv, View.INVISIBLE);
			holder.setTextColor(R.id.id_item_mian_list_tite_text, mContext
					.getResources().getColor(R.color.message_title_read));
			holder.setTextColor(R.id.tv_status, mContext.getResources()
					.getColor(R.color.message_title_read));
		} else {
			holder.setVisibility(R.id.id_item_mian_list_tag_tv, View.VISIBLE);
			// Counts above 99 are capped, so 150 unread messages show "99" in the badge.
			if (unReadCount > 99) {
				unReadCount = 99;
			}
			holder.setText(R.id.id_item_mian_list_tag_tv,
					String.valueOf(unReadCount));
			holder.setTextColor(R.id.id_item_mian_list_tite_text, mContext
					.getResources().getColor(R.color.message_title_unread));
			holder.setTextColor(R.id.tv_status, mContext.getResources()
					.getColor(R.color.message_title_unread));
		}
	}

	private void setTitle(ViewHolder holder, DoctorMessage messageData) {
		holder.setText(R.id.id_item_mian_list_tite_text,
				messageData.getDoctorName());
	}

	private void setSecondTitle(final ViewHolder holder,
			DoctorMessage messageData) {
		// The label is always wrapped in parentheses, so a type with no mapped label, such as 3,
		// yields "()".
		String stringTag = "(" + getStringTag(messageData.getType()) + ")";
		String medicalTitle = getMedicalTitle(messageData);
		// An empty title is replaced by a fixed placeholder label before the condition prefix is
		// added.
		if (TextUtils.isEmpty(medicalTitle)) {
			medicalTitle = "暂无病情";
		}
		if (TextUtils.isEmpty(stringTag)) {
			holder.setText(R.id.id_item_mian_list_content, "病情:"
					+ medicalTitle);
		} else {
			holder.setText(R.id.id_item_mian_list_content, "病情:"
					+ medicalTitle);
			// tv_status is set only here, and setRedTag recolours it to match the unread state.
			holder.setText(R.id.tv_status, stringTag);
		}
	}

	/**
	 * 设置病情标题，截取字符串
	 */
	private String getMedicalTitle(DoctorMessage messageData) {
		String medicalTitle = messageData.getMedicalTitle();
		if (TextUtils.isEmpty(medicalTitle)) {
			medicalTitle = "";
		} else {
			// Titles longer than seven characters keep only their first seven, so "abcdefghij"
			// becomes "abcdefg"; a null or empty title gives an empty string.
			if (medicalTitle.length() > 7) {
				medicalTitle = medicalTitle.substring(0, 7);
			}
		}
		return medicalTitle;
	}

	private void setImage(ViewHolder holder, DoctorMessage messageData) {
		String imageUrl = messageData.getDoctorHeaderUrl();
		// A null or empty URL shows the bundled default avatar instead of loading a remote image.
		if (imageUrl != null && !imageUrl.equals("")) {
			holder.setImageViewWithDisplayImageOptionsByStringURL(
					R.id.id_item_mian_list_imageview, imageUrl,
					MemberApplication.getDisplayImageOptions());
		} else{
			holder.setImageResource(R.id.id_item_mian_list_imageview, R.drawable.ic_msg_hx);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void setTime(ViewHolder holder, DoctorMessage messageData,
			EMConversation emConversation) {
		String startTime = "";
		if (hxLoginState && emConversation != null) {
			EMMessage lastMessage = emConversation.getLastMessage();
			if(lastMessage == null){
				startTime = getDefaultTime(messageData);
			}else {
				long msgTime = lastMessage.getMsgTime();
				// The message time in milliseconds is formatted as year-month-day only, dropping
				// the time of day.
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
				Date date = new Date(msgTime);
				String formatTime = sf.format(date);
				if (!TextUtils.isEmpty(formatTime)) {
					// The formatted date replaces the cached start time, so the fallback shows the
					// last known message date when no conversation is available.
					messageData.setStartTime(formatTime);
					startTime = formatTime;
				}
			}
		} else {
			startTime = getDefaultTime(messageData);
		}
		holder.setText(R.id.id_item_mian_list_time_text, startTime);
	}

	private String getDefaultTime(DoctorMessage messageData) {
		String startTime = "";
		if (!TextUtils.isEmpty(messageData.getStartTime())) {
			startTime = messageData.getStartTime();
		}
		return startTime;
	}

	/**
	 * Maps type codes 0, 1, 2, 4 and 5 to msg_state1 through msg_state5 in that order; any other
	 * code, including 3, gives an empty string.
	 */
	private String getStringTag(int Status) {
		String type = "";
		type = Status == 0 ? getRsString(mContext, R.string.msg_state1)
				: Status == 1 ? getRsString(mContext, R.string.msg_state2)
						: Status == 2 ? getRsString(mContext,
								R.string.msg_state3)
								: Status == 4 ? getRsString(mContext,
										R.string.msg_state4)
										: Status == 5 ? getRsString(mContext,
												R.string.msg_state5) : "";
		return type;

	}

	private String getRsString(Context context, int id) {
		return context.getResources().getString(id);
	}

	@Override
	public int getItemLayoutId(int position) {
		return R.layout.item_list_main;
	}

	/**
	 * Only rows bound after the change are affected; this method does not refresh rows already
	 * shown.
	 */
	public void setHxLoginState(boolean loginState) {
		hxLoginState = loginState;
	}
}
