// Stand-in for the szxys common RPC client library: RPC request whose response body is handed
// to the listener as UTF-8 text (shared code in RpcRequest).
package com.android.szxys.common.request;

import java.nio.charset.Charset;

public class StringRequest extends RpcRequest<String> {

	private static final StringRequest INSTANCE = new StringRequest();

	public static StringRequest getStringRequestInstance() {
		return INSTANCE;
	}

	@Override
	protected String convert(byte[] body) {
		return new String(body, Charset.forName("UTF-8"));
	}
}
