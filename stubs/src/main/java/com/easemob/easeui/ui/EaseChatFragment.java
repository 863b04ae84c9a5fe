package com.easemob.easeui.ui;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calvidor.tcm.member.R;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.EaseConstant;
import com.easemob.easeui.widget.EaseChatInputMenu;
import com.easemob.easeui.widget.EaseChatMessageList;
import com.easemob.easeui.widget.EaseTitleBar;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.io.File;

/**
 * Stand-in for the chat UI library's chat screen: title bar, patient description line, message list
 * and input menu for the chat with the user named by the argument EaseConstant.EXTRA_USER_ID. A typed
 * text is given its attributes by the listener and sent (stored in the conversation); messages that
 * arrive for this chat are shown and marked read.
 */
public class EaseChatFragment extends Fragment implements EMEventListener {

	public interface EaseChatFragmentListener {
		void onSetMessageAttributes(EMMessage message);

		EaseCustomChatRowProvider onSetCustomChatRowProvider();

		void onEnterToChatDetails();

		void onAvatarClick(String username);

		boolean onMessageBubbleClick(EMMessage message);

		void onMessageBubbleLongClick(EMMessage message);

		boolean onExtendMenuItemClick(int itemId, View view);
	}

	/** the base item of the extend menu: pick a file (the listener handles the click) */
	private static final int ITEM_FILE = 12;

	protected String toChatUsername;
	protected int chatType;
	protected EMConversation conversation;
	protected EaseTitleBar titleBar;
	protected EaseChatMessageList messageList;
	protected EaseChatInputMenu inputMenu;
	protected ClipboardManager clipboard;
	/** the message last long-pressed */
	protected EMMessage contextMenuMessage;
	protected EaseChatInputMenu.EaseChatExtendMenuItemClickListener extendMenuItemClickListener =
			new EaseChatInputMenu.EaseChatExtendMenuItemClickListener() {
				@Override
				public void onClick(int itemId, View view) {
					if (chatFragmentListener != null) {
						chatFragmentListener.onExtendMenuItemClick(itemId, view);
					}
				}
			};
	private EaseChatFragmentListener chatFragmentListener;
	private View patientDescLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		toChatUsername = args.getString(EaseConstant.EXTRA_USER_ID);
		chatType = args.getInt(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ease_fragment_chat, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View root = getView();
		titleBar = (EaseTitleBar) root.findViewById(R.id.title_bar);
		messageList = (EaseChatMessageList) root.findViewById(R.id.message_list);
		inputMenu = (EaseChatInputMenu) root.findViewById(R.id.input_menu);
		patientDescLayout = root.findViewById(R.id.patient_desc_layout);
		clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		setUpView();
	}

	public void setChatFragmentListener(EaseChatFragmentListener listener) {
		chatFragmentListener = listener;
	}

	protected void setUpView() {
		titleBar.setTitle(toChatUsername);
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		registerExtendMenuItem();
		inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
			@Override
			public void onSendMessage(String content) {
				sendTextMessage(content);
			}
		});
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		conversation.markAllMessagesAsRead();
		messageList.setItemClickListener(new EaseChatMessageList.MessageListItemClickListener() {
			@Override
			public boolean onBubbleClick(EMMessage message) {
				return chatFragmentListener != null && chatFragmentListener.onMessageBubbleClick(message);
			}

			@Override
			public void onBubbleLongClick(EMMessage message) {
				contextMenuMessage = message;
				if (chatFragmentListener != null) {
					chatFragmentListener.onMessageBubbleLongClick(message);
				}
			}

			@Override
			public void onUserAvatarClick(String username) {
				if (chatFragmentListener != null) {
					chatFragmentListener.onAvatarClick(username);
				}
			}
		});
		messageList.init(conversation,
				chatFragmentListener == null ? null : chatFragmentListener.onSetCustomChatRowProvider());
	}

	/** fills the extend menu with the base items */
	protected void registerExtendMenuItem() {
		inputMenu.registerExtendMenuItem(R.string.attach_file, R.drawable.ease_chat_item_file, ITEM_FILE,
				extendMenuItemClickListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		EMChatManager.getInstance().registerEventListener(this);
		conversation.markAllMessagesAsRead();
		messageList.refresh();
	}

	@Override
	public void onPause() {
		EMChatManager.getInstance().unregisterEventListener(this);
		super.onPause();
	}

	/** shows the patient description line under the title bar; a tap on it calls the listener */
	protected void setPatientDesc(String medicalTitle, String title, View.OnClickListener listener) {
		((TextView) patientDescLayout.findViewById(R.id.patient_desc_type)).setText(title);
		((TextView) patientDescLayout.findViewById(R.id.patient_desc_txt)).setText(medicalTitle);
		patientDescLayout.setOnClickListener(listener);
		patientDescLayout.setVisibility(View.VISIBLE);
	}

	/** shows a notice row in the list (not sent) */
	protected void sendNotifyMessage(String text) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		EMMessage message = EMMessage.createTxtSendMessage(text, toChatUsername);
		message.setAttribute("em_notify", true);
		messageList.addNotify(message, false);
	}

	protected void sendTextMessage(String content) {
		sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
	}

	/** sends the file a content or file Uri names */
	protected void sendFileByUri(Uri uri) {
		String path = null;
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			path = uri.getPath();
		} else {
			Cursor cursor = getActivity().getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
				cursor.close();
			}
		}
		if (path == null || !new File(path).exists()) {
			Toast.makeText(getActivity(), "文件不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		sendMessage(EMMessage.createFileSendMessage(path, toChatUsername));
	}

	protected void sendMessage(EMMessage message) {
		if (chatFragmentListener != null) {
			chatFragmentListener.onSetMessageAttributes(message);
		}
		EMChatManager.getInstance().sendMessage(message);
		messageList.refreshSelectLast();
	}

	/** a new message for this chat is shown and marked read; may be called off the main thread */
	@Override
	public void onEvent(EMNotifierEvent event) {
		EMMessage message = (EMMessage) event.getData();
		switch (event.getEvent()) {
		case EventNewMessage:
			// A message for another chat is dropped here, while the library's fragment passes it
			// to its notifier.
			if (toChatUsername == null || !toChatUsername.equalsIgnoreCase(message.getUserName())) {
				return;
			}
			conversation.markAllMessagesAsRead();
			Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						messageList.refreshSelectLast();
					}
				});
			}
			break;
		case EventNewCMDMessage:
			doCmd(message);
			break;
		default:
			break;
		}
	}

	/** a command message arrived */
	protected void doCmd(EMMessage cmdMessage) {
	}
}
