/*
 * Posts Mobile, Verification and NewPassword as form fields through HttpRequest and reports the
 * server's ReturnMsg back. The response handler is an inner class that reads the listener field
 * when the reply arrives, so the listener from the latest sendForgetData call receives the result.
 */
package com.calvidor.tcm.member.net;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

/**
 * 找回密码：用手机号和验证码设置新密码。
 * 监听器收到 ReturnMsg 中的 ErrorMsg 和 ErrorCode；没有可读的应答时为 (null, -1)。
 */
public class ForgetPassword {

	private Context mContext;
	private ForgetPasswordListener mForgetPasswordListener;

	public ForgetPassword(Context context) {
		mContext = context;
	}

	public void sendForgetData(String url, String mobile, String verificationCode, String newPassword,
			ForgetPasswordListener forgetPasswordListener) {
		mForgetPasswordListener = forgetPasswordListener;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Mobile", mobile);
		params.put("Verification", verificationCode);
		params.put("NewPassword", newPassword);
		HttpRequest request = new HttpRequest(mContext);
		// The request is asynchronous, so this method returns before any reply arrives.
		request.postRequest(url, params, new ForgetResponse());
	}

	class ForgetResponse extends HttpRequest.ReturnMsgHandler {
		@Override
		void onReturnMsg(JSONObject returnMsg) {
			if (returnMsg == null) {
				// Unlike Feedback, the message here is null, so listeners must null-check it
				// before displaying it.
				mForgetPasswordListener.forgetResponse(null, -1);
			} else {
				// fastjson's getIntValue returns 0 when ErrorCode is absent, which reads as
				// success. getString returns null when ErrorMsg is absent.
				mForgetPasswordListener.forgetResponse(returnMsg.getString("ErrorMsg"), returnMsg.getIntValue("ErrorCode"));
			}
		}
	}

	public interface ForgetPasswordListener {
		/**
		 * @param msg 服务器返回的信息，为空表示请求失败
		 * @param errorCode 0成功，非0失败
		 */
		void forgetResponse(String msg, int errorCode);
	}
}
