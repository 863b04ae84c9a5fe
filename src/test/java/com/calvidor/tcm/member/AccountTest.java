/*
 * Runs account flows through the real screens against the server that Backend.pointAppAt starts
 * and wires into the app: registration up to the first login, password reset, the access token's
 * issue, renewal and rejection, and the token timer. Screens start from the loading intent via
 * LoginTest's helpers. server.sentCode and server.member read what the server recorded. Tests wait
 * with Backend.await or step the main looper themselves.
 */
package com.calvidor.tcm.member;

import static com.calvidor.tcm.member.LoginTest.awaitStarted;
import static com.calvidor.tcm.member.LoginTest.click;
import static com.calvidor.tcm.member.LoginTest.fieldText;
import static com.calvidor.tcm.member.LoginTest.http;
import static com.calvidor.tcm.member.LoginTest.start;
import static com.calvidor.tcm.member.LoginTest.startLoading;
import static com.calvidor.tcm.member.LoginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calvidor.tcm.member.manager.TcmDaoManager;
import com.calvidor.tcm.member.manager.TokenManager;
import com.calvidor.tcm.member.net.ObtainVerificationCode;
import com.calvidor.tcm.member.net.RegisterTCM;
import com.calvidor.tcm.member.util.SharedPreferencesUtils;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import standin.StandInServer;

/** Register, forget password and the token, each from the app's start against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;
	/** a mobile number no other test uses */
	private final String mobile = "139" + (10000000 + new Random().nextInt(90000000));

	@Before
	public void setUp() {
		server = Backend.pointAppAt(app);
		SharedPreferencesUtils.saveBoolean(app, "app_config", "useTag", true);
		EMChatManager.getInstance().logout();
	}

	@After
	public void tearDown() {
		TcmDaoManager.newInstance(app).close();
	}

	@Test
	public void registerHandsAccountToLoginWhichRegistersIm() throws Exception {
		LoginActivity login = start(startLoading());
		click(login, R.id.id_login_register);
		ShadowActivity.IntentForResult forResult = shadowOf(login).getNextStartedActivityForResult();
		// Register was started for a result; that request is kept for handing the result back
		// later. This call also takes the same intent off the plain started queue, so that queue's
		// next entry is whatever login starts afterwards.
		shadowOf(login).getNextStartedActivity();
		RegisterActivity reg = start(forResult.intent);
		TextView codeButton = reg.findViewById(R.id.id_register_verification_code);

		// Each of these is refused before any request: a number starting with 12, registering
		// without a code, and asking for a code with the agreement unchecked.
		text(reg, R.id.id_register_phone, "12345678901");
		click(reg, R.id.id_register_verification_code);
		assertEquals("请输入合法的手机号", ShadowToast.getTextOfLatestToast());
		click(reg, R.id.id_register_btn);
		assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
		text(reg, R.id.id_register_phone, mobile);
		((CheckBox) reg.findViewById(R.id.id_rigester_checkBox)).setChecked(false);
		click(reg, R.id.id_register_verification_code);
		assertEquals("请先同意服务协议", ShadowToast.getTextOfLatestToast());
		((CheckBox) reg.findViewById(R.id.id_rigester_checkBox)).setChecked(true);

		// the countdown runs until the stand-in's code arrives
		reg.findViewById(R.id.id_register_verification_code).performClick();
		Set<String> shown = new HashSet<>();
		long end = System.currentTimeMillis() + 10000;
		// Runs main-looper tasks one at a time and sleeps while the looper is idle, so the
		// background request can answer. It records every button text until the initial label
		// returns after at least one step. The 10-second deadline fails the test if the code never
		// arrives.
		while (!"获取验证码".equals(codeButton.getText().toString()) || shown.isEmpty()) {
			assertTrue("code arrives", System.currentTimeMillis() < end);
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(20);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			shown.add(codeButton.getText().toString());
		}
		assertTrue(shown.toString(), shown.contains("60s发送中.."));

		// the code reaches the phone only; the server checks the one typed
		text(reg, R.id.id_rigester_password_edt, "abc");
		// A 3-letter password is refused locally first. With a valid password the server then
		// refuses this wrong code, and only after that is the code the server sent typed in.
		text(reg, R.id.id_rigester_verification_edt, "000000x");
		click(reg, R.id.id_register_btn);
		assertEquals("你输入的密码长度必须大于6位并且包含有字母", ShadowToast.getTextOfLatestToast());
		text(reg, R.id.id_rigester_password_edt, "abc12345");
		click(reg, R.id.id_register_btn);
		Backend.await("the server refuses a wrong code", () -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
		text(reg, R.id.id_rigester_verification_edt, server.sentCode(mobile));
		click(reg, R.id.id_register_btn);
		Backend.await("registered", reg::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals("abc12345", server.member(mobile).getString("Password"));
		// a page that is no JSON answering the registration is a failure
		Boolean[] registered = new Boolean[1];
		// Registration aimed at the agreement page, which does not answer with JSON, must report
		// ok = false through the callback.
		new RegisterTCM(app).register(server.url() + "/member/Home/Agreement", mobile, "abc12345", "000000", (ok, data) -> registered[0] = ok);
		Backend.await("the page's answer", () -> registered[0] != null);
		assertFalse(registered[0]);

		// Hands register's result back to login as the framework would, and the returned account
		// and password must fill the login fields.
		shadowOf(login).receiveResult(forResult.intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertEquals(mobile, fieldText(login, R.id.id_login_account_edt));
		assertEquals("abc12345", fieldText(login, R.id.id_login_password_edt));
		// a new account has no IM id: the login registers it, then logs in to IM
		login.LoginJsNotify(LoginTest.pageResult(LoginTest.loginTap(login)));
		assertEquals(MainActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
		// The IM id is "pat_" plus the UserId, e.g. UserId 42 gives "pat_42".
		assertEquals("pat_" + server.member(mobile).getString("UserId"), server.member(mobile).getString("ImId"));
		assertTrue(EMChat.getInstance().isLoggedIn());
	}

	@Test
	public void forgetPasswordSetsNewOneThatLogsIn() throws Exception {
		// The account is made directly over HTTP: a client-credentials token, an SMS to the
		// number, then registration with that code and the old password.
		String token = JSON.parseObject(http(server.url() + "/oauth/Issuer", "grant_type=client_credentials", null)).getString("access_token");
		String api = server.url() + "/api";
		http(api + "/user/Sms/Send", "Mobile=" + mobile, token);
		http(api + "/user/Patient/Register", "Account=" + mobile + "&Password=old12345&Verification=" + server.sentCode(mobile), token);

		LoginActivity login = start(startLoading());
		click(login, R.id.id_login_forget_password);
		ForgetPasswordActivity forget = start(shadowOf(login).getNextStartedActivity());
		text(forget, R.id.id_forget_edt_phone, mobile);
		text(forget, R.id.id_forget_edt_password_new, "new12345");
		click(forget, R.id.id_forget_finish_btn);
		assertEquals("请先获取验证码！", ShadowToast.getTextOfLatestToast());
		int toasts = ShadowToast.shownToastCount();
		// The code button is tapped twice, once by performClick and once through click. The sleep
		// and idle let a second answer arrive, and exactly one new toast shows that only one SMS
		// was requested.
		forget.findViewById(R.id.id_forget_tv_get_code).performClick();
		click(forget, R.id.id_forget_tv_get_code);
		Backend.await("code", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("one SMS for taps during the countdown", toasts + 1, ShadowToast.shownToastCount());
		String sent = server.sentCode(mobile);
		// The sent code with a 1 appended is wrong, so the server refuses it and the screen stays
		// open.
		text(forget, R.id.id_forget_edt_verification_code, sent + "1");
		click(forget, R.id.id_forget_finish_btn);
		Backend.await("the server refuses a wrong code", () -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(forget.isFinishing());
		text(forget, R.id.id_forget_edt_verification_code, sent);
		click(forget, R.id.id_forget_finish_btn);
		Backend.await("password reset", forget::isFinishing);
		assertEquals("密码已重置，请用新密码登录", ShadowToast.getTextOfLatestToast());

		LoginTest.login(login, mobile, "new12345");
		assertEquals(MainActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
	}

	@Test
	public void tokenIssuedRenewedRefetchedWhenExpiredAndRefusedWhenRevoked() throws Exception {
		Intent next = startLoading();
		assertEquals(server.url() + "/oauth/Issuer", TokenManager.getValue(app, TokenManager.URL));
		Backend.await("token", () -> token() != null);
		String first = token();
		LoginActivity login = start(next);
		// Opening login must replace the first token with a different one.
		Backend.await("token renewed by the login page", () -> !first.equals(token()));

		// an expired token is fetched again before the request, which the stand-in accepts
		String renewed = token();
		// A save time 31 minutes (1,860,000 ms) back makes the stored token count as expired. The
		// next request fetches a new token first and still succeeds, and success returns the
		// mobile number as the first value.
		app.getSharedPreferences("sp_token", Context.MODE_PRIVATE).edit()
				.putString("save_time", String.valueOf(System.currentTimeMillis() - 31 * 60 * 1000L)).commit();
		String[] answer = requestCode(login);
		assertEquals(mobile, answer[0]);
		assertNotEquals(renewed, token());

		// a token the issuer no longer knows: refused and reported as a failure
		server.revokeTokens();
		// After revocation the old token is refused: the first value is empty and the message
		// contains 未授权.
		answer = requestCode(login);
		assertEquals("", answer[0]);
		assertTrue(answer[1], answer[1].contains("未授权"));
	}

	@Test
	public void tokenTimerStartsAgainOnOneManagerAndStopsFromTheNext() throws Exception {
		startLoading();
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		TokenManager manager = TokenManager.newInstance(app);
		// initToken is called twice on one manager. New threads named "Timer-", the default name
		// of java.util.Timer threads, are taken as the timers it started.
		manager.initToken();
		manager.initToken();
		Set<Thread> timers = new HashSet<>(Thread.getAllStackTraces().keySet());
		timers.removeAll(before);
		timers.removeIf(t -> !t.getName().startsWith("Timer-"));
		assertFalse(timers.isEmpty());
		// stop goes through a second newInstance call, and every timer thread found above must
		// end, so both calls reach the same timers.
		TokenManager.newInstance(app).stop();
		Backend.await("the timer's end", () -> timers.stream().noneMatch(Thread::isAlive));
	}

	private String token() {
		return TokenManager.getValue(app, "token");
	}

	/**
	 * Requests an SMS code and waits until the callback has set the first value; both values are
	 * returned exactly as the callback gave them.
	 */
	private String[] requestCode(Context context) {
		String[] answer = new String[2];
		new ObtainVerificationCode(context).getCode(server.url() + "/api/user/Sms/Send", mobile, (code, msg) -> {
			answer[0] = code;
			answer[1] = msg;
		});
		Backend.await("code answer", () -> answer[0] != null);
		return answer;
	}
}
