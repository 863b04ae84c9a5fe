/*
 * Adds the logged-in user's token to an AsyncHttpClient as an Authorization header; addHeader asks
 * TokenManager for the stored token and prefixes it with the bearer scheme.
 */
package com.calvidor.tcm.member.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.calvidor.tcm.member.manager.TokenManager;

/**
 *  		Token的添加
 */
public class TokenRequest {


	/**
	 * Header的Token的关键字
	 */
	protected static final String TOKNE_NAME = "Authorization";
	/**
	 * Header的Token的值的前缀
	 */
	protected static final String TOKEN_VALUE_PREFIX = "bearer ";

	/**
	 * 获取用户登录成功的token
	 * @return 带前缀的token
	 */
	private String getToken(Context context)
	{
		TokenManager tm = TokenManager.newInstance(context);
		String token = tm.getToken();
		// A stored token abc yields the header value bearer abc.
		return TOKEN_VALUE_PREFIX + token;
	}

	/**
	 * 向Header添加token
	 */
	protected void addHeader(AsyncHttpClient client, Context context)
	{
		String bearer = getToken(context);
		client.addHeader(TOKNE_NAME,bearer);
	}

}
