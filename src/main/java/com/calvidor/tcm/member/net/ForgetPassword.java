package com.calvidor.tcm.member.net;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calvidor.tcm.member.log.Logcat;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

/**
 * 找回密码：用手机号和验证码设置新密码。
 * 监听器收到 ReturnMsg 中的 ErrorMsg 和 ErrorCode；没有可读的应答时为 (null, -1)。
 */
public class ForgetPassword {

	private static final String TAG = "ForgetPassword";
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
		request.postRequest(url, params, new ForgetResponse());
	}

	class ForgetResponse extends AsyncHttpResponseHandler {
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Logcat.i(TAG, "onFailure:" + statusCode);
			parse(responseBody);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			parse(responseBody);
		}
	}

	private void parse(byte[] responseBody) {
		JSONObject returnMsg = null;
		if (responseBody != null) {
			String string = new String(responseBody);
			Logcat.i(TAG, string);
			try {
				JSONObject jsoj = JSON.parseObject(string);
				returnMsg = jsoj == null ? null : jsoj.getJSONObject("ReturnMsg");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (returnMsg == null) {
			mForgetPasswordListener.forgetResponse(null, -1);
		} else {
			mForgetPasswordListener.forgetResponse(returnMsg.getString("ErrorMsg"), returnMsg.getIntValue("ErrorCode"));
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
