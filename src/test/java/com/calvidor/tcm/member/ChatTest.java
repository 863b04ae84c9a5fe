/*
 * Drives the consultation chat as a user reaches it. Each test logs in through MainPageTest.start
 * and waits for the consultation rows on the messages tab. It then taps a row and builds
 * ChatActivity from the intent that tap started. Every controller goes through keep so tearDown
 * can destroy them newest first. show pauses the previously shown chat, so only one chat is
 * resumed at a time. Messages are sent through the input views or injected into EMChatManager as
 * received ones. The main looper is then idled so listeners run before the assertions.
 */
package com.calvidor.tcm.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvidor.tcm.member.bean.DoctorMessage;
import com.calvidor.tcm.member.hx.ChatActivity;
import com.calvidor.tcm.member.hx.ContextMenuActivity;
import com.calvidor.tcm.member.hx.VideoCallActivity;
import com.calvidor.tcm.member.hx.VoiceCallActivity;
import com.calvidor.tcm.member.manager.TcmDaoManager;
import com.calvidor.tcm.member.net.FilterUrlAction;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The consultation chat (hx.ChatFragment in ChatActivity) on the IM stand-in, opened as the app opens it:
 * start, login of the seed member, then a messages-tab row (or a "/medical/chat" link) of the stand-in's
 * consultations: 5001 王守仁 初诊 (record 7001), 5002 陈素问 诊前咨询, 5003 刘本草 复诊, 5004 王守仁 ended (2).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * Both notices are matched against whole row texts gathered by texts, so they must equal the
	 * shown message exactly.
	 */
	private static final String PRE_NOTICE = "您好！很高兴为您做诊前咨询服务。您有5次发言咨询的权利。请您尽量把情况描述清楚。";
	private static final String PAY_NOTICE = "您好！您已进入初诊交流界面，请等待医生先跟您联系。如果您中途退出，可直接从“去看病”再进来。";

	/**
	 * Every controller built in a test, in build order. tearDown walks it backwards.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();
	/**
	 * The chat currently resumed. show pauses it before building the next one.
	 */
	private ActivityController<ChatActivity> shown;
	private Application app;
	private ActivityController<MainActivity> main;
	private ListView rows;
	/**
	 * Member site base (server URL plus "/member"), the prefix of every web page address the chat
	 * is expected to open.
	 */
	private String member;

	/** The app's start and the seed member's login, up to the messages tab with the stand-in's consultations. */
	@Before
	public void logIn() throws Exception {
		app = RuntimeEnvironment.getApplication();
		member = Backend.pointAppAt(app).url() + "/member";
		main = keep(MainPageTest.start());
		rows = (ListView) main.get().findViewById(R.id.id_main_message_list);
		// The list fills asynchronously after login. row returns -1 until the adapter holds a
		// consultation, so this polls until all three open consultations have rows.
		Backend.await("consultations", () -> row("5001") > 0 && row("5002") > 0 && row("5003") > 0);
	}

	@After
	public void tearDown() {
		// Reverse order destroys the chats before the main activity that started them. An
		// exception from one destroy is swallowed so the rest still run.
		for (int i = opened.size() - 1; i >= 0; i--) {
			try {
				opened.get(i).destroy();
			} catch (RuntimeException ignored) {
				// an activity that finished itself
			}
		}
		// Runs after every activity is destroyed, so no screen still uses the store when it is
		// closed.
		TcmDaoManager.newInstance(app).close();
	}

	@Test
	public void opensWithDoctorPatientLineAndNotices() {
		ChatActivity pre = open("5002");
		assertEquals("陈素问", text(pre, R.id.title));
		assertEquals("诊前咨询（陈素问-妇科）", text(pre, R.id.patient_desc_type));
		assertEquals("暂无病例", text(pre, R.id.patient_desc_txt));
		assertTrue(texts(pre).contains(PRE_NOTICE));
		// 5002 has no medical record, so tapping the description starts nothing.
		pre.findViewById(R.id.patient_desc_layout).performClick();
		assertNull("no record, no page", shadowOf(pre).getNextStartedActivity());

		// 5001 carries record 7001, and tapping its description opens that record's detail page.
		// PAY_NOTICE needs the isplay extra, which only the second test adds.
		ChatActivity first = open("5001");
		assertEquals("初诊（王守仁-脾胃科）", text(first, R.id.patient_desc_type));
		assertEquals("胃脘胀痛两周", text(first, R.id.patient_desc_txt));
		assertFalse(texts(first).contains(PRE_NOTICE));
		assertFalse(texts(first).contains(PAY_NOTICE));
		first.findViewById(R.id.patient_desc_layout).performClick();
		assertEquals(member + "/Medical/Medical/Detail/7001", webUrl(first));
	}

	@Test
	public void sentTextCarriesAttributesAndBecomesTheTabsLastMessage() {
		// The intent is kept so the test can later reopen the same chat with one extra added.
		Intent toChat = rowIntent("5001");
		ChatActivity chat = show(toChat);
		send(chat, "饭后还是胀");
		// The sent message is read back from the doctor's IM conversation. attr returns null for a
		// missing attribute, so assertNull means the attribute was not set at all.
		EMMessage sent = conversation("doc_1001").getLastMessage();
		assertEquals("5001", attr(sent, "ConsultId"));
		assertEquals("小李", attr(sent, "NikeName"));
		assertEquals("0", attr(sent, "EndConsult"));
		assertNull("empty PicturePath and no pay state are left out", attr(sent, "PicturePath"));
		assertNull(attr(sent, "PayMoney"));
		assertTrue(texts(chat).contains("饭后还是胀"));
		// Pausing and resuming the main page makes the tab reload. await waits until 5001's row
		// shows the new text as its last message.
		main.pause().resume();
		Backend.await("last message on the tab", () -> "饭后还是胀".equals(
				((TextView) rows.getAdapter().getView(row("5001"), null, rows)
						.findViewById(R.id.id_item_mian_list_content_text)).getText().toString()));

		// nothing in the app passes "isplay" (report); the fragment's own rule for it: notice, then PayMoney once
		ChatActivity paid = show(new Intent(toChat).putExtra("isplay", "1"));
		assertTrue(texts(paid).contains(PAY_NOTICE));
		send(paid, "已付款");
		// PayMoney is "1" only on the first message after opening with isplay. The next message
		// carries "0".
		assertEquals("1", attr(conversation("doc_1001").getLastMessage(), "PayMoney"));
		send(paid, "再问一句");
		assertEquals("0", attr(conversation("doc_1001").getLastMessage(), "PayMoney"));
	}

	@Test
	public void statusAndDoctorsFlagsHideAndShowTheInputEndEventCloses() {
		// The link goes through FilterUrlAction as a page link would, and the listener callbacks
		// are not needed. The chat intent is started asynchronously, so it is polled for before
		// being shown.
		new FilterUrlAction(main.get()).filter(member + "/medical/chat?id=5004", new FilterUrlAction.FilterActionListener() {
			public void filterStart() {
			}

			public void filterFinish() {
			}
		});
		Backend.await("chat link", () -> shadowOf(main.get()).peekNextStartedActivity() != null);
		ChatActivity ended = show(shadowOf(main.get()).getNextStartedActivity());
		assertEquals("王守仁", text(ended, R.id.title));
		// 5004 has ended, so its chat opens with the input menu hidden.
		assertEquals(View.GONE, ended.findViewById(R.id.input_menu).getVisibility());

		ChatActivity pre = open("5002");
		assertEquals(View.VISIBLE, pre.findViewById(R.id.input_menu).getVisibility());
		// receive injects a message from doc_1002 with one flag attribute. IsBlockFriend "1" hides
		// the input of that doctor's open chat.
		receive("doc_1002", "IsBlockFriend", "1");
		assertEquals(View.GONE, pre.findViewById(R.id.input_menu).getVisibility());
		ChatActivity again = open("5002");
		assertEquals("blacklist kept for this doctor", View.GONE, again.findViewById(R.id.input_menu).getVisibility());
		ChatActivity other = open("5001");
		assertEquals(View.VISIBLE, other.findViewById(R.id.input_menu).getVisibility());
		receive("doc_1002", "EndConsult", "1"); // another doctor's events leave this chat as it is
		receive("doc_1002", "IsBlockFriend", "1");
		assertEquals(View.VISIBLE, other.findViewById(R.id.input_menu).getVisibility());
		// A freshly opened 5001 chat is still unaffected by doc_1002's flags.
		assertEquals(View.VISIBLE, open("5001").findViewById(R.id.input_menu).getVisibility());
		ChatActivity back = open("5002");
		// IsBlockFriend "0" from the same doctor shows the input again.
		receive("doc_1002", "IsBlockFriend", "0");
		assertEquals(View.VISIBLE, back.findViewById(R.id.input_menu).getVisibility());

		ChatActivity first = open("5001");
		// EndConsult "1" from the chat's own doctor hides the input. The EventBus string event
		// then finishes the activity.
		receive("doc_1001", "EndConsult", "1");
		assertEquals(View.GONE, first.findViewById(R.id.input_menu).getVisibility());
		EventBus.getDefault().post("eventbus_end_conslut_all");
		assertTrue(first.isFinishing());
	}

	@Test
	public void menuPopupOpensDoctorInfoAndPrescriptionPages() {
		ChatActivity first = open("5001");
		// popupItem returns the webUrl extra of the page opened. The doctor info link carries
		// 5001's doctor id and record id.
		assertEquals(member + "/medical/medical/doctorinfo?id=1001&MedicalRecordId=7001",
				popupItem(first, R.id.id_chat_pop_presentation));
		assertEquals(member + "/myinfo/MyInfo/PrescriptionInfo", popupItem(first, R.id.id_chat_pop_prescription));
	}

	@Test
	public void longPressMenuCopiesAndDeletes() {
		ChatActivity chat = open("5003");
		send(chat, "需要忌口吗");
		EMMessage sent = conversation("doc_1003").getLastMessage();
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// menuChoice returns the result code the context menu finished with. The first item gives
		// 1 and the clipboard then holds the text. The third item gives 2, and the message is then
		// gone from both the conversation and the list.
		assertEquals(1, menuChoice(chat, "需要忌口吗", 0));
		assertEquals("需要忌口吗", clip.getText().toString());
		assertEquals(2, menuChoice(chat, "需要忌口吗", 2));
		assertFalse(conversation("doc_1003").getAllMessages().contains(sent));
		assertFalse(texts(chat).contains("需要忌口吗"));

		// A received message carrying IsBlockFriend is shown as a row, but its long press starts
		// no menu.
		EMMessage block = EMMessage.createTxtReceiveMessage("已将您移出黑名单", "doc_1003");
		block.setAttribute("IsBlockFriend", "0");
		EMChatManager.getInstance().receiveMessage(block);
		idle();
		// Earlier starts are dropped so the null check below sees only what the long press
		// started.
		shadowOf(app).clearNextStartedActivities();
		bubble(chat, "已将您移出黑名单").performLongClick();
		assertNull("no menu on a blacklist message", shadowOf(chat).getNextStartedActivityForResult());
	}

	@Test
	public void callItemsAndFileItem() throws Exception {
		ViewGroup preMenu = (ViewGroup) open("5002").findViewById(R.id.extend_menu);
		// Extend-menu items are found by tag. The pre-consultation chat has no tag-13 item. In
		// 5001's chat, tags 13 and 14 start VoiceCallActivity and VideoCallActivity with the
		// doctor's IM user.
		assertNull("no calls in a pre-consultation", preMenu.findViewWithTag(13));
		ChatActivity chat = open("5001");
		ViewGroup menu = (ViewGroup) chat.findViewById(R.id.extend_menu);
		menu.findViewWithTag(13).performClick();
		Intent call = shadowOf(chat).getNextStartedActivity();
		assertEquals(VoiceCallActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("doc_1001", call.getStringExtra("username"));
		menu.findViewWithTag(14).performClick();
		assertEquals(VideoCallActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
		// Once EMChatManager is disconnected, the tag-14 item starts nothing and toasts the
		// not-connected string instead.
		EMChatManager.getInstance().disconnect(-1023);
		menu.findViewWithTag(14).performClick();
		assertNull(shadowOf(chat).getNextStartedActivity());
		assertEquals(app.getString(R.string.not_connect_to_server), ShadowToast.getTextOfLatestToast());

		// Tag 12 starts an ACTION_PICK for result. The test writes a small file and returns its
		// file Uri as the pick result. The chat then sends it as a FILE message carrying the
		// consultation id.
		menu.findViewWithTag(12).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The file's name is what the row shows after the file prefix.
		File file = new File(app.getFilesDir(), "舌苔照片.txt");
		try (FileWriter w = new FileWriter(file)) {
			w.write("tongue");
		}
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		idle();
		EMMessage last = conversation("doc_1001").getLastMessage();
		assertEquals(EMMessage.Type.FILE, last.getType());
		assertEquals("5001", attr(last, "ConsultId"));
		assertTrue(texts(chat).contains("[文件]舌苔照片.txt"));
	}

	// ---- helpers ----

	private <T extends ActivityController<?>> T keep(T controller) {
		// Records the controller for tearDown and returns it unchanged, so it can wrap any build
		// call.
		opened.add(controller);
		return controller;
	}

	private static void idle() {
		// Runs only tasks already queued on the paused main looper. Delayed tasks stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** index in the messages list (header included) of the consultation's row, or -1 */
	private int row(String consultId) {
		ListAdapter a = rows.getAdapter();
		// A null adapter counts as no rows, so early polls get -1 instead of an exception. Only
		// DoctorMessage items match, which skips the header.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			Object item = a.getItem(i);
			if (item instanceof DoctorMessage && consultId.equals(((DoctorMessage) item).getConsultId())) {
				return i;
			}
		}
		return -1;
	}

	/** taps the consultation's row on the messages tab; the intent it starts */
	private Intent rowIntent(String consultId) {
		int p = row(consultId);
		// The row is clicked by position with no view. The started intent is then taken from the
		// main activity's shadow.
		rows.performItemClick(null, p, p);
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private ChatActivity open(String consultId) {
		return show(rowIntent(consultId));
	}

	/** the chat screen for the intent; the one shown before it is paused, as it would be on a device */
	private ChatActivity show(Intent intent) {
		// A chat that finished itself, such as after the end event, is not paused again.
		if (shown != null && !shown.get().isFinishing()) {
			shown.pause();
		}
		// setup creates, starts and resumes the chat. Starts made while opening are then cleared,
		// so tests see only what their own clicks start.
		shown = keep(Robolectric.buildActivity(ChatActivity.class, intent).setup());
		idle();
		shadowOf(app).clearNextStartedActivities();
		return shown.get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static EMConversation conversation(String doctor) {
		return EMChatManager.getInstance().getConversation(doctor);
	}

	private static String attr(EMMessage m, String name) {
		// Any exception from getStringAttribute, including a missing attribute, becomes null.
		try {
			return m.getStringAttribute(name);
		} catch (Exception e) {
			return null;
		}
	}

	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		// The click sends whatever the input holds. idle then runs the send's callbacks before the
		// caller inspects the conversation.
		chat.findViewById(R.id.btn_send).performClick();
		idle();
	}

	private static void receive(String doctor, String name, String value) {
		// The body text is fixed. Only the attribute matters to the callers.
		EMMessage m = EMMessage.createTxtReceiveMessage("医生通知", doctor);
		m.setAttribute(name, value);
		EMChatManager.getInstance().receiveMessage(m);
		idle();
	}

	/** the texts of the chat's message rows */
	private static List<String> texts(Activity chat) {
		// Each row view is created fresh from the adapter, so rows outside the visible area are
		// included too.
		ListView list = (ListView) chat.findViewById(R.id.list);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			collect(list.getAdapter().getView(i, null, list), out);
		}
		return out;
	}

	private static void collect(View v, List<String> out) {
		// Depth-first walk that adds every TextView's text in child order. Other leaf views add
		// nothing.
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static View bubble(Activity chat, String text) {
		ListView list = (ListView) chat.findViewById(R.id.list);
		// Searches from the last row, so the newest message with that text wins. The long press is
		// then performed on that row's bubble view.
		for (int i = list.getAdapter().getCount() - 1; i >= 0; i--) {
			View row = list.getAdapter().getView(i, null, list);
			List<String> t = new ArrayList<>();
			collect(row, t);
			if (t.contains(text)) {
				return row.findViewById(R.id.bubble);
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** long-presses the message, taps the menu's item (child index) and hands its result back to the chat */
	private static int menuChoice(ChatActivity chat, String text, int item) {
		bubble(chat, text).performLongClick();
		ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(ContextMenuActivity.class.getName(), started.intent.getComponent().getClassName());
		// The menu activity is built from the intent the chat started. The first child of its
		// content holds the items in order, so item is a child index.
		Activity menu = Robolectric.buildActivity(ContextMenuActivity.class, started.intent).setup().get();
		((ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(item).performClick();
		assertTrue(menu.isFinishing());
		int code = shadowOf(menu).getResultCode();
		// The result goes back to the chat under the same request intent with no data. idle lets
		// the chat act on it.
		shadowOf(chat).receiveResult(started.intent, code, null);
		idle();
		return code;
	}

	/** opens the title bar's pop-up, taps an item; the web page address it opens */
	private String popupItem(ChatActivity chat, int item) {
		// right_layout opens the pop-up. Tapping an item must close it before the page starts.
		chat.findViewById(R.id.right_layout).performClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(item).performClick();
		assertFalse(pop.isShowing());
		return webUrl(chat);
	}

	private static String webUrl(Activity from) {
		// Only the next started activity is checked, so earlier starts must already be consumed or
		// cleared.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(TcmWebViewActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("webUrl");
	}
}
