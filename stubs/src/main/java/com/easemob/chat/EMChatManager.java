package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the IM SDK's chat manager. Everything lives in memory: accounts (user name and the
 * password of its first login), the logged-in user, each user's conversations and messages, the
 * connection and event listeners. No network: sending stores the message in its conversation.
 * Test hooks: {@link #receiveMessage(EMMessage)} (the other party writes) and {@link #disconnect(int)}.
 */
public class EMChatManager {
	/** login with an empty user name or password */
	public static final int ERROR_INVALID_USER = -1005;
	/** login with another password than the account's */
	public static final int ERROR_WRONG_PASSWORD = -1006;

	private static final EMChatManager INSTANCE = new EMChatManager();

	private final EMChatOptions options = new EMChatOptions();
	private final Map<String, String> accounts = new HashMap<String, String>();
	private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private final List<EMEventListener> eventListeners = new CopyOnWriteArrayList<EMEventListener>();
	private volatile String currentUser;
	private volatile boolean connected;

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	String getCurrentUser() {
		return currentUser;
	}

	private static String key(String name) {
		return name == null ? "" : name.toLowerCase(Locale.ROOT);
	}

	/** logs in on a worker thread and answers through the callback there */
	public void login(final String userName, final String password, final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
					callback.onError(ERROR_INVALID_USER, "用户名或密码为空");
					return;
				}
				String user = key(userName);
				synchronized (EMChatManager.this) {
					String known = accounts.get(user);
					if (known != null && !known.equals(password)) {
						EMChat.getInstance().log("login failed: " + user);
						callback.onError(ERROR_WRONG_PASSWORD, "用户名或密码错误");
						return;
					}
					accounts.put(user, password);
					currentUser = user;
					connected = true;
				}
				EMChat.getInstance().log("login " + user);
				for (EMConnectionListener l : connectionListeners) {
					l.onConnected();
				}
				callback.onSuccess();
			}
		}).start();
	}

	public synchronized void logout() {
		if (currentUser != null) {
			EMChat.getInstance().log("logout " + currentUser);
		}
		currentUser = null;
		connected = false;
	}

	public boolean isConnected() {
		return currentUser != null && connected;
	}

	/** test hook: the connection drops with the given error code; connection listeners are told */
	public void disconnect(int error) {
		connected = false;
		for (EMConnectionListener l : connectionListeners) {
			l.onDisconnected(error);
		}
	}

	public void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void registerEventListener(EMEventListener listener) {
		if (!eventListeners.contains(listener)) {
			eventListeners.add(listener);
		}
	}

	public void unregisterEventListener(EMEventListener listener) {
		eventListeners.remove(listener);
	}

	/** the logged-in user's conversation with {@code userName} (created empty when new) */
	public synchronized EMConversation getConversation(String userName) {
		Map<String, EMConversation> mine = conversations.get(key(currentUser));
		if (mine == null) {
			mine = new HashMap<String, EMConversation>();
			conversations.put(key(currentUser), mine);
		}
		EMConversation c = mine.get(key(userName));
		if (c == null) {
			c = new EMConversation(key(userName));
			mine.put(key(userName), c);
		}
		return c;
	}

	/** sends a message: stored (read) in its conversation */
	public void sendMessage(EMMessage message) {
		saveMessage(message);
		EMChat.getInstance().log("send " + message.getMsgId() + " to " + message.getUserName());
	}

	/** stores a message in its conversation without sending it */
	public void saveMessage(EMMessage message) {
		getConversation(message.getUserName()).addMessage(message);
	}

	/**
	 * test hook: a message written by another user arrives. It is stored unread in its conversation and
	 * the event listeners get EventNewMessage.
	 */
	public void receiveMessage(EMMessage message) {
		message.direct = EMMessage.Direct.RECEIVE;
		message.unread = true;
		saveMessage(message);
		EMChat.getInstance().log("receive " + message.getMsgId() + " from " + message.getFrom());
		EMNotifierEvent event = new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message);
		for (EMEventListener l : eventListeners) {
			l.onEvent(event);
		}
	}
}
