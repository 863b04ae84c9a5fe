/*
 * Tests the login screen as a launch reaches it. LoadingActivity runs from a launcher intent, and
 * the intent it starts builds LoginActivity. A login tap makes the screen post its form to the
 * member site's login page in a WebView. The test takes that form from the PostingWebView shadow
 * and posts it to the server itself with http. It then extracts the LoginJsNotify argument from
 * the reply and calls LoginJsNotify directly, as the page's script would. The static helpers are
 * reused by other tests, and setUp points the app at the server and logs the shared IM client out.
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
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calvidor.tcm.member.bean.AccountInfo;
import com.calvidor.tcm.member.manager.AccountInfoManager;
import com.calvidor.tcm.member.manager.ConfigDataManager;
import com.calvidor.tcm.member.manager.TcmDaoManager;
import com.calvidor.tcm.member.manager.UrlManager;
import com.calvidor.tcm.member.manager.UserInformationManager;
import com.calvidor.tcm.member.mode.ChangeModeActivity;
import com.calvidor.tcm.member.util.DESCoderTools;
import com.calvidor.tcm.member.util.SharedPreferencesUtils;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/** The login page reached from the app's start: its checks, the web login, IM login, remembered accounts. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Seed member credentials the server accepts. MainPageTest logs in with the same values.
	 */
	static final String ACCOUNT = "13800138000", PASSWORD = "tcm12345";
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;

	@Before
	public void setUp() {
		server = Backend.pointAppAt(app);
		SharedPreferencesUtils.saveBoolean(app, "app_config", "useTag", true);
		// EMChatManager is a singleton shared across tests, so each test starts logged out of IM.
		EMChatManager.getInstance().logout();
	}

	@After
	public void tearDown() {
		TcmDaoManager.newInstance(app).close();
	}

	@Test
	public void mistakesAndScreenControls() throws Exception {
		LoginActivity login = start(startLoading());
		// An empty account is rejected first, then an empty password. Neither creates mWebView,
		// which stays null until a form is sent.
		click(login, R.id.id_login_button);
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
		text(login, R.id.id_login_account_edt, ACCOUNT);
		click(login, R.id.id_login_button);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		assertNull("nothing sent", ReflectionHelpers.getField(login, "mWebView"));

		text(login, R.id.id_login_password_edt, "wrong123");
		// The server answers the wrong password with an error that the screen toasts, and no
		// activity starts.
		login.LoginJsNotify(pageResult(loginTap(login)));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		EditText password = login.findViewById(R.id.id_login_password_edt);
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		// Each click of the show-password button toggles the transformation.
		click(login, R.id.id_login_btn_show_password);
		assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		click(login, R.id.id_login_btn_show_password);
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

		// The back key shows the quit confirmation instead of leaving.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(texts(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.quit_tips)));

		// Four logo taps start nothing. The fifth opens ChangeModeActivity.
		for (int i = 0; i < 4; i++) {
			click(login, R.id.id_login_Logo);
		}
		assertNull(shadowOf(app).getNextStartedActivity());
		click(login, R.id.id_login_Logo);
		assertEquals(ChangeModeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginOpensMainAndRemembersAccountAsChecked() throws Exception {
		// a tap before the push channel arrives re-initialises push and sends nothing
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, startLoading()).create().start().resume().get();
		// The activity is built without idling the looper, so the tap below happens before the
		// push channel id has arrived.
		text(login, R.id.id_login_account_edt, ACCOUNT);
		text(login, R.id.id_login_password_edt, PASSWORD);
		click(login, R.id.id_login_button);
		assertEquals("初始化推送资源失败，正在重新初始化，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertNull(ReflectionHelpers.getField(login, "mWebView"));
		// Idling now lets the re-initialised push deliver its channel id, so the next tap sends
		// the form.
		shadowOf(Looper.getMainLooper()).idle();

		String form = loginTap(login);
		// The form is account, password and clientinfo in that order. clientinfo is URL-encoded
		// JSON.
		assertTrue(form, form.startsWith("account=" + ACCOUNT + "&password=" + PASSWORD + "&clientinfo="));
		// The offset 11 is the length of "clientinfo=", so the substring starts at the encoded
		// JSON.
		String channel = JSON.parseObject(URLDecoder.decode(form.substring(form.indexOf("clientinfo=") + 11), "UTF-8")).getString("ChannelId");
		assertTrue(channel, channel.matches("\\d+"));
		login.LoginJsNotify(pageResult(form));
		assertEquals(MainActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
		// The server stored the ClientInfo sent in the form. The IM client is logged in, user
		// 10001 is saved and the account is remembered, since the box was left checked.
		assertTrue(server.member(ACCOUNT).getString("ClientInfo").contains(channel));
		assertTrue(EMChat.getInstance().isLoggedIn());
		assertEquals("10001", ConfigDataManager.newInstance(app).getUserId());
		assertEquals(ACCOUNT, UserInformationManager.newInstance(app).getUserInformationByUserId("10001").getMemberAccount());
		assertEquals(1, AccountInfoManager.newInstance(app).getAllAccountInfo().size());

		// next start: the remembered account fills the fields; logging in unchecked forgets it
		login = start(startLoading());
		assertEquals(ACCOUNT, fieldText(login, R.id.id_login_account_edt));
		assertEquals(PASSWORD, fieldText(login, R.id.id_login_password_edt));
		((CheckBox) login.findViewById(R.id.id_login_CheckBox)).setChecked(false);
		// With the box unchecked, the same login still opens the main page but removes the
		// remembered account.
		login.LoginJsNotify(pageResult(loginTap(login)));
		assertEquals(MainActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
		assertTrue(AccountInfoManager.newInstance(app).getAllAccountInfo().isEmpty());
	}

	@Test
	public void accountListNewestFirstSelectsAndDeletes() throws Exception {
		// A saved user id plus two accounts stored directly. The account with the larger
		// createTime (2000) fills the fields and heads the drop-down list.
		ConfigDataManager.newInstance(app).saveUserId("10001");
		remember("13900000001", "older123", 1000L);
		remember("13900000002", "newer123", 2000L);
		LoginActivity login = start(startLoading());
		assertEquals("13900000002", fieldText(login, R.id.id_login_account_edt));
		assertEquals("newer123", fieldText(login, R.id.id_login_password_edt));

		click(login, R.id.id_login_btn_show_account);
		ListView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.id_user_list);
		ListAdapter adapter = list.getAdapter();
		assertEquals("13900000002", ((AccountInfo) adapter.getItem(0)).getAccount());
		assertEquals("13900000001", ((AccountInfo) adapter.getItem(1)).getAccount());
		// Tapping the second row's text selects the older account and fills its password.
		adapter.getView(1, null, list).findViewById(R.id.id_item_list_config_text).performClick();
		assertEquals("older123", fieldText(login, R.id.id_login_password_edt));

		click(login, R.id.id_login_btn_show_account);
		list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.id_user_list);
		// Deleting the second row clears the account field and removes only that account from the
		// store.
		list.getAdapter().getView(1, null, list).findViewById(R.id.id_account_list_delete_btn).performClick();
		assertEquals("", fieldText(login, R.id.id_login_account_edt));
		List<AccountInfo> left = AccountInfoManager.newInstance(app).getAllAccountInfo();
		assertEquals(1, left.size());
		assertEquals("13900000002", left.get(0).getAccount());
	}

	@Test
	public void imConnectionLossTellsTheUser() {
		start(startLoading());
		// This disconnect code shows the dialog with quit_tips2.
		EMChatManager.getInstance().disconnect(-1014);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.quit_tips2)));

		// Code -1011 toasts only when no network is active. The toast count stays unchanged with
		// the default network, and after the active network is cleared the unavailable-network
		// toast appears.
		int toasts = ShadowToast.shownToastCount();
		EMChatManager.getInstance().disconnect(-1011);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("network up: no toast", toasts, ShadowToast.shownToastCount());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		EMChatManager.getInstance().disconnect(-1011);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("当前网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}

	// ---- shared with AccountTest ----

	/** Starts the app from its launcher activity; returns the intent of the page loading opens. */
	static Intent startLoading() {
		// A launcher intent, so LoadingActivity runs as on an app start. It starts LoginActivity
		// asynchronously, which awaitStarted polls for.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity loading = Robolectric.buildActivity(LoadingActivity.class, main).setup().get();
		Intent next = awaitStarted(loading);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	static <T extends Activity> T start(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T activity = Robolectric.buildActivity(cls, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static Intent awaitStarted(Activity from) {
		// The one-element array lets the lambda keep the intent it saw. getNextStartedActivity
		// consumes it, so it must be stored when it is first non-null.
		Intent[] next = new Intent[1];
		Backend.await("a screen started by " + from.getClass().getSimpleName(),
				() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Taps login and returns the form the page's WebView posted to the login page, whose URL holds no password. */
	static String loginTap(LoginActivity login) {
		click(login, R.id.id_login_button);
		// mWebView exists only when a form was sent. The form body is read from the PostingWebView
		// shadow, which records what was posted.
		WebView web = ReflectionHelpers.getField(login, "mWebView");
		assertNotNull("login page loaded", web);
		assertEquals(loginPage(), shadowOf(web).getLastLoadedUrl());
		return ((PostingWebView) Shadow.extract(web)).form;
	}

	static String loginPage() {
		// Built through UrlManager, so it follows the connection setting pointAppAt saved.
		return UrlManager.newInstance(RuntimeEnvironment.getApplication()).getTCMMemberUrl() + "/Home/Login";
	}

	/** Logs in through the page: what the member site's script passes to LoginJsNotify. */
	static void login(LoginActivity login, String account, String password) throws IOException {
		text(login, R.id.id_login_account_edt, account);
		text(login, R.id.id_login_password_edt, password);
		login.LoginJsNotify(pageResult(loginTap(login)));
	}

	static String pageResult(String form) throws IOException {
		// The reply's body contains a LoginJsNotify(...) call. The group captures its argument up
		// to the last ");" on that line. JSON.parse then turns that JSON string literal into the
		// plain string the screen expects.
		Matcher m = Pattern.compile("LoginJsNotify\\((.*)\\);").matcher(http(loginPage(), form, null));
		assertTrue(m.find());
		return (String) JSON.parse(m.group(1));
	}

	/** GET (form null) or form POST, with a bearer token when given; returns the body. */
	static String http(String url, String form, String token) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (token != null) {
			c.setRequestProperty("Authorization", "bearer " + token);
		}
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes("UTF-8"));
			}
		}
		// A status of 400 or more reads the error stream, so error pages come back as text instead
		// of throwing.
		try (Scanner s = new Scanner(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8")) {
			// The \A delimiter makes next() return the whole body. An empty body gives "".
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling after each click lets posted work finish before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void text(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	static String fieldText(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Every TextView text in the dialog, each followed by a newline, for contains checks.
	 */
	static String texts(Dialog dialog) {
		StringBuilder b = new StringBuilder();
		collect(dialog.getWindow().getDecorView(), b);
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		if (v instanceof TextView) {
			b.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	/** An account an earlier login remembered, stored as LoginActivity stores it. */
	private void remember(String account, String password, long time) throws Exception {
		AccountInfo info = new AccountInfo();
		// The password is encrypted with a fresh key kept on the same record. The screen needs
		// both to put the password back into its field.
		info.setKeyString(DESCoderTools.getKeyString());
		info.setPassword(DESCoderTools.encrypt(password.getBytes(), info.getKeyString()));
		info.setAccount(account);
		info.setUserId(account);
		info.setCreateTime(time);
		AccountInfoManager.newInstance(app).saveAccountInfo(info);
	}
}
