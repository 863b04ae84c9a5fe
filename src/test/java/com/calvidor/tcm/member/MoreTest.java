/*
 * Robolectric tests for the mine tab of MainActivity and the screens reached from it, each
 * starting from a logged-in app through MainPageTest.start. Robolectric records the activities a
 * click starts rather than launching them. So the helpers click a view, read the started intent
 * and build the target activity from that same intent. Pages shown in TcmWebViewActivity are
 * checked through their webUrl extra against the member site URL. Tests that change account data
 * on the server, such as the nickname or the password, set it back in a finally block so later
 * tests find the same account.
 */
package com.calvidor.tcm.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calvidor.tcm.member.manager.ConfigDataManager;
import com.calvidor.tcm.member.manager.TcmDaoManager;
import com.calvidor.tcm.member.manager.UrlManager;
import com.calvidor.tcm.member.manager.UserInformationManager;
import com.calvidor.tcm.member.net.ResetPassword;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The mine tab and what it opens after a real start: its pages, More, change password and feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	/**
	 * This is the base of the member site, and every web page asserted below is this base plus a
	 * fixed path.
	 */
	private final String member = Backend.server().url() + "/member";

	@After
	public void closeDb() {
		TcmDaoManager.newInstance(RuntimeEnvironment.getApplication()).close();
	}

	private static String page(Intent intent) {
		// Fails unless the intent targets TcmWebViewActivity, then returns the URL the page was
		// asked to show.
		assertEquals(TcmWebViewActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("webUrl");
	}

	private static MainActivity mineTab(MainActivity main) {
		main.findViewById(R.id.id_main_tab_me).performClick();
		// Idling after the tab click lets the work it posted run before the tab's views are looked
		// up.
		shadowOf(main.getMainLooper()).idle();
		return main;
	}

	/** logged in, the mine tab's More opens More */
	private static MoreActivity more() throws Exception {
		MainActivity main = mineTab(MainPageTest.start().get());
		// Item 3 of the mine tab is the entry point to More.
		main.findViewById(R.id.id_fragment_mine_item_3).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MoreActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
	}

	private static <T extends Activity> T open(Activity from, int item, Class<T> cls) {
		from.findViewById(item).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Building the target from the started intent delivers that intent's extras to the new
		// activity, as more() does for MoreActivity.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling after the click makes the toasts and finishes posted by click handlers visible to
		// the next assertion.
		shadowOf(a.getMainLooper()).idle();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	@Test
	public void mineTabShowsTheMemberAndOpensItsPages() throws Exception {
		ActivityController<MainActivity> ctl = MainPageTest.start();
		MainActivity main = mineTab(ctl.get());
		TextView nick = main.findViewById(R.id.id_fragment_mine_nickName);
		// This is the nickname of the logged-in account as loaded at start.
		assertEquals("小李", nick.getText().toString());
		main.findViewById(R.id.id_fragment_mine_item_1).performClick();
		// Each mine item opens a fixed path under the member site, for example item 1 opens
		// /myinfo/MyInfo/PrescriptionInfo.
		assertEquals(member + "/myinfo/MyInfo/PrescriptionInfo", page(shadowOf(main).getNextStartedActivity()));
		main.findViewById(R.id.id_fragment_mine_item_2).performClick();
		assertEquals(member + "/myinfo/MyInfo/HeathIndex", page(shadowOf(main).getNextStartedActivity()));

		// the member taps the nickname rather than the avatar: the personal info page opens all the same
		nick.performClick();
		String personal = page(shadowOf(main).getNextStartedActivity());
		assertEquals(member + "/MyInfo/MyInfo/PersonalInfo", personal);
		try {
			MainPageTest.site(personal, "NickName=%E8%80%81%E6%9D%8E"); // saves 老李 on the page
			// The pause and resume cycle is what the test relies on to make the screen load
			// account info again. The new nickname then arrives asynchronously.
			ctl.pause().resume();
			Backend.await("account info", () -> "老李".equals(nick.getText().toString()));
			// The changed nickname must also reach the local user store, looked up by the saved
			// user id.
			String userId = ConfigDataManager.newInstance(main).getUserId();
			assertEquals("老李", UserInformationManager.newInstance(main).getUserInformationByUserId(userId).getNickName());
		} finally {
			// This runs even when an assertion above fails, so the server-side nickname is set
			// back for the tests that follow.
			MainPageTest.site(personal, "NickName=%E5%B0%8F%E6%9D%8E");
		}
	}

	@Test
	public void moreShowsTheVersionAndOpensAgreementAndAbout() throws Exception {
		MoreActivity more = more();
		View update = more.findViewById(R.id.id_more_item_3);
		// The update row shows the installed versionName with a leading v, so 1.2 appears as v1.2.
		assertEquals("v" + more.getPackageManager().getPackageInfo(more.getPackageName(), 0).versionName,
				((TextView) update.findViewById(R.id.id_more_content)).getText().toString());
		more.findViewById(R.id.id_more_item_4).performClick();
		assertEquals(member + "/home/agreement", page(shadowOf(more).getNextStartedActivity()));
		more.findViewById(R.id.id_more_item_5).performClick();
		assertEquals(member + "/home/about", page(shadowOf(more).getNextStartedActivity()));
		more.findViewById(R.id.id_title_back).performClick();
		// The title's back arrow finishes More.
		assertTrue(more.isFinishing());
	}

	@Test
	public void changePasswordChecksItsRulesThenTheOldPassword() throws Exception {
		ResetPasswordActivity reset = open(more(), R.id.id_more_item_1, ResetPasswordActivity.class);
		int sure = R.id.id_resetpassword_tv_sure;
		// Each row holds the old password, the new one, its repeat and the expected toast. The
		// rules fire in order: empty old, empty new, mismatch, then length and letter. "abcdef"
		// fails on length because six characters is not more than 6, and "12345678" fails because
		// it has no letter.
		String[][] cases = {{"", "", "", "请先输入原始密码"}, {"tcm12345", "", "herb2024x", "请先输入新密码"},
				{"tcm12345", "herb2024x", "herb2024y", "你输入的密码前后不一致，请重新输入"},
				{"tcm12345", "abcdef", "abcdef", "你输入的密码长度必须大于6位并且包含有字母"},
				{"tcm12345", "12345678", "12345678", "你输入的密码长度必须大于6位并且包含有字母"}};
		for (String[] c : cases) {
			type(reset, R.id.id_resetpassword_edt_old, c[0]);
			type(reset, R.id.id_resetpassword_edt_new1, c[1]);
			type(reset, R.id.id_resetpassword_edt_new2, c[2]);
			// Resetting makes a case that raised no toast read null rather than the previous
			// case's text.
			ShadowToast.reset();
			click(reset, sure);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// The app's own API base plus the change path is used in finally to change the password
		// back.
		String api = UrlManager.newInstance(reset).getTCMIMAPI() + "/user/Patient/ModfiyPwd";
		try {
			// a wrong old password: the stand-in refuses, the screen stays
			type(reset, R.id.id_resetpassword_edt_old, "tcm00000");
			type(reset, R.id.id_resetpassword_edt_new1, "herb2024x");
			type(reset, R.id.id_resetpassword_edt_new2, "herb2024x");
			click(reset, sure);
			Backend.await("refusal", () -> "修改密码失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(reset.isFinishing());
			// The server record still holds the old password after the refusal.
			assertEquals("tcm12345", Backend.server().member("13800138000").getString("Password"));
			type(reset, R.id.id_resetpassword_edt_old, "tcm12345");
			type(reset, R.id.id_resetpassword_edt_new1, "herb2024x");
			type(reset, R.id.id_resetpassword_edt_new2, "herb2024x");
			click(reset, sure);
			// Only a successful change finishes the screen.
			Backend.await("password changed", reset::isFinishing);
			assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
			assertEquals("herb2024x", Backend.server().member("13800138000").getString("Password"));
			// an answer without the codes and an error page that is no JSON are failures
			Integer[] codes = new Integer[2];
			// Each callback fills its own slot. A slot still null means that request has not
			// answered yet, which is what the wait below polls.
			new ResetPassword(reset).sendData(Backend.server().url() + "/oauth/Issuer", "13800138000", "a", "b", (code, msg) -> codes[0] = code);
			new ResetPassword(reset).sendData(Backend.server().url() + "/nowhere", "13800138000", "a", "b", (code, msg) -> codes[1] = code);
			Backend.await("both failures", () -> codes[0] != null && codes[1] != null);
			assertEquals(-1, (int) codes[0]);
			assertEquals(-1, (int) codes[1]);
		} finally {
			boolean[] done = {false};
			// This changes herb2024x back to tcm12345 whatever happened above. The callback sets
			// done on success and failure alike, so the wait always ends.
			new ResetPassword(reset).sendData(api, "13800138000", "herb2024x", "tcm12345", (code, msg) -> done[0] = true);
			Backend.await("password restored", () -> done[0]);
		}
	}

	@Test
	public void feedbackRefusesEmptyTextAndSendsAComplaint() throws Exception {
		FeedbackActivity fb = open(more(), R.id.id_more_item_2, FeedbackActivity.class);
		click(fb, R.id.btn_sendSuggest);
		// This is the message when the suggestion text is empty.
		assertEquals("发送的建议不能为空！", ShadowToast.getTextOfLatestToast());
		// Choosing complaint changes the wording of the empty-text message.
		click(fb, R.id.rb_complaint);
		Thread.sleep(510); // the screen ignores a send within half a second of the last one
		click(fb, R.id.btn_sendSuggest);
		assertEquals("发送的投诉不能为空！", ShadowToast.getTextOfLatestToast());
		// Counting first lets the check find the new entry at index before, whatever earlier tests
		// stored.
		int before = Backend.server().feedback().size();
		type(fb, R.id.et_suggestMessage, "候诊时间太长");
		// Without the same half-second gap, this send would be ignored.
		Thread.sleep(510);
		click(fb, R.id.btn_sendSuggest);
		Backend.await("feedback sent", fb::isFinishing);
		assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
		List<JSONObject> stored = Backend.server().feedback();
		assertEquals(before + 1, stored.size());
		JSONObject f = stored.get(before);
		// The stored entry carries the logged-in user's id and account, Type 1 for the chosen
		// complaint, and the typed text.
		assertEquals("10001", f.getString("UserId"));
		assertEquals("13800138000", f.getString("Account"));
		assertEquals(1, f.getIntValue("Type"));
		assertEquals("候诊时间太长", f.getString("Content"));
	}
}
