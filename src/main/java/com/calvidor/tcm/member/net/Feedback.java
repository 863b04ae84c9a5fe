/*
 * Posts one feedback entry as the form fields UserId, Account, Type and Content through
 * HttpRequest, then maps the server's ReturnMsg onto the listener. The inner handler reads
 * mFeedbackListener only when the reply arrives, so if overlapping sends reuse one Feedback, both
 * replies go to the last listener given.
 */
package com.calvidor.tcm.member.net;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

/**
 * 意见反馈：把建议(0)或投诉(1)发送到服务器。
 * 监听器收到 ReturnMsg 中的 ErrorCode 和 ErrorMsg；没有可读的应答时 ErrorCode 为 -1。
 */
public class Feedback {

	private Context mContext;
	private FeedbackListener mFeedbackListener;

	public Feedback(Context context) {
		mContext = context;
	}

	public void sendFeedBackData(String url, String userId, String account, int typeCode, String message,
			FeedbackListener feedbackListener) {
		mFeedbackListener = feedbackListener;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserId", userId);
		params.put("Account", account);
		// typeCode is sent as decimal text, so 1 becomes "1".
		params.put("Type", String.valueOf(typeCode));
		params.put("Content", message);
		HttpRequest request = new HttpRequest(mContext);
		request.postRequest(url, params, new FeedbackResponse());
	}

	class FeedbackResponse extends HttpRequest.ReturnMsgHandler {
		@Override
		void onReturnMsg(JSONObject returnMsg) {
			if (returnMsg == null) {
				// A missing or unparsable reply still gives the listener a fixed retry message to
				// display.
				mFeedbackListener.feedbackResponse(-1, "发送失败，请重试！");
			} else {
				mFeedbackListener.feedbackResponse(returnMsg.getIntValue("ErrorCode"), returnMsg.getString("ErrorMsg"));
			}
		}
	}

	public interface FeedbackListener {
		/**
		 * @param errorCode 0成功，非0失败
		 * @param msg 服务器返回的信息
		 */
		void feedbackResponse(int errorCode, String msg);
	}
}
