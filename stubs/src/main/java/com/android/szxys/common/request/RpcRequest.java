// Stand-in for the szxys common RPC client library: the shared RPC-over-HTTP code of StringRequest
// and BytesRequest. send() POSTs 4-byte big-endian bizCode + 4-byte big-endian functionCode + data
// (application/octet-stream) on a worker thread and answers on the main thread: HTTP 200 -> body,
// other status -> onErrorResponse(status), I/O failure -> onErrorResponse(-1).
package com.android.szxys.common.request;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;

abstract class RpcRequest<T> {

	private static final int TIMEOUT_MS = 15000;

	/** Turns the response body into the type the listener takes. */
	protected abstract T convert(byte[] body);

	public void send(final String url, final int bizCode, final int functionCode, final byte[] data,
			final Listener<T> listener, final ErrorListener errorListener) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				long error;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					try {
						byte[] body = ByteBuffer.allocate(8 + (data == null ? 0 : data.length))
								.putInt(bizCode).putInt(functionCode).put(data == null ? new byte[0] : data).array();
						conn.setConnectTimeout(TIMEOUT_MS);
						conn.setReadTimeout(TIMEOUT_MS);
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/octet-stream");
						conn.setFixedLengthStreamingMode(body.length);
						OutputStream out = conn.getOutputStream();
						out.write(body);
						out.close();
						int status = conn.getResponseCode();
						if (status == HttpURLConnection.HTTP_OK) {
							final T response = convert(readAll(conn.getInputStream()));
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									listener.onResponse(response);
								}
							});
							return;
						}
						error = status;
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					error = -1;
				}
				final long errorCode = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						errorListener.onErrorResponse(errorCode);
					}
				});
			}
		}, "rpc-" + functionCode).start();
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) != -1;) {
				buf.write(b, 0, n);
			}
			return buf.toByteArray();
		} finally {
			in.close();
		}
	}
}
