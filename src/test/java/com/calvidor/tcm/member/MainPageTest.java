/*
 * Logs the seed member in through LoadingActivity and LoginActivity, then builds MainActivity from
 * the intent the login starts. start also keeps the member site's session cookie, so site can
 * fetch pages as that member. Push messages are delivered by broadcasting the push service's
 * MESSAGE action with JSON that station builds. Tests then check the tabs, the messages tab,
 * station news and the TCM web tab. Server answers are waited for with Backend.await, while pushes
 * and IM deliveries finish by idling the main looper.
 */
package com.calvidor.tcm.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calvidor.tcm.member.bean.DoctorMessage;
import com.calvidor.tcm.member.bean.StationMessage;
import com.calvidor.tcm.member.hx.ChatActivity;
import com.calvidor.tcm.member.manager.ConfigDataManager;
import com.calvidor.tcm.member.manager.DoctorMessageManager;
import com.calvidor.tcm.member.manager.StationMessageManager;
import com.calvidor.tcm.member.manager.TcmDaoManager;
import com.calvidor.tcm.member.manager.UrlManager;
import com.calvidor.tcm.member.net.ObtainDoctorMessage;
import com.calvidor.tcm.member.view.CommonDialog;
import com.calvidor.tcm.member.view.DialogBox;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.EaseConstant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The main page after a real start (loading, then login with the seed member): its tabs, the messages
 * tab, station news and the TCM web tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

	/** the member site's session cookie of the last login (the WebView's cookie) */
	static String cookie;

	/** Loading saves the config, the login page logs the seed member in; returns the main page it opens. */
	static ActivityController<MainActivity> start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Backend.pointAppAt(app);
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Backend.await("loading", () -> shadowOf(loading).getNextStartedActivity() != null);
		// Login is built without the loading intent. The await on mChannelId waits for push
		// binding, without which a tap only re-initialises push.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Backend.await("push bind", () -> ReflectionHelpers.getField(login, "mChannelId") != null);
		((TextView) login.findViewById(R.id.id_login_account_edt)).setText("13800138000");
		((TextView) login.findViewById(R.id.id_login_password_edt)).setText("tcm12345");
		// The captured form is re-posted by hand so the reply's Set-Cookie header can be read.
		String form = LoginTest.loginTap(login);
		HttpURLConnection c = (HttpURLConnection) new URL(LoginTest.loginPage()).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		String page = read(c.getInputStream());
		// Only the name=value part before the first ';' is kept, which is what a Cookie request
		// header needs.
		cookie = c.getHeaderField("Set-Cookie").split(";")[0];
		Matcher m = Pattern.compile("LoginJsNotify\\((.*)\\);").matcher(page);
		assertTrue(m.find());
		// parseObject with String.class unwraps the JSON string literal the page passes, as
		// LoginTest.pageResult does with JSON.parse.
		login.LoginJsNotify(JSON.parseObject(m.group(1), String.class));
		Intent[] next = new Intent[1];
		Backend.await("main page", () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		// Callers get the controller, so they can pause, stop or destroy the page.
		return Robolectric.buildActivity(MainActivity.class, next[0]).setup();
	}

	static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Reads until read returns -1 (or 0), then decodes the whole body as UTF-8.
		for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
		in.close();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** GETs (or POSTs a form to) a member site page with the login's session cookie. */
	static String site(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Uses the cookie of the last start, so it must be called after start.
		c.setRequestProperty("Cookie", cookie);
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		return read(c.getInputStream());
	}

	/** the push service delivers a message to the app */
	static void push(String json) {
		Application app = RuntimeEnvironment.getApplication();
		// setPackage limits the broadcast to the app's own receivers. idle lets them handle it
		// before this returns.
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE")
				.putExtra("message_string", json).setPackage(app.getPackageName()));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Builds a type "3" push. The id is reused in MessageUrl and Content. time is inserted as
	 * given, so both the /Date(...)/ form and a plain number can be pushed.
	 */
	static String station(int id, String title, String time) {
		return "{\"MessageType\":\"3\",\"MessageTitle\":\"" + title + "\",\"Id\":" + id + ",\"MessageUrl\":\""
				+ Backend.server().url() + "/member/home/about?m=" + id + "\",\"Content\":\"内容" + id
				+ "\",\"CreateTime\":\"" + time + "\"}";
	}

	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@After
	public void closeDb() {
		TcmDaoManager.newInstance(RuntimeEnvironment.getApplication()).close();
	}

	@Test
	public void tabsSwitchRedPointCountsAndQuitReturnsToLogin() throws Exception {
		MainActivity main = start().get();
		ViewPager pager = main.findViewById(R.id.id_main_viewpager);
		View msg = main.findViewById(R.id.id_main_tab_msg), tcm = main.findViewById(R.id.id_main_tab_tcm),
				me = main.findViewById(R.id.id_main_tab_me);
		assertTrue(msg.isSelected());
		me.performClick();
		// The me tab selects pager page 2. Setting page 1 on the pager then selects the tcm tab,
		// so tab clicks and page changes both update the selection and the label color.
		assertEquals(2, pager.getCurrentItem());
		assertTrue(me.isSelected());
		assertFalse(msg.isSelected());
		assertEquals(0xff2f9a6a, ((TextView) main.findViewById(R.id.id_main_my)).getCurrentTextColor());
		pager.setCurrentItem(1, true); // a swipe ends in a page selection
		shadowOf(main.getMainLooper()).idle();
		assertTrue(tcm.isSelected());
		assertFalse(me.isSelected());
		assertEquals(0xff8a8a8a, ((TextView) main.findViewById(R.id.id_main_my)).getCurrentTextColor());

		TextView red = main.findViewById(R.id.id_main_redPoint_msg);
		assertEquals(View.GONE, red.getVisibility());
		// Two station pushes show the messages tab's red point with count 2.
		push(station(1, "春季养生讲座", "/Date(1715000000000+0800)/"));
		push(station(2, "门诊时间调整", "1715100000000"));
		assertEquals(View.VISIBLE, red.getVisibility());
		assertEquals("2", red.getText().toString());

		me.performClick();
		shadowOf(main.getMainLooper()).idle();
		main.findViewById(R.id.id_quit).performClick();
		DialogBox ask = (DialogBox) ShadowDialog.getLatestDialog();
		View bar = (View) ask.getBtnPos().getParent();
		// The bar's padding is read with the pop-up as shown. It must be the same after a visible
		// button is set visible again, and after button 2 is shown then hidden.
		int oneHidden = bar.getPaddingLeft();
		ask.setBtnVisible(1, View.VISIBLE); // never hidden: the bar keeps its padding
		assertEquals(oneHidden, bar.getPaddingLeft());
		ask.setBtnVisible(2, View.VISIBLE);
		ask.setBtnVisible(2, View.GONE);
		assertEquals(oneHidden, bar.getPaddingLeft());
		// The negative button keeps the page and the IM connection. The positive one finishes the
		// page, starts LoginActivity and disconnects IM.
		ask.getBtnNeg().performClick(); // the user changes their mind
		assertFalse(main.isFinishing());
		assertTrue(EMChatManager.getInstance().isConnected());
		main.findViewById(R.id.id_quit).performClick();
		((DialogBox) ShadowDialog.getLatestDialog()).getBtnPos().performClick();
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(EMChatManager.getInstance().isConnected());
	}

	@Test
	public void messagesTabShowsSortedConsultationsAndRefreshes() throws Exception {
		ActivityController<MainActivity> ctl = start();
		MainActivity main = ctl.get();
		// Order on the tab follows each conversation's latest message, so leftovers would change
		// the expected order.
		for (String d : new String[] {"doc_1001", "doc_1002", "doc_1003"}) // earlier tests' chats
			for (EMMessage m : EMChatManager.getInstance().getConversation(d).getAllMessages())
				EMChatManager.getInstance().getConversation(d).removeMessage(m.getMsgId());
		// the doctor of 5001 wrote earlier today (read), the doctor of 5003 writes now (unread)
		EMChatManager.getInstance().receiveMessage(EMMessage.createTxtReceiveMessage("饭后再服药", "doc_1001"));
		// Marking 5001's conversation read leaves only 5003's new message unread.
		EMChatManager.getInstance().getConversation("doc_1001").markAllMessagesAsRead();
		EMChatManager.getInstance().receiveMessage(EMMessage.createTxtReceiveMessage("腰还疼吗？", "doc_1003"));
		ListView lv = main.findViewById(R.id.id_main_message_list);
		// Four rows: the header at 0 and three consultations. 5003 is first with the newest
		// message, then 5001.
		Backend.await("consultations", () -> lv.getCount() == 4 && "刘本草".equals(name(lv, 1)));
		assertEquals("王守仁", name(lv, 2));
		assertEquals("陈素问", name(lv, 3)); // 2024-05-08: older than today's messages
		View row = row(lv, 1);
		// 5003's row shows status msg_state4, its condition text, the last IM text and an unread
		// count of 1. 5002's row hides the count and shows its date instead.
		assertEquals("(" + main.getString(R.string.msg_state4) + ")", text(row, R.id.tv_status));
		assertEquals("病情:腰痛复诊", text(row, R.id.id_item_mian_list_content));
		assertEquals("腰还疼吗？", text(row, R.id.id_item_mian_list_content_text));
		assertEquals("1", text(row, R.id.id_item_mian_list_tag_tv));
		assertEquals(View.VISIBLE, row.findViewById(R.id.id_item_mian_list_tag_tv).getVisibility());
		assertEquals(View.INVISIBLE, row(lv, 3).findViewById(R.id.id_item_mian_list_tag_tv).getVisibility());
		assertEquals("病情:暂无病情", text(row(lv, 3), R.id.id_item_mian_list_content));
		assertEquals("2024-05-08", text(row(lv, 3), R.id.id_item_mian_list_time_text));

		// header: station news with its unread count and the latest push title
		View header = row(lv, 0);
		assertEquals(View.GONE, header.findViewById(R.id.id_fragment_msg_header_tag_tv).getVisibility());
		push(station(3, "国医大师义诊", "1715200000000"));
		assertEquals("1", text(header, R.id.id_fragment_msg_header_tag_tv));
		assertEquals("国医大师义诊", text(header, R.id.id_fragment_msg_header_content_tv));
		push("{\"MessageType\":\"1\",\"MessageTitle\":\"医生回复了您\",\"ConsultId\":\"5002\"}");
		assertEquals("医生回复了您", text(row(lv, 0), R.id.id_fragment_msg_header_content_tv));

		// a new IM message refreshes the list: the doctor of 5002 goes to the top
		EMChatManager.getInstance().receiveMessage(EMMessage.createTxtReceiveMessage("请上传舌苔照片", "doc_1002"));
		// Waits until the adapter has re-sorted and the new text is on the top row.
		Backend.await("refresh on IM message", () -> "陈素问".equals(name(lv, 1)) && row(lv, 1) != null
				&& "请上传舌苔照片".equals(text(row(lv, 1), R.id.id_item_mian_list_content_text)));

		lv.performItemClick(row(lv, 1), 1, 1);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("doc_1002", chat.getStringExtra(EaseConstant.EXTRA_USER_ID));
		((DoctorMessage) lv.getItemAtPosition(2)).setHX_UserName(""); // a consultation with no IM user
		// With an empty IM user, the click toasts instead of starting the chat.
		lv.performItemClick(row(lv, 2), 2, 2);
		assertEquals("环信账号为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// leaving stores the list; the next start shows it at once, before the stand-in answers
		ctl.pause();
		shadowOf(main.getMainLooper()).idle();
		ctl.stop().destroy();
		String userId = ConfigDataManager.newInstance(main).getUserId();
		// Pausing stored the three consultation rows under this user id.
		assertEquals(3, DoctorMessageManager.newInstance(main).getAllDoctorMessageData(main, userId).size());
		synchronized (Backend.server()) { // holds the stand-in's answers back
			MainActivity again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
			// Four rows, the header plus the three stored, while the server is held back, so they
			// came from the store.
			assertEquals(4, ((ListView) again.findViewById(R.id.id_main_message_list)).getCount());
		}

		// an unknown user's error envelope and an error page that is no JSON give empty lists
		List<List<DoctorMessage>> answers = new ArrayList<>();
		// Each obtain call adds one list through the callback. await waits until both have
		// answered.
		new ObtainDoctorMessage(main).obtain(UrlManager.newInstance(main).getTCMIMAPI(), "99999", answers::add);
		new ObtainDoctorMessage(main).obtain(Backend.server().url() + "/member", userId, answers::add);
		Backend.await("both answers", () -> answers.size() == 2);
		assertTrue(answers.get(0).isEmpty() && answers.get(1).isEmpty());
		// with no user saved the store has nothing to read: the tab shows its header alone
		ConfigDataManager.newInstance(main).saveUserId(null);
		MainActivity none = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
		shadowOf(main.getMainLooper()).idle();
		// A count of 1 is the header row alone.
		assertEquals(1, ((ListView) none.findViewById(R.id.id_main_message_list)).getCount());
	}

	private static View row(ListView lv, int position) {
		// A fresh view from the adapter, so rows off screen can be inspected too.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static String name(ListView lv, int position) {
		Object item = lv.getItemAtPosition(position);
		return item == null ? null : ((DoctorMessage) item).getDoctorName();
	}

	@Test
	public void stationNewsListsReadsAndDeletesPushedMessages() throws Exception {
		start();
		ActivityController<StationNewsActivity> ctl = Robolectric.buildActivity(StationNewsActivity.class).setup();
		StationNewsActivity news = ctl.get();
		// The news screen starts with no messages and shows its empty background.
		assertEquals(View.VISIBLE, news.findViewById(R.id.ly_none_msg_bg).getVisibility());
		push(station(11, "旧通知", "/Date(1714000000000+0800)/"));
		push(station(12, "新通知", "1715000000000"));
		push(station(13, "中间通知", "1714500000000"));
		// idleFor also runs tasks scheduled up to 200 ms ahead, which a plain idle would leave
		// queued.
		shadowOf(news.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		ListView lv = news.findViewById(R.id.id_station_news_list);
		assertEquals(View.GONE, news.findViewById(R.id.ly_none_msg_bg).getVisibility());
		// Unread messages are newest first by CreateTime, whichever format was pushed:
		// 1715000000000 > 1714500000000 > 1714000000000.
		assertEquals("新通知", title(lv, 0));
		assertEquals("中间通知", title(lv, 1));
		assertEquals("旧通知", title(lv, 2));

		// Row 1 is message 13. Tapping it opens its MessageUrl in TcmWebViewActivity and marks it
		// read.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent web = shadowOf(news).getNextStartedActivity();
		assertEquals(TcmWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(Backend.server().url() + "/member/home/about?m=13", web.getStringExtra("webUrl"));
		ctl.pause().resume(); // back from the page: the read one goes after the unread ones
		shadowOf(news.getMainLooper()).idle();
		assertEquals("旧通知", title(lv, 1));
		assertEquals("中间通知", title(lv, 2));
		// The read row's red point is invisible.
		assertEquals(View.INVISIBLE, lv.getChildAt(2).findViewById(R.id.id_item_station_news_red_point).getVisibility());

		// A long press asks for confirmation. The right button cancels; the left deletes the top
		// row (message 12) from the list and the store.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_btn_right).performClick(); // cancel
		assertEquals(3, lv.getCount());
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_btn_left).performClick();
		assertEquals(2, lv.getCount());
		String userId = ConfigDataManager.newInstance(news).getUserId();
		List<StationMessage> stored = StationMessageManager.newInstance(news).getAllMessageByType("3", userId);
		assertEquals(2, stored.size());
		// Of the two messages left in the store, only 13 is read.
		for (StationMessage s : stored) {
			assertFalse("新通知".equals(s.getMessageTitle()));
			assertEquals("中间通知".equals(s.getMessageTitle()), s.isRead());
		}

		// the delete dialog shown and closed as any dialog
		CommonDialog dialog = new CommonDialog(news);
		Dialog shown = ShadowDialog.getLatestDialog();
		dialog.show();
		// The latest dialog is the same object before and after show. hide and dismiss each leave
		// it not showing.
		assertEquals(shown, ShadowDialog.getLatestDialog());
		dialog.hide();
		assertFalse(shown.isShowing());
		dialog.show();
		dialog.dismiss();
		assertFalse(shown.isShowing());
	}

	private static String title(ListView lv, int position) {
		return ((StationMessage) lv.getItemAtPosition(position)).getMessageTitle();
	}

	@Test
	public void tcmTabRoutesTheMemberPageLinks() throws Exception {
		MainActivity main = start().get();
		main.findViewById(R.id.id_main_tab_tcm).performClick();
		shadowOf(main.getMainLooper()).idle();
		WebView web = main.findViewById(R.id.id_webview);
		String member = Backend.server().url() + "/member";
		// The tcm tab's WebView loads the member site root.
		assertEquals(member, shadowOf(web).getLastLoadedUrl());
		List<String> links = new java.util.ArrayList<>();
		// Links come from the member home page fetched with the session cookie. &amp; is turned
		// back into & so the URLs match what the WebView passes.
		Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(site(member, null));
		while (m.find()) links.add(m.group(1).replace("&amp;", "&"));
		String talk = find(links, "GoTalkByMedicalId?id=7001"), chat = find(links, "/medical/chat?id=5001"),
				doctor = find(links, "doctorinfo?id=1002");

		// The GoTalkByMedicalId link is not overridden, so the WebView loads it and nothing
		// starts. The doctor info link goes to TcmWebViewActivity. The chat link is resolved with
		// the server first, so its ChatActivity start is awaited.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, talk));
		assertNull(next());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, doctor));
		Intent page = next();
		assertEquals(TcmWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(doctor, page.getStringExtra("webUrl"));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, chat));
		Intent[] started = new Intent[1];
		Backend.await("doctor's chat", () -> (started[0] = next()) != null);
		assertEquals(ChatActivity.class.getName(), started[0].getComponent().getClassName());
		assertEquals("doc_1001", started[0].getStringExtra(EaseConstant.EXTRA_USER_ID));
		// a chat link of a consultation the stand-in does not know
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, member + "/medical/chat?id=9999"));
		// An unknown consultation ends in a toast and no started activity.
		Backend.await("failure toast", () -> "获取医生信息失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(next());
	}

	private static String find(List<String> links, String part) {
		// Returns the first link containing part. On failure, all the links are listed to show
		// what the page held.
		for (String l : links) if (l.contains(part)) return l;
		throw new AssertionError("no link " + part + " in " + links);
	}
}
