// Stand-in for the szxys common RPC client library: RPC request whose response body is handed
// to the listener as raw bytes (shared code in RpcRequest).
package com.android.szxys.common.request;

public class BytesRequest extends RpcRequest<byte[]> {

	private static final BytesRequest INSTANCE = new BytesRequest();

	public static BytesRequest getBytesRequestInstance() {
		return INSTANCE;
	}

	@Override
	protected byte[] convert(byte[] body) {
		return body;
	}
}
