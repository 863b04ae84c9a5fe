/*
 * Wraps one AsyncHttpClient per instance for GET and form POST calls, and calls the inherited
 * addHeader before each request so the token header is on the client first. ReturnMsgHandler is
 * the shared response base for endpoints whose body wraps status in a ReturnMsg object. It handles
 * success and failure callbacks the same way, parses the body and passes only that inner object to
 * onReturnMsg.
 */
package com.calvidor.tcm.member.net;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calvidor.tcm.member.log.Logcat;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

/**
 * 带token的网络请求：每个请求的Header都带上 TokenRequest.addHeader 添加的 "Authorization: bearer token"。
 * 响应由 android-async-http 交给传入的handler（在创建handler的线程回调）。
 */
public class HttpRequest extends TokenRequest {

	private static final String TAG = "HttpRequest";

	private Context mContext;

	/**
	 * Each HttpRequest owns its own client, so headers added here apply only to requests sent
	 * through this instance.
	 */
	private AsyncHttpClient mClient = new AsyncHttpClient();

	public HttpRequest(Context context) {
		mContext = context;
	}

	public void getRequest(String url, AsyncHttpResponseHandler handler) {
		Logcat.i(TAG, "get:" + url);
		addHeader(mClient, mContext);
		mClient.get(mContext, url, handler);
	}

	public void postRequest(String url, HashMap<String, String> params, AsyncHttpResponseHandler handler) {
		Logcat.i(TAG, "post:" + url);
		addHeader(mClient, mContext);
		// The map's entries become form fields in the request body.
		mClient.post(mContext, url, new RequestParams(params), handler);
	}

	/**
	 * 读取应答中的 ReturnMsg，成功与失败的应答同样处理；没有可读的应答时交出null
	 */
	abstract static class ReturnMsgHandler extends AsyncHttpResponseHandler {
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Logcat.i(TAG, "onFailure:" + statusCode);
			// A non-2xx reply may still carry a ReturnMsg body, so it is parsed the same way. A
			// network failure has a null body and yields null.
			onReturnMsg(parse(responseBody));
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			onReturnMsg(parse(responseBody));
		}

		abstract void onReturnMsg(JSONObject returnMsg);

		private static JSONObject parse(byte[] responseBody) {
			if (responseBody == null) {
				return null;
			}
			// Decodes with the platform default charset, which is UTF-8 on Android.
			String string = new String(responseBody);
			Logcat.i(TAG, string);
			try {
				JSONObject jsoj = JSON.parseObject(string);
				// Example: {"ReturnMsg":{"ErrorCode":0}} yields {"ErrorCode":0}, while {} or the
				// text null yields null.
				return jsoj == null ? null : jsoj.getJSONObject("ReturnMsg");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}
}
