package com.calvidor.tcm.member.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calvidor.tcm.member.log.Logcat;

import java.util.HashMap;

/**
 * 带token的网络请求：每个请求的Header都带上 TokenRequest.addHeader 添加的 "Authorization: bearer token"。
 * 响应由 android-async-http 交给传入的handler（在创建handler的线程回调）。
 */
public class HttpRequest extends TokenRequest {

	private static final String TAG = "HttpRequest";

	private Context mContext;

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
		mClient.post(mContext, url, new RequestParams(params), handler);
	}
}
