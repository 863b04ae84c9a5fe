package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.easemob.exceptions.EaseMobException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the IM SDK's chat message: type, direction, peers, time, body and string/int/boolean
 * attributes. Parcelable, so it can travel in an Intent extra.
 */
public class EMMessage implements Parcelable {

	/**
	 * Only text and file messages exist in this stub; the SDK also has image, voice, video,
	 * location and command types.
	 */
	public enum Type {
		TXT, FILE
	}

	public enum Direct {
		SEND, RECEIVE
	}

	private static final AtomicLong SEQ = new AtomicLong();

	public Direct direct;
	Type type;
	String from;
	String to;
	String msgId;
	long msgTime;
	MessageBody body;
	boolean unread;
	final Map<String, Object> attributes = new HashMap<String, Object>();

	private EMMessage(Type type, Direct direct, String from, String to, MessageBody body) {
		this.type = type;
		this.direct = direct;
		this.from = from;
		this.to = to;
		this.body = body;
		this.msgTime = System.currentTimeMillis();
		this.msgId = msgTime + "-" + SEQ.incrementAndGet();
	}

	/** a text message from the logged-in user to {@code to} */
	public static EMMessage createTxtSendMessage(String content, String to) {
		return new EMMessage(Type.TXT, Direct.SEND, EMChatManager.getInstance().getCurrentUser(), to,
				new TextMessageBody(content));
	}

	/** a file message from the logged-in user to {@code to} */
	public static EMMessage createFileSendMessage(String filePath, String to) {
		return new EMMessage(Type.FILE, Direct.SEND, EMChatManager.getInstance().getCurrentUser(), to,
				new NormalFileMessageBody(new File(filePath)));
	}

	/** a text message that {@code from} wrote to the logged-in user (hand it to EMChatManager.receiveMessage) */
	public static EMMessage createTxtReceiveMessage(String content, String from) {
		return new EMMessage(Type.TXT, Direct.RECEIVE, from, EMChatManager.getInstance().getCurrentUser(),
				new TextMessageBody(content));
	}

	public Type getType() {
		return type;
	}

	public MessageBody getBody() {
		return body;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public String getFrom() {
		return from;
	}

	/** the other party of the chat: the sender of a received message, the receiver of a sent one */
	public String getUserName() {
		return direct == Direct.RECEIVE ? from : to;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public void setAttribute(String name, boolean value) {
		attributes.put(name, value);
	}

	public void setAttribute(String name, int value) {
		attributes.put(name, value);
	}

	public String getStringAttribute(String name) throws EaseMobException {
		Object value = attributes.get(name);
		if (value == null) {
			throw new EaseMobException("attribute " + name + " not found");
		}
		return String.valueOf(value);
	}

	public boolean getBooleanAttribute(String name, boolean defaultValue) {
		Object value = attributes.get(name);
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(type.name());
		out.writeString(direct.name());
		out.writeString(from);
		out.writeString(to);
		out.writeString(msgId);
		out.writeLong(msgTime);
		out.writeInt(unread ? 1 : 0);
		out.writeString(type == Type.TXT ? ((TextMessageBody) body).getMessage()
				: ((NormalFileMessageBody) body).getLocalUrl());
		out.writeMap(attributes);
	}

	public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
		@Override
		public EMMessage createFromParcel(Parcel in) {
			Type type = Type.valueOf(in.readString());
			Direct direct = Direct.valueOf(in.readString());
			EMMessage m = new EMMessage(type, direct, in.readString(), in.readString(), null);
			m.msgId = in.readString();
			m.msgTime = in.readLong();
			m.unread = in.readInt() == 1;
			String body = in.readString();
			m.body = type == Type.TXT ? new TextMessageBody(body) : new NormalFileMessageBody(new File(body));
			in.readMap(m.attributes, EMMessage.class.getClassLoader());
			return m;
		}

		@Override
		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}
