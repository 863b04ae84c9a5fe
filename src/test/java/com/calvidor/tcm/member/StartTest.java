/*
 * Robolectric tests of LoadingActivity's start, which saves the config the server returns and
 * opens the next page, and of the GuidePageActivity shown on first run. startApp builds
 * LoadingActivity and polls until it has started another activity, then returns that intent.
 * savedHospitalId reads the hospital id from the JSON saved under hospital_info. collect and texts
 * walk a view tree for visible views of a type, and the tests use them to count dialog buttons and
 * read dialog text.
 */
package com.calvidor.tcm.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calvidor.tcm.member.bean.HospitalInfo;
import com.calvidor.tcm.member.bean.UpgradeConfig;
import com.calvidor.tcm.member.bean.WebApiConfig;
import com.calvidor.tcm.member.manager.ConfigDataManager;
import com.calvidor.tcm.member.manager.TokenManager;
import com.calvidor.tcm.member.mode.ConfigConstants;
import com.calvidor.tcm.member.util.SharedPreferencesDocUtils;
import com.calvidor.tcm.member.util.SharedPreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** The start (server config, close dialog) and the first-run guide. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Starts LoadingActivity and returns the page it opens. */
	static Intent startApp() {
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		// The intent is stored as it is polled, because getNextStartedActivity removes it and a
		// second call would return null.
		Backend.await("the page after loading", () -> (next[0] = shadowOf(loading).getNextStartedActivity()) != null);
		return next[0];
	}

	private String savedHospitalId() {
		// Mode 0 is MODE_PRIVATE, the same file ConfigConstants names for the app's config.
		String json = app.getSharedPreferences(ConfigConstants.CONFIG_FILE_NAME, 0).getString("hospital_info", null);
		return JSON.parseObject(json, HospitalInfo.class).getHospitalId();
	}

	private static String page(Intent intent) {
		// Only the target class name is compared, not the extras.
		return intent.getComponent().getClassName();
	}

	@Test
	public void startSavesServerConfigAndOpensGuideOnFirstRun() {
		StandInServer s = Backend.pointAppAt(app);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		ImageView image = loading.findViewById(R.id.id_tcm_loading);
		final Intent[] next = new Intent[1];
		Backend.await("the next page", () -> (next[0] = shadowOf(loading).getNextStartedActivity()) != null);
		// On a first run, with no guide flag saved, loading leads to the guide.
		assertEquals(GuidePageActivity.class.getName(), page(next[0]));
		// The loading image is set asynchronously and may arrive after the next page has been
		// started.
		Backend.await("the loading image", () -> image.getDrawable() != null);
		ConfigDataManager config = ConfigDataManager.newInstance(app);
		WebApiConfig web = config.getWebApiConfig();
		// Every saved URL is the server url plus a fixed path, for example url() + /api for
		// TCMIMAPI. This shows the config from the server was stored.
		assertEquals(s.url() + "/member", web.getTCMMemberUrl());
		assertEquals(s.url() + "/api", web.getTCMIMAPI());
		// 20 is the hospital id this start saves.
		assertEquals("20", savedHospitalId());
		UpgradeConfig upgrade = config.getUpgradeConfig();
		assertEquals(s.url() + "/upgrade/services/rpcservice.ashx", upgrade.getUpdateUrl());
		assertEquals(s.url() + "/dir/services/rpcservice.ashx", upgrade.getDownloadUrl());
		assertEquals(s.url() + "/oauth/Issuer", TokenManager.getValue(app, TokenManager.URL));
		assertNull("no hospital toast outside test mode", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storedHospitalIdIsAskedOnlyInTestMode() {
		Backend.pointAppAt(app);
		ConfigDataManager config = ConfigDataManager.newInstance(app);
		// The stored id 51 is ignored outside test mode: the start overwrites hospital_info with
		// 20 and shows no toast.
		config.saveHospitalId("51");
		startApp();
		assertEquals("20", savedHospitalId());
		assertNull(ShadowToast.getTextOfLatestToast());

		// Setting test_mod makes the start show the stored id in a toast and use it instead of the
		// server's.
		SharedPreferencesDocUtils.put(app, "test_mod", true);
		startApp();
		assertEquals("医院ID：51", ShadowToast.getTextOfLatestToast());
		Backend.await("the asked hospital saved", () -> "51".equals(savedHospitalId())); // the stored upgrade config may open the next page first
	}

	@Test
	public void noServerConfigFallsBackToStoredOneElseOnlyQuitting() throws Exception {
		int closedPort;
		// Closing the socket right away leaves a free port with nothing listening on it.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// CONFIG_KEY sends the config request to that closed port, so the fetch fails.
		app.getSharedPreferences(ConfigConstants.CONFIG_FILE_NAME, Context.MODE_PRIVATE).edit()
				.putString(ConfigConstants.CONFIG_KEY, "http://127.0.0.1:" + closedPort).commit();
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Backend.await("the close dialog", () -> ShadowDialog.getLatestDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// A non-cancelable dialog cannot be dismissed with back, so its button is the only way on.
		assertFalse(shadowOf(dialog).isCancelable());
		List<View> buttons = new ArrayList<>();
		collect(dialog.getWindow().getDecorView(), Button.class, buttons);
		assertEquals("the only way out", 1, buttons.size());
		assertTrue(texts(dialog.getWindow().getDecorView()).contains(app.getString(R.string.quit_tips1)));
		// A failed start opens no page.
		assertNull(shadowOf(loading).getNextStartedActivity());
		// The single button marks this process killed.
		buttons.get(0).performClick();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// a complete stored config lets the start go on while the server is silent
		UpgradeConfig stored = new UpgradeConfig();
		stored.setUpdateUrl(Backend.server().url() + "/upgrade/services/rpcservice.ashx");
		stored.setDownloadUrl(Backend.server().url() + "/dir/services/rpcservice.ashx");
		// Only the upgrade config is stored here, and CONFIG_KEY still points at the closed port.
		// So this start goes on with the stored values alone.
		ConfigDataManager.newInstance(app).saveUpgradeConfig(stored);
		assertEquals(GuidePageActivity.class.getName(), page(startApp()));
	}

	@Test
	public void guidePagesSwipeWithDotsAndLastPageOpensLogin() {
		GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
		ViewPager pager = guide.findViewById(R.id.id_guide_vp);
		int[] dots = {R.id.id_guide_point1, R.id.id_guide_point2, R.id.id_guide_point3, R.id.id_guide_point4};
		assertEquals(4, pager.getAdapter().getCount());
		for (int page = 0; page < 4; page++) {
			pager.setCurrentItem(page);
			// Idling lets the page-change handling redraw the dots before they are read.
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < 4; i++) {
				int dot = shadowOf(((ImageView) guide.findViewById(dots[i])).getBackground()).getCreatedFromResId();
				// On each page only the dot with the same index comes from red_point. For example,
				// on page 2 dots 0, 1 and 3 come from white_point.
				assertEquals("page " + page + " dot " + i, i == page ? R.drawable.red_point : R.drawable.white_point, dot);
			}
		}
		for (int image : new int[] {R.drawable.guid_01, R.drawable.guid_02, R.drawable.guid_03, R.drawable.guid_04}) {
			Backend.await("guide image " + image, () -> !MemoryCacheUtils.findCacheKeysForImageUri("drawable://" + image,
					ImageLoader.getInstance().getMemoryCache()).isEmpty());
		}
		List<View> buttons = new ArrayList<>();
		// collect skips views that are not VISIBLE, so the pages not shown add nothing. A Button
		// counts because it is a TextView.
		collect(pager, TextView.class, buttons);
		assertEquals("only the last page has the button", 1, buttons.size());
		buttons.get(0).performClick();
		// The button saves useTag in app_config, which is what later starts check.
		assertTrue(SharedPreferencesUtils.getBoolean(app, "app_config", "useTag"));
		assertEquals(LoginActivity.class.getName(), page(shadowOf(guide).getNextStartedActivity()));
		assertTrue(guide.isFinishing());

		// The guide needs no server, but a later start does to get past loading. With useTag
		// saved, that start opens login directly.
		Backend.pointAppAt(app);
		assertEquals("later starts skip the guide", LoginActivity.class.getName(), page(startApp()));
	}

	/** Visible views of a type (and its subclasses) under root. */
	static void collect(View view, Class<?> type, List<View> into) {
		// A view that is not VISIBLE ends the walk for its whole subtree, so children of an
		// INVISIBLE or GONE parent are never added.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// isInstance matches subclasses too, so asking for TextView also collects Buttons.
		if (type.isInstance(view)) {
			into.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, into);
			}
		}
	}

	/**
	 * Returns the texts of every visible TextView under root in depth-first order, Button labels
	 * included.
	 */
	static List<String> texts(View root) {
		List<View> views = new ArrayList<>();
		collect(root, TextView.class, views);
		List<String> texts = new ArrayList<>();
		for (View v : views) {
			texts.add(((TextView) v).getText().toString());
		}
		return texts;
	}
}
