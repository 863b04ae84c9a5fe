/*
 * Fetches one patient record with an authorized GET and acts as its own response handler. On
 * success the body must hold a ReturnMsg whose ErrorCode is 0, and only then is the ReturaData
 * object bound to UserInformation. Every other outcome, including HTTP failure, unparsable JSON or
 * a non-zero code, reports null to the listener.
 */
package com.calvidor.tcm.member.net;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calvidor.tcm.member.bean.UserInformation;
import com.calvidor.tcm.member.log.Logcat;

import cz.msebera.android.httpclient.Header;

/**
 * 获取用户的账号信息(昵称、头像等)。失败时监听器收到null。
 */
public class ObtainAccountInfo extends AsyncHttpResponseHandler {

	private static final String TAG = "ObtainAccountInfo";

	private static final String REQUEST_POSTFIX = "/user/Patient/Get?id=%s";

	private Context mContext;

	private ObtainAccountInfoListener mObtainAccountInfoListener;

	public ObtainAccountInfo(Context context) {
		mContext = context;
	}

	public void obtainInfo(String userId, String url, ObtainAccountInfoListener listener) {
		mObtainAccountInfoListener = listener;
		// Example: a base of /api and userId 7 give /api/user/Patient/Get?id=7.
		String requestUrl = String.format(url + REQUEST_POSTFIX, userId);
		HttpRequest request = new HttpRequest(mContext);
		// Passing this as the handler means one instance serves one request at a time, because
		// each call overwrites the listener field.
		request.getRequest(requestUrl, this);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		Logcat.i(TAG, "onFailure:" + statusCode + (responseBody == null ? "" : new String(responseBody)));
		mObtainAccountInfoListener.ObtainAccountInfoResponse(null);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		UserInformation information = null;
		if (responseBody != null) {
			String string = new String(responseBody);
			Logcat.i(TAG, string);
			try {
				JSONObject jsoj = JSON.parseObject(string);
				JSONObject returnMsg = jsoj == null ? null : jsoj.getJSONObject("ReturnMsg");
				// getIntValue returns 0 for a missing ErrorCode, so a ReturnMsg without that field
				// is accepted as success.
				if (returnMsg != null && returnMsg.getIntValue("ErrorCode") == 0) {
					// ReturaData is read from the top-level object, next to ReturnMsg, not from
					// inside it.
					information = jsoj.getObject("ReturaData", UserInformation.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mObtainAccountInfoListener.ObtainAccountInfoResponse(information);
	}

	public interface ObtainAccountInfoListener {
		void ObtainAccountInfoResponse(UserInformation information);
	}
}
