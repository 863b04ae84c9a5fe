/*
 * Fetches an OAuth access token with the client-credentials grant by posting a form body, parsing
 * the JSON reply and handing its access_token field to the listener. The connect and read timeouts
 * are each 10 seconds. Non-200 status, an unparsable body, a missing field and I/O errors all end
 * in the same empty result, so the listener is called once for each getToken call.
 */
package com.calvidor.tcm.member.net;

import com.alibaba.fastjson.JSONObject;
import com.calvidor.tcm.member.log.Logcat;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 向OAuth授权服务器(Issuer)申请token。
 * 请求在独立的工作线程中执行，结果也在该线程回调：TokenManager.getToken() 可能正阻塞着主线程等待token。
 * 失败时回调空字符串。
 */
public class Checker {

	private static final String TAG = "Checker";

	private static final String GRANT = "grant_type=client_credentials";

	private static final int TIMEOUT = 10000;

	/**
	 * Each call starts its own thread, so concurrent calls run independently and each invokes its
	 * listener once.
	 */
	public void getToken(final String url, final TokenListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.getToken(requestToken(url));
			}
		}, "token-checker").start();
	}

	private String requestToken(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(GRANT.getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			// Only 200 counts as success, so other 2xx codes such as 201 are treated as failures.
			if (status != HttpURLConnection.HTTP_OK) {
				Logcat.i(TAG, "token请求失败:" + status);
				return "";
			}
			JSONObject json = JSONObject.parseObject(readAll(conn.getInputStream()));
			// parseObject returns null for an empty body, and a reply without access_token also
			// gives an empty string.
			String token = json == null ? null : json.getString("access_token");
			return token == null ? "" : token;
		} catch (Exception e) {
			Logcat.i(TAG, "token请求异常:" + e);
			return "";
		} finally {
			// disconnect runs on every path, including the early returns, and releases the
			// connection.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String readAll(InputStream in) throws java.io.IOException {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			// Reads in 1 KB chunks until read returns -1. The finally block closes the stream even
			// if reading fails.
			for (int n; (n = in.read(b)) != -1;) {
				buf.write(b, 0, n);
			}
			return buf.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
