/*
 * Robolectric tests that drive the login screen into the mode-switch screen and the hospital list,
 * then check what each choice writes to shared preferences and whether the process is marked
 * killed. The tests read preferences through config() and prefs(), using the same Application the
 * activities write to. Dialog buttons are found by their visible text with find and clickText.
 * clickText idles the main looper so that work posted by a click has run before the next
 * assertion. Backend.await is used wherever a result arrives asynchronously, and closeDb closes
 * the TcmDaoManager database after every test.
 */
package com.calvidor.tcm.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calvidor.tcm.member.bean.HospitalInfo;
import com.calvidor.tcm.member.manager.HuanXinHelper;
import com.calvidor.tcm.member.manager.TcmDaoManager;
import com.calvidor.tcm.member.mode.ChangeModeActivity;
import com.calvidor.tcm.member.mode.ConfigConstants;
import com.calvidor.tcm.member.mode.ConfigListActivity;
import com.calvidor.tcm.member.util.MemberTools;
import com.easemob.chat.EMChat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;

/** Mode switch (ChangeModeActivity) and hospital list (ConfigListActivity) as the login page reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ModeTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void closeDb() {
		// Runs after every test, pass or fail, so a database opened by one test's activities does
		// not stay open into the next.
		TcmDaoManager.newInstance(app).close();
	}

	@Test
	public void logoFiveTapsOpenModeScreenWhoseItemsSaveTheModeAndQuit() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Four taps must start nothing. The null check below pins the threshold, so only the fifth
		// tap opens the mode screen.
		for (int i = 0; i < 4; i++) {
			login.findViewById(R.id.id_login_Logo).performClick();
		}
		assertEquals(null, shadowOf(login).getNextStartedActivity());
		login.findViewById(R.id.id_login_Logo).performClick();
		// getNextStartedActivity removes the intent it returns, so it is kept here and reused to
		// build every ChangeModeActivity below.
		Intent modeIntent = shadowOf(login).getNextStartedActivity();
		assertEquals(ChangeModeActivity.class.getName(), modeIntent.getComponent().getClassName());

		// "no" closes the screen and keeps the app running with no mode saved
		Activity mode = Robolectric.buildActivity(ChangeModeActivity.class, modeIntent).setup().get();
		mode.findViewById(R.id.id_Mode_1).performClick();
		// clickText idles the looper, so the dialog handler's finish has already happened when
		// isFinishing is checked.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消");
		assertTrue(mode.isFinishing());
		// An empty default stands for "nothing saved", because all three saved modes below are
		// non-empty strings.
		assertEquals("", config().getString("mode", ""));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		// These are parallel arrays: index i pairs a screen item, the mode string it saves and the
		// word its confirm dialog names. For example, i = 1 pairs id_Mode_2 with "official" and
		// 正式.
		int[] items = {R.id.id_Mode_1, R.id.id_Mode_2, R.id.id_Mode_3};
		String[] modes = {"tryout", "official", "test"};
		String[] tips = {"验证", "正式", "测试"};
		for (int i = 0; i < 3; i++) {
			// The hospital id is set to 20 before every pick, so the check for 51 proves that this
			// pick wrote it, not an earlier pass.
			config().edit().putString(ConfigConstants.HOSPITAL_ID, "20").commit();
			// A new activity is built for each pick because confirming finishes the previous one.
			mode = Robolectric.buildActivity(ChangeModeActivity.class, modeIntent).setup().get();
			mode.findViewById(items[i]).performClick();
			View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
			assertNotNull(find(dialog, "你是否要切换到" + tips[i] + "环境？"));
			clickText(dialog, "确定");
			assertEquals(modes[i], config().getString("mode", null));
			assertEquals("51", config().getString(ConfigConstants.HOSPITAL_ID, null));
			// The default is the opposite of the expected value, so a missing key fails. For
			// example, i = 0 expects false with a default of true, and only the third item saves
			// true.
			assertEquals(i == 2, prefs("share_data").getBoolean("test_mod", !(i == 2)));
			assertEquals(modes[i], prefs("share_data").getString("test_mod_my", null));
			// Confirming both finishes the screen and records this process as killed. Clearing
			// that record lets the next pass check its own kill.
			assertTrue(mode.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
			ShadowProcess.clearKilledProcesses();
		}
		assertTrue(login.isFinishing());

		// the next start: the test server and test IM key, unless the connection setting points elsewhere
		assertEquals(ConfigConstants.TEST_SERVER_URL, MemberTools.getConnectionUrl(app));
		// With the test mode saved, init is expected to register the test IM key, which is read
		// back by reflection from EMChat's private appkey field.
		HuanXinHelper.newInstance(app).init(false);
		Field key = EMChat.class.getDeclaredField("appkey");
		key.setAccessible(true);
		assertEquals("your_org#test_app", key.get(EMChat.getInstance()));
		// Once pointAppAt has changed the connection setting, getConnectionUrl returns that
		// server's url instead of the test server URL.
		assertEquals(Backend.pointAppAt(app).url(), MemberTools.getConnectionUrl(app));
	}

	@Test
	public void password111WithAModeOpensTheHospitalListWhosePickIsSaved() {
		// The mode is saved before LoginActivity is built, because the password 111 leads to the
		// hospital list only when a mode is present.
		Backend.pointAppAt(app);
		config().edit().putString("mode", "test").commit();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.id_login_password_edt)).setText("111");
		login.findViewById(R.id.id_login_button).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(ConfigListActivity.class.getName(), next.getComponent().getClassName());

		Activity list = Robolectric.buildActivity(ConfigListActivity.class, next).setup().get();
		ListView lv = list.findViewById(R.id.id_config_list);
		// The list stays hidden until the hospital list arrives, so its turning VISIBLE marks that
		// loading is done.
		Backend.await("the hospital list", () -> lv.getVisibility() == View.VISIBLE);
		assertEquals(2, lv.getAdapter().getCount());
		// Row 1 is the second of the two hospitals. Clicking it at position 1 must save id 51 both
		// as HOSPITAL_ID and inside the hospital_info JSON.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("中医馆（分院）", ((TextView) row).getText().toString());
		lv.performItemClick(row, 1, 1);
		assertEquals("51", config().getString(ConfigConstants.HOSPITAL_ID, null));
		assertEquals("51", JSON.parseObject(config().getString("hospital_info", null),
				HospitalInfo.class).getHospitalId());
		// A pick closes the list and also the login screen that opened it.
		assertTrue(list.isFinishing() && login.isFinishing());
	}

	@Test
	public void hospitalListFailureToastsAndCloses() throws Exception {
		int port;
		// Port 0 lets the OS choose a free port. Closing the socket at once leaves that port with
		// nothing listening, so the list request fails.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// CONFIG_KEY points the list request at the closed port. The activity is then built
		// without any intent.
		config().edit().putString(ConfigConstants.CONFIG_KEY, "http://127.0.0.1:" + port).commit();
		Activity list = Robolectric.buildActivity(ConfigListActivity.class).setup().get();
		Backend.await("the list to fail", list::isFinishing);
		assertEquals("获取列表失败，请重试", ShadowToast.getTextOfLatestToast());
		// A failed load never shows the list.
		assertEquals(View.GONE, list.findViewById(R.id.id_config_list).getVisibility());
	}

	private SharedPreferences config() {
		return prefs(ConfigConstants.CONFIG_FILE_NAME);
	}

	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * This is a depth-first search that returns the first TextView whose text equals text exactly,
	 * or null if there is none. isShown also needs every ancestor to be visible, so hidden views
	 * with the same label are skipped.
	 */
	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	static void clickText(View root, String text) {
		View v = find(root, text);
		// An absent label fails with the label in the message rather than a NullPointerException
		// on the click.
		assertNotNull("no \"" + text + "\" shown", v);
		v.performClick();
		// Idling runs the handlers posted by the click, such as a dismiss or a finish, before the
		// caller's assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
