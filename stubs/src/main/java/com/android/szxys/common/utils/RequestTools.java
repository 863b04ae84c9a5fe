// Stand-in for the szxys common RPC client library: frames an RPC payload as a 4-byte big-endian
// length followed by the payload bytes (a null payload gives length 0).
package com.android.szxys.common.utils;

import java.nio.ByteBuffer;

public class RequestTools {

	public static byte[] getRequestBytesForJava(byte[] payload) {
		int length = payload == null ? 0 : payload.length;
		ByteBuffer buffer = ByteBuffer.allocate(4 + length).putInt(length);
		if (payload != null) {
			buffer.put(payload);
		}
		return buffer.array();
	}
}
