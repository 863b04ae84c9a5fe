/*
 * Receives push-service callbacks and turns them into broadcasts and stored state. onBind
 * rebroadcasts the bind error code and channel id. onMessage parses the JSON payload: type 3 is
 * saved as an unread StationMessage for the current user, any other type carrying a ConsultId
 * records a new-message tag for that consult, and both cases then broadcast the type and title.
 * The user id is read from ConfigDataManager when the message arrives, so it is null if none has
 * been saved.
 */
package com.calvidor.tcm.member.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.calvidor.tcm.member.bean.StationMessage;
import com.calvidor.tcm.member.log.Logcat;
import com.calvidor.tcm.member.manager.ConfigDataManager;
import com.calvidor.tcm.member.manager.NewMsgTagManger;
import com.calvidor.tcm.member.manager.StationMessageManager;

/**
 * 百度推送接收：绑定结果转发给登录页(init_push_action)，
 * 推送消息保存后广播给消息页和站内消息页(push_msg_action)
 */
public class TcmPushMessageReceiver extends PushMessageReceiver {

	private static final String TAG = "TcmPushMessageReceiver";
	/** 站内消息 */
	private static final String STATION_MSG_TYPE = "3";

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		Logcat.i(TAG, "onBind errorCode=" + errorCode + " channelId=" + channelId);
		Intent intent = new Intent("init_push_action");
		intent.putExtra("bind_code", errorCode);
		intent.putExtra("channelId", channelId);
		context.sendBroadcast(intent);
	}

	/**
	 * 透传消息：JSON，MessageType 为消息类型，MessageTitle 为标题；
	 * 站内消息("3")带 Id、MessageUrl、Content、CreateTime、ImageUrl，咨询消息带 ConsultId
	 */
	@Override
	public void onMessage(Context context, String message, String customContentString) {
		Logcat.i(TAG, "onMessage:" + message);
		// Empty payloads, and payloads that are not valid JSON, end here without any broadcast.
		if (TextUtils.isEmpty(message)) {
			return;
		}
		JSONObject json;
		try {
			json = JSON.parseObject(message);
		} catch (Exception e) {
			Logcat.e(TAG, "推送消息格式错误:" + message);
			return;
		}
		// parseObject can return null, for example for the text null, and no broadcast is sent
		// then.
		if (json == null) {
			return;
		}
		String type = json.getString("MessageType");
		String title = json.getString("MessageTitle");
		// The managers get the application context because a receiver's context is valid only
		// during the callback.
		Context appContext = context.getApplicationContext();
		String userId = ConfigDataManager.newInstance(appContext).getUserId();
		if (STATION_MSG_TYPE.equals(type)) {
			try {
				// 逐个字段赋值："Id" 是服务端消息id，不是本地主键
				StationMessage stationMessage = new StationMessage();
				// getIntValue gives 0 when Id is missing or null.
				stationMessage.setMessageId(json.getIntValue("Id"));
				stationMessage.setMessageTitle(title);
				stationMessage.setMessageUrl(json.getString("MessageUrl"));
				stationMessage.setContent(json.getString("Content"));
				stationMessage.setMessageType(type);
				String createTime = json.getString("CreateTime");
				// 没有创建时间时以收到的时间为准
				stationMessage.setCreateTime(TextUtils.isEmpty(createTime) ? String.valueOf(System.currentTimeMillis()) : createTime);
				stationMessage.setImageUrl(json.getString("ImageUrl"));
				stationMessage.setUserId(userId);
				stationMessage.setRead(false);
				StationMessageManager.newInstance(appContext).saveStationMessage(stationMessage);
			} catch (Exception e) {
				// A failed save is only logged, and the broadcast below is still sent, so
				// listeners may find no new row.
				Logcat.e(TAG, "保存站内消息失败:" + e.getMessage());
			}
		} else {
			String consultId = json.getString("ConsultId");
			// Messages without a ConsultId store nothing and only trigger the broadcast.
			if (!TextUtils.isEmpty(consultId)) {
				NewMsgTagManger.newInstance(appContext).saveMsgTag(userId, consultId);
			}
		}
		Intent intent = new Intent("push_msg_action");
		// A missing type is sent as an empty string, while the title extra may be null.
		intent.putExtra("push_msg_type", type == null ? "" : type);
		intent.putExtra("push_msg_title", title);
		context.sendBroadcast(intent);
	}
}
