/*
 * Checks that a file-server TCP connection may be used. It sends a request packet whose data is a
 * timestamp plus an MD5 over the shared key and that same timestamp, then reads the answer's
 * header and body. UpdateUtils builds the header and TcpClient carries the bytes. A passed check
 * leaves the socket open for file requests; every other path either retries on a fresh connection
 * or closes the socket.
 */
package com.calvidor.commonupgrade;

import com.calvidor.mhub.virtual.upgrade.log.Logcat;
import com.calvidor.mhub.virtual.upgrade.tcp.TcpClient;
import com.calvidor.mhub.virtual.upgrade.utils.UpdateUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件服务器授权：连接后发送授权包（类型 1，数据为“时间戳:MD5(密钥:时间戳)”），
 * 读取应答包（类型 2，第 20 字节为 0 表示授权通过）。授权后的连接留给 DownLoader 请求文件。
 */
public class Authenticate {
	private static final String TAG = "Authenticate";
	public static final int AUTH_REQUEST_TYPE = 1;
	public static final int AUTH_ANSWER_TYPE = 2;
	private static final int AUTH_VERSION = 1;
	private static final String AUTH_KEY = "TcmUpgrade";

	/**
	 * @param tcpClient 文件服务器连接
	 * @param tries 连接或通讯失败时的最多尝试次数
	 * @return 是否授权通过
	 */
	public boolean obtainAuthorization(TcpClient tcpClient, int tries) {
		// Each try reconnects from scratch, so a stream left half-read by an earlier failure is
		// never reused. With tries of zero or less nothing is attempted, and the method closes the
		// client and returns false.
		for (int i = 0; i < tries; i++) {
			if (!tcpClient.connect(true)) {
				sleep();
				continue;
			}
			String time = String.valueOf(System.currentTimeMillis());
			// The timestamp appears twice, in plain and inside the hashed text, so for time T the
			// data reads T:md5(key:T) in lowercase hex.
			byte[] packet = UpdateUtils.getRequestFomatData(AUTH_REQUEST_TYPE, AUTH_VERSION, time + ":" + md5(AUTH_KEY + ":" + time));
			if (!tcpClient.send(packet)) {
				sleep();
				continue;
			}
			try {
				DataInputStream is = new DataInputStream(tcpClient.getTcpClientInputStream());
				byte[] head = new byte[DownLoader.HEAD_INFORMATIOM_SIZE];
				is.readFully(head);
				// Type is bytes 0-1 and length is bytes 2-5, both big-endian, which matches how
				// UpdateUtils writes them with ByteBuffer.
				int type = ((head[0] & 0xff) << 8) | (head[1] & 0xff);
				int len = ((head[2] & 0xff) << 24) | ((head[3] & 0xff) << 16) | ((head[4] & 0xff) << 8) | (head[5] & 0xff);
				// The body is read and dropped so the stream ends on a packet boundary; a negative
				// length reads nothing.
				is.readFully(new byte[Math.max(0, len)]);
				boolean result = type == AUTH_ANSWER_TYPE && head[20] == 0;
				Logcat.i(TAG, "authorization answer type " + type + " code " + head[20]);
				// A rejected answer is final: the socket is closed and no further tries are made.
				if (!result) {
					tcpClient.close();
				}
				return result;
			} catch (IOException e) {
				Logcat.e(TAG, "authorization fail: " + e);
				sleep();
			}
		}
		tcpClient.close();
		return false;
	}

	/**
	 * Waits 500 ms between failed tries and keeps the thread's interrupt status if woken early.
	 */
	private static void sleep() {
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
