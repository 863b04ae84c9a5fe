/*
 * Holds at most one socket to a fixed address and port. connect opens it and replaces it on
 * reconnect, send writes to it, getTcpClientInputStream lets callers read packets, and close drops
 * it. Every method locks the instance, so calls from different threads take turns.
 */
package com.calvidor.mhub.virtual.upgrade.tcp;

import com.calvidor.mhub.virtual.upgrade.log.Logcat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 与文件服务器的TCP连接
 */
public class TcpClient {
	private static final String TAG = "TcpClient";
	private final String mAddress;
	private final int mPort;
	/**
	 * Given in seconds and multiplied by 1000, so 10 gives a 10000 ms connect timeout and the same
	 * read timeout.
	 */
	private final int mTimeout; // 连接及读取超时，秒
	private Socket mSocket;

	public TcpClient(String address, int port, int timeout) {
		mAddress = address;
		mPort = port;
		mTimeout = timeout;
	}

	/**
	 * 连接服务器
	 * @param reconnect true:关闭已有连接重新连接 false:已连接时沿用当前连接
	 * @return 是否已连接
	 */
	public synchronized boolean connect(boolean reconnect) {
		if (!reconnect && mSocket != null && mSocket.isConnected() && !mSocket.isClosed()) {
			return true;
		}
		// The old socket is dropped before connecting, so a failed reconnect leaves mSocket null
		// and send returns false until a later connect succeeds.
		close();
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(mAddress, mPort), mTimeout * 1000);
			socket.setSoTimeout(mTimeout * 1000);
			mSocket = socket;
			return true;
		} catch (IOException e) {
			Logcat.e(TAG, "connect " + mAddress + ":" + mPort + " fail: " + e);
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			return false;
		}
	}

	public synchronized boolean send(byte[] data) {
		if (mSocket == null) {
			return false;
		}
		try {
			OutputStream os = mSocket.getOutputStream();
			os.write(data);
			os.flush();
			return true;
		} catch (IOException e) {
			Logcat.e(TAG, "send fail: " + e);
			return false;
		}
	}

	public synchronized InputStream getTcpClientInputStream() throws IOException {
		if (mSocket == null) {
			throw new IOException("not connected");
		}
		return mSocket.getInputStream();
	}

	public synchronized void close() {
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				Logcat.w(TAG, "close: " + e);
			}
			mSocket = null;
		}
	}
}
