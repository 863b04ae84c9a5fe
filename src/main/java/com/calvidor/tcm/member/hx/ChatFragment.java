/*
 * Customizes the EaseUI chat screen for a consultation with one chat partner. Fragment arguments
 * set the consultation stage (chat_type), the pay flag, the medical record and the partner. Each
 * onResume replays them into the pay notice, input visibility, header banner and stored block
 * state. The fragment is its own EaseChatFragmentListener, so outgoing messages get consultation,
 * nickname, avatar and payment attributes in onSetMessageAttributes, and call records are drawn by
 * CustomChatRowProvider. Incoming messages reach onEvent, where the IsBlockFriend and EndConsult
 * attributes hide or show the input menu on the UI thread. An EventBus registration held from
 * onAttach to onDetach lets a posted string close the host activity.
 */
package com.calvidor.tcm.member.hx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.domain.EmojiconExampleGroupData;
import com.easemob.chatuidemo.widget.ChatRowVoiceCall;
import com.easemob.easeui.EaseConstant;
import com.easemob.easeui.ui.EaseChatFragment;
import com.easemob.easeui.widget.chatrow.EaseChatRow;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.easemob.easeui.widget.emojicon.EaseEmojiconMenu;
import com.easemob.exceptions.EaseMobException;
import com.calvidor.tcm.member.R;
import com.calvidor.tcm.member.bean.UserInformation;
import com.calvidor.tcm.member.manager.ConfigDataManager;
import com.calvidor.tcm.member.manager.UrlManager;
import com.calvidor.tcm.member.manager.UserInformationManager;
import com.calvidor.tcm.member.util.CommUtils;
import com.calvidor.tcm.member.util.MemberTools;
import com.calvidor.tcm.member.util.SharedPreferencesDocUtils;
import com.calvidor.tcm.member.view.ChatPopoWindow;

import de.greenrobot.event.EventBus;

/**
 * 聊天页面
 * 
 */
public class ChatFragment extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentListener {

	/**
	 * Extend-menu item ids. They reuse the numbers 11 to 14 of the request codes below, but the
	 * two sets are only compared in different places (onExtendMenuItemClick and onActivityResult),
	 * so they never meet.
	 */
	private static final int ITEM_VIDEO = 11;
	private static final int ITEM_FILE = 12;
	private static final int ITEM_VOICE_CALL = 13;
	private static final int ITEM_VIDEO_CALL = 14;

	private static final int REQUEST_CODE_SELECT_VIDEO = 11;
	private static final int REQUEST_CODE_SELECT_FILE = 12;
	private static final int REQUEST_CODE_GROUP_DETAIL = 13;
	private static final int REQUEST_CODE_CONTEXT_MENU = 14;

	/**
	 * Row view types returned by CustomChatRowProvider. They run from 1 to 4 to fit the count of 4
	 * it reports, which leaves 0 for messages that are not call records.
	 */
	private static final int MESSAGE_TYPE_SENT_VOICE_CALL = 1;
	private static final int MESSAGE_TYPE_RECV_VOICE_CALL = 2;
	private static final int MESSAGE_TYPE_SENT_VIDEO_CALL = 3;
	private static final int MESSAGE_TYPE_RECV_VIDEO_CALL = 4;

	private static final String TAG2 = "ivan";

	/* 当前聊天状态 */
	private int chatStatus;
	private boolean isRobot;
	/**
	 * Pay flag from the "isplay" argument. "1" triggers the one-time pay notice, and
	 * onSetMessageAttributes sets it to "0" once the first outgoing message has carried it.
	 */
	private String isPay;
	// 支付提示已显示
	private boolean payNoticed;
	/* 病历标题 */
	private String medicalTitle;
	/* 病历id */
	private String medicalId;
	/* 用户的昵称 */
	private String nickName;
	/* 消息 */
	private EMMessage message;
	/* 病历科室 */
	private String Depart;

	/**
	 * Partner id from the "userId" argument. It forms the preference key "blacklist_on_" +
	 * chatUserId that the block state is stored under.
	 */
	private String chatUserId;

	/**
	 * Activity saved in onAttach. onEvent handlers use it to post input-menu changes with
	 * runOnUiThread, and the record link uses it to build its URL.
	 */
	private Activity parent;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.parent = activity;
		// Must stay paired with the unregister in onDetach; onEventMainThread receives nothing
		// without it.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stage codes as setPatientDesc reads them: 0 is pre-consultation, 1 and 2 are first
		// visit, 4 and 5 are return visit. refreshChatStatus locks input for 2 and 5.
		chatStatus = getArguments().getInt("chat_type");
		// 支付状态
		isPay = getArguments().getString("isplay");
		medicalTitle = getArguments().getString("MedicalTitle");
		// The record id is read only when a title is present. The title arrives URI-encoded and is
		// decoded here.
		if (!TextUtils.isEmpty(medicalTitle)) {
			medicalId = getArguments().getString("MedicalRecordId");
			medicalTitle = Uri.decode(medicalTitle);
		}
		// 与之聊天的用户id
		chatUserId = getArguments().getString("userId");

		Depart = getArguments().getString("Depart");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * For any stage other than 0, the stored flag is reset to false before it is read, so a stored
	 * block can hide the input only in a stage-0 chat. Because onResume calls this last, the
	 * hiding here overrides the visibility refreshChatStatus just set.
	 */
	private void isBlackList() {

		if (chatStatus != 0) {
			SharedPreferencesDocUtils.put(getActivity(), "blacklist_on_"
					+ chatUserId, false);

		}

		boolean isSave = (Boolean) SharedPreferencesDocUtils.get(
				getActivity(), "blacklist_on_" + chatUserId, false);
		if (isSave) {
			inputMenu.hideExtendMenuContainer();
			inputMenu.setVisibility(View.GONE);
		}

	}

	@Override
	public void onResume() {
		// 刷新支付状态
		super.onResume();
		Log.e(TAG2, "onResume:" + chatStatus + "," + isPay + "," + medicalTitle
				+ "," + medicalId);
		// Order matters: refreshChatStatus first sets the input visibility from the stage, and
		// isBlackList may then hide it again.
		refreshPayStatus();
		refreshChatStatus(chatStatus);
		setPatientDesc();
		isBlackList();

	}

	/**
	 * 添加提示消息
	 * 
	 * @param string
	 */
	private void addnotify(String string) {
		addnotify(string, false);
	}

	/**
	 * 添加提示消息
	 * 
	 * @param cmd
	 */
	private void addnotify(String string, boolean cmd) {

		// Builds a local text message to the current partner marked with em_notify and keeps it in
		// the message field, replacing the previous one.
		message = EMMessage.createTxtSendMessage(string, toChatUsername);
		message.setAttribute("em_notify", true);
		messageList.addNotify(message, cmd);

	}

	/**
	 * Maps the stage to a label; 3 and any unlisted value fall to the unknown label. The banner
	 * title is label + （nickname-department）. For example, stage 4 with nickname A and department
	 * B gives 复诊（A-B）. A missing argument shows up as the text "null" through string
	 * concatenation.
	 */
	protected void setPatientDesc() {

		String status;
		switch (chatStatus) {
		case 0:
			status = "诊前咨询";
			break;
		case 1:
		case 2:
			status = "初诊";
			break;
		case 4:
		case 5:
			status = "复诊";
			break;

		default:
			status = "未知状态";
			break;

		}

		// Runs on every onResume, so a stage-0 chat adds this greeting each time the screen
		// resumes.
		if (chatStatus == 0) {
			addnotify("您好！很高兴为您做诊前咨询服务。您有5次发言咨询的权利。请您尽量把情况描述清楚。");
		}

		// The placeholder is written back into the field, so later calls see the placeholder
		// rather than an empty title.
		if (TextUtils.isEmpty(medicalTitle)) {
			medicalTitle = "暂无病例";
		}
		final String title = status + "（" + nickName + "-" + Depart + "）";
		super.setPatientDesc(medicalTitle, title,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Opens the record only for a non-empty id other than "0". The URL is the
						// member base URL + /Medical/Medical/Detail/ + id.
						if (!TextUtils.isEmpty(medicalId)
								&& !"0".equals(medicalId)) {
							String prescriptionUrl = UrlManager.newInstance(
									parent).getTCMMemberUrl()
									+ "/Medical/Medical/Detail/"
									+ ChatFragment.this.medicalId;
							MemberTools
									.goToWebViewActivity(parent, prescriptionUrl);
						}

					}
				});
	}

	@Override
	protected void setUpView() {

		setChatFragmentListener(this);

		super.setUpView();
		((EaseEmojiconMenu) inputMenu.getEmojiconMenu())
				.addEmojiconGroup(EmojiconExampleGroupData.getData());
		// 不显示昵称
		messageList.setShowUserNick(false);

		titleBar.setBackgroundColor(Color.parseColor("#E07D4D"));
		titleBar.setTitleTextColor(Color.parseColor("#ffffff"));

		// The partner nickname is read here, during view setup. setPatientDesc uses it on resume,
		// and hasEndConsult restores it as the title.
		nickName = getArguments().getString("user_nickname");
		titleBar.setTitle(nickName);
		titleBar.setRightImageResource(R.drawable.chat_right_btn);
		// 显示下拉菜单
		titleBar.setRightLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopoWindow();
			}
		});

	}

	/**
	 * 刷新支付状态
	 */
	public void refreshPayStatus() {

		// payNoticed limits the notice to once per fragment instance. Only stages 1 and 4 have
		// text, so a paid stage-2 chat marks the notice as shown and sends nothing.
		if ("1".equals(this.isPay) && !payNoticed) {
			payNoticed = true;
			String payMsg = "";
			if (chatStatus == 1) {
				payMsg = "您好！您已进入初诊交流界面，请等待医生先跟您联系。如果您中途退出，可直接从“去看病”再进来。";
			} else if (chatStatus == 4) {
				payMsg = "您好！很高兴为您提供复诊服务。如果中途退出，您可直接从“去复诊”再进来。";
			}

			if (!TextUtils.isEmpty(payMsg)) {
				sendNotifyMessage(payMsg);
			}
		}

	}

	/**
	 * 刷新聊天状态
	 */
	public void refreshChatStatus(int chatStatus) {
		// Stores the new stage. Stages 2 and 5 hide the input menu and close the soft keyboard;
		// any other value shows the menu.
		this.chatStatus = chatStatus;

		if (this.chatStatus == 2
				|| this.chatStatus == 5) {
			inputMenu.setVisibility(View.GONE);
			CommUtils.CloseinputMethod(getActivity());

		} else {
			inputMenu.setVisibility(View.VISIBLE);
		}

	}

	// 隐藏视频及语音功能
	private void hideCall() {
		inputMenu.removeMenuItem(new int[] { ITEM_VOICE_CALL, ITEM_VIDEO_CALL });

	}

	private void addCall() {

		inputMenu.addMenuItem(R.string.attach_voice_call,
				R.drawable.em_chat_voice_call_selector, ITEM_VOICE_CALL,
				extendMenuItemClickListener);
		inputMenu.addMenuItem(R.string.attach_video_call,
				R.drawable.em_chat_video_call_selector, ITEM_VIDEO_CALL,
				extendMenuItemClickListener);
	}

	@Override
	protected void registerExtendMenuItem() {
		super.registerExtendMenuItem();

		// chatType is the base class's conversation kind, and chat_type is the consultation stage.
		// Because the argument is read rather than the field, a later refreshChatStatus does not
		// change which call items are registered.
		int chat_type = getArguments().getInt("chat_type");
		// 单聊且不是诊前咨询时才显示音视频通话
		if (chatType == EaseConstant.CHATTYPE_SINGLE && chat_type != 0) {

			inputMenu.registerExtendMenuItem(R.string.attach_voice_call,
					R.drawable.em_chat_voice_call_selector, ITEM_VOICE_CALL,
					extendMenuItemClickListener);
			inputMenu.registerExtendMenuItem(R.string.attach_video_call,
					R.drawable.em_chat_video_call_selector, ITEM_VIDEO_CALL,
					extendMenuItemClickListener);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Context-menu results are matched on resultCode alone, without requiring RESULT_OK. Copy
		// casts the body to TextMessageBody, so it expects a text message.
		if (requestCode == REQUEST_CODE_CONTEXT_MENU) {
			switch (resultCode) {
			case ContextMenuActivity.RESULT_CODE_COPY: // 复制消息
				clipboard.setText(((TextMessageBody) contextMenuMessage
						.getBody()).getMessage());
				break;
			case ContextMenuActivity.RESULT_CODE_DELETE: // 删除消息
				conversation.removeMessage(contextMenuMessage.getMsgId());
				messageList.refresh();
				break;

			default:
				break;
			}
		}
		// Only a RESULT_OK file pick with a non-null data URI is sent. A cancel or empty result is
		// dropped.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_SELECT_FILE: // 发送选中的文件
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						sendFileByUri(uri);
					}
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onSetMessageAttributes(EMMessage message) {
		// 设置消息扩展属性
		if (isRobot) {
			// 设置消息扩展属性
			message.setAttribute("em_robot_message", isRobot);
		}
		// 咨询ID
		String consultId = getArguments().getString("ConsultId");
		// setMsgAttribute skips empty values, so an absent ConsultId leaves the attribute off
		// rather than setting it to an empty string.
		setMsgAttribute("ConsultId", consultId, message);
		// / 昵称
		UserInformation user = getUserInformation();
		// The profile nickname is used when present; otherwise the member name is used.
		String nickName = user.getNickName();
		if (nickName == null || TextUtils.isEmpty(nickName)) {
			nickName = user.getMemberName();
		}
		setMsgAttribute("NikeName", nickName, message);
		// 头像地址
		String picturePath = user.getPicturePath();
		setMsgAttribute("PicturePath", picturePath, message);
		// 咨询是否已经结束
		setMsgAttribute("EndConsult", "0", message);
		// 支付状态
		setMsgAttribute("PayMoney", isPay, message);
		// With isPay "1", only the first outgoing message carries PayMoney "1". Every later
		// message carries "0".
		isPay = "0";
	}

	/**
	 * 设置消息扩展属性[加上属性不为空]
	 */
	private void setMsgAttribute(String zeng, String zhi, EMMessage message) {

		// A null or empty value adds no attribute at all.
		if (!TextUtils.isEmpty(zhi)) {
			message.setAttribute(zeng, zhi);
		}
	}

	/**
	 * 获取用户信息
	 * 
	 * @return
	 */
	private UserInformation getUserInformation() {
		// Looks up the stored profile of the logged-in member by the configured user id, not of
		// the chat partner.
		ConfigDataManager configManager = ConfigDataManager
				.newInstance(getActivity());
		final String userId = configManager.getUserId();
		UserInformationManager manager = UserInformationManager
				.newInstance(getActivity());
		UserInformation user = manager.getUserInformationByUserId(userId);
		return user;
	}

	@Override
	public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
		return new CustomChatRowProvider();
	}

	@Override
	public void onEnterToChatDetails() {

	}

	@Override
	public void onAvatarClick(String username) {

	}

	@Override
	public boolean onMessageBubbleClick(EMMessage message) {
		// 消息框点击事件，demo这里不做覆盖，如需覆盖，return true
		return false;
	}

	@Override
	public void onMessageBubbleLongClick(EMMessage message) {
		// 消息框长按：带拉黑属性的消息不弹出菜单

		try {
			// The context menu is started only from the catch block, so it opens only when reading
			// IsBlockFriend throws. A message carrying that attribute gets no menu.
			message.getStringAttribute("IsBlockFriend");
		} catch (Exception e) {
			startActivityForResult(
					(new Intent(getActivity(), ContextMenuActivity.class)
							.putExtra("message", message)),
					REQUEST_CODE_CONTEXT_MENU);
		}
	}

	@Override
	public boolean onExtendMenuItemClick(int itemId, View view) {
		switch (itemId) {
		case ITEM_FILE: // 文件
			selectFileFromLocal();
			break;
		case ITEM_VOICE_CALL: // 音频通话
			startVoiceCall();
			break;
		case ITEM_VIDEO_CALL: // 视频通话
			startVideoCall();
			break;
		default:
			break;
		}
		// 不覆盖已有的点击事件
		return false;
	}

	/**
	 * 选择文件
	 */
	protected void selectFileFromLocal() {
		Intent intent = null;
		// Below KitKat this opens a generic openable picker for any type. From KitKat on it opens
		// the image picker of external media. Either result returns as REQUEST_CODE_SELECT_FILE
		// and goes to sendFileByUri.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("*/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);

		} else {
			intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		}
		startActivityForResult(intent, REQUEST_CODE_SELECT_FILE);
	}

	/**
	 * 打电话
	 */
	protected void startVoiceCall() {
		// Without an SDK connection it only shows a toast and leaves the menu open. Otherwise it
		// starts an outgoing call (isComingCall false) to toChatUsername and then collapses the
		// menu.
		if (!EMChatManager.getInstance().isConnected())
			Toast.makeText(getActivity(), R.string.not_connect_to_server, Toast.LENGTH_SHORT)
					.show();
		else {
			startActivity(new Intent(getActivity(), VoiceCallActivity.class)
					.putExtra("username", toChatUsername).putExtra(
							"isComingCall", false));
			inputMenu.hideExtendMenuContainer();
		}
	}

	/**
	 * 视频通话
	 */
	protected void startVideoCall() {
		// Same flow as startVoiceCall, but it starts VideoCallActivity.
		if (!EMChatManager.getInstance().isConnected())
			Toast.makeText(getActivity(), R.string.not_connect_to_server, Toast.LENGTH_SHORT)
					.show();
		else {
			startActivity(new Intent(getActivity(), VideoCallActivity.class)
					.putExtra("username", toChatUsername).putExtra(
							"isComingCall", false));
			inputMenu.hideExtendMenuContainer();
		}
	}

	/**
	 * 显示PopoWindow
	 */
	private void showPopoWindow() {
		// The popup gets the "userId" argument and the current medicalId, which can be null when
		// no record title was passed.
		String hxId = getArguments().getString("userId");
		ChatPopoWindow popoWindow = new ChatPopoWindow(getActivity(), hxId);
		popoWindow.setMedicalId(this.medicalId);
		popoWindow.showPopoWindow(titleBar.getRightLayout());

	}

	/**
	 * 处理拉黑和结束咨询消息
	 */
	@Override
	public void onEvent(EMNotifierEvent event) {
		// The base class handles the event first. Both checks then cast the event data to
		// EMMessage and act only on the current partner's messages.
		super.onEvent(event);
		hasBlackList(event);

		hasEndConsult(event);

	}

	/***
	 * 是否结束咨询
	 * 
	 * @param event
	 */
	private void hasEndConsult(EMNotifierEvent event) {

		try {
			EMMessage msg = (EMMessage) event.getData();
			final String endString = msg.getStringAttribute("EndConsult");
			// Acts only when EndConsult is "1" from the current partner. It posts to the UI thread
			// to close the keyboard, hide the input and reset the title to the plain nickname.
			if ("1".equals(endString) && isThisChat(msg)) {

				parent.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						CommUtils.CloseinputMethod(getActivity());

						inputMenu.hideExtendMenuContainer();
						inputMenu.setVisibility(View.GONE);
						titleBar.setTitle(nickName);

					}
				});

			}
		} catch (EaseMobException e) {
			e.printStackTrace();
		}

	}

	/** 消息是否来自当前会话 */
	private boolean isThisChat(EMMessage msg) {
		// The comparison ignores case, and a null toChatUsername gives false.
		return toChatUsername != null && toChatUsername.equalsIgnoreCase(msg.getUserName());
	}

	private void hasBlackList(EMNotifierEvent event) {
		try {

			EMMessage msg = (EMMessage) event.getData();
			if (!isThisChat(msg)) {
				return;
			}
			// "1" stores true and hides the input; "0" stores false and shows it. Any other value,
			// or an exception while reading, leaves the state unchanged. isBlackList reads the
			// stored flag again on resume.
			if ("1".equals(msg.getStringAttribute("IsBlockFriend"))) {
				SharedPreferencesDocUtils.put(getActivity(),
						"blacklist_on_" + chatUserId, true);

				parent.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						CommUtils.CloseinputMethod(getActivity());
						inputMenu.hideExtendMenuContainer();
						inputMenu.setVisibility(View.GONE);

					}
				});

			} else if ("0".equals(msg.getStringAttribute("IsBlockFriend"))) {
				SharedPreferencesDocUtils.put(getActivity(),
						"blacklist_on_" + chatUserId, false);
				parent.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						inputMenu.setVisibility(View.VISIBLE);
					}
				});
			}

		} catch (Exception e) {

		}
	}

	@Override
	protected void doCmd(EMMessage cmdMessage) {

	}

	/**
	 * eventBus
	 * 
	 * @param event
	 */
	public void onEventMainThread(String event) {

		// Only the exact string "eventbus_end_conslut_all" finishes the host activity; other
		// strings are ignored.
		if (!TextUtils.isEmpty(event)
				&& TextUtils.equals(event, "eventbus_end_conslut_all")) {

			getActivity().finish();
		}
	}

	@Override
	public void onDetach() {
		EventBus.getDefault().unregister(this);
		super.onDetach();
	}

	/**
	 * 自定义chatrow提供者
	 * 
	 */
	private final class CustomChatRowProvider implements EaseCustomChatRowProvider {
		/**
		 * Must equal the number of distinct nonzero types, which are the four MESSAGE_TYPE
		 * constants.
		 */
		@Override
		public int getCustomChatRowTypeCount() {
			// 音、视频通话发送、接收共4中
			return 4;
		}

		@Override
		public int getCustomChatRowType(EMMessage message) {
			// Non-text and ordinary text messages get 0. Voice is tested first, so a message with
			// both flags counts as voice. Direction chooses between the received and sent
			// variants.
			if (message.getType() == EMMessage.Type.TXT) {
				// 语音通话类型
				if (message.getBooleanAttribute("is_voice_call", false)) {
					return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE_CALL : MESSAGE_TYPE_SENT_VOICE_CALL;
				} else if (message.getBooleanAttribute("is_video_call", false)) {
					// 视频通话
					return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VIDEO_CALL : MESSAGE_TYPE_SENT_VIDEO_CALL;
				}
			}
			return 0;
		}

		@Override
		public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
			// Both call kinds share ChatRowVoiceCall. Any other message gets null.
			if(message.getType() == EMMessage.Type.TXT){
				// 语音通话或视频
				if (message.getBooleanAttribute("is_voice_call", false) ||
						message.getBooleanAttribute("is_video_call", false)) 
					return new ChatRowVoiceCall(getActivity(), message, position, adapter);
			}
			return null;
		}

	}
}
