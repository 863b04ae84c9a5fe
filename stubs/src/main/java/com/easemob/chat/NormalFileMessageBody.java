package com.easemob.chat;

import java.io.File;

/**
 * Stand-in for the IM SDK's file message body: the local file that was sent.
 */
public class NormalFileMessageBody extends MessageBody {
	private final String localUrl;

	public NormalFileMessageBody(File file) {
		this.localUrl = file.getAbsolutePath();
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getFileName() {
		return new File(localUrl).getName();
	}
}
