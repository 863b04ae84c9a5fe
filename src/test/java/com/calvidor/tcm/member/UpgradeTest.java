/*
 * Tests the upgrade flow against a StandInServer that each test starts and points the app's config
 * at. A test offers an APK of seeded random bytes, starts LoadingActivity, and waits for it to
 * open UpgradeDialog once the offer is saved. It then clicks buttons by their text and waits for
 * the resulting toast. The dialog intent and the loading activity are kept in fields so later
 * steps can rebuild the dialog or hand results back. The tests cover a verified install, cancel,
 * refused, corrupt and cut downloads, equal versions, and the library's version and packet
 * arithmetic.
 */
package com.calvidor.tcm.member;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvidor.mhub.virtual.upgrade.utils.UpdateUtils;
import com.calvidor.tcm.member.manager.UpdateDataManager;
import com.calvidor.tcm.member.mode.ConfigConstants;
import com.calvidor.tcm.member.util.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import standin.StandInServer;

/** The upgrade offered at the start, from More, and the upgrade library's rules. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

	/**
	 * The toast shown by every failed download.
	 */
	private static final String ERROR = "下载错误，请重新下载";
	private final Application app = RuntimeEnvironment.getApplication();
	/** Offers stay with a server, so each test has its own and other tests' starts see none. */
	private StandInServer server;
	/**
	 * Kept so later steps can read what it started and hand it the dialog's result.
	 */
	private Activity loading;
	/**
	 * The intent that opened the dialog, reused to build a fresh dialog without restarting the
	 * app.
	 */
	private Intent dialogIntent;

	@Before
	public void ownBackend() {
		server = StandInServer.start();
		// commit() writes the server URL synchronously, so it is in place before any activity
		// reads the config.
		app.getSharedPreferences(ConfigConstants.CONFIG_FILE_NAME, Context.MODE_PRIVATE).edit()
				.putString(ConfigConstants.CONFIG_KEY, server.url()).commit();
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	private File offer(String version, int size) throws Exception {
		File file = File.createTempFile("update", ".apk");
		file.deleteOnExit();
		byte[] bytes = new byte[size];
		// Seeding with the size makes the same size give the same bytes.
		new Random(size).nextBytes(bytes);
		Files.write(file.toPath(), bytes);
		// Registers the file as the offer for "tcm" at this version.
		server.upgrade().offer("tcm", version, file);
		return file;
	}

	/** Starts the app and returns the page it opens. */
	private Intent startApp() {
		loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		// The lambda stores each polled intent, so the first non-null one is returned.
		Backend.await("the page after loading", () -> (next[0] = shadowOf(loading).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the app, which must ask for the upgrade, and shows the dialog once the offer is saved. */
	private UpgradeDialog startToDialog(String version) {
		dialogIntent = startApp();
		assertEquals(UpgradeDialog.class.getName(), dialogIntent.getComponent().getClassName());
		// The dialog reads the saved offer, so it is built only once that version is stored.
		Backend.await("the saved offer", () -> version.equals(UpdateDataManager.getUpdateData(app).getVersion()));
		UpgradeDialog dialog = Robolectric.buildActivity(UpgradeDialog.class, dialogIntent).setup().get();
		assertTrue(StartTest.texts(dialog.getWindow().getDecorView()).contains("检测到新版本，是否立马更新"));
		return dialog;
	}

	private static void click(Activity activity, String text) {
		List<View> views = new ArrayList<>();
		StartTest.collect(activity.getWindow().getDecorView(), TextView.class, views);
		for (View v : views) {
			if (text.equals(((TextView) v).getText().toString())) {
				v.performClick();
				// Idles the main looper so work posted by the click runs before the caller checks
				// anything.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no " + text + " on " + activity);
	}

	private static void awaitToast(String text) {
		Backend.await(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void newerVersionDownloadsOverTcpVerifiesAndInstalls() throws Exception {
		// 613,234 bytes spans three packets of at most 306,000 bytes.
		File offered = offer("1.0.1", 2 * 306000 + 1234);
		UpgradeDialog dialog = startToDialog("1.0.1");
		click(dialog, "立即下载");
		awaitToast("下载完成");
		// When done, the title shows the download label with 100%.
		assertEquals(app.getString(R.string.download) + "100%",
				((TextView) dialog.findViewById(R.id.id_download_dialog_title)).getText().toString());
		assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.id_downloadupdate_dialog_progressBar)).getProgress());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent opens an APK whose bytes equal the offered file, so the download
		// arrived whole.
		assertArrayEquals(Files.readAllBytes(offered.toPath()), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void cancelClosesDialogAndLoginFollows() throws Exception {
		// With useTag set in app_config, a cancelled upgrade leads the loading screen on to
		// LoginActivity.
		SharedPreferencesUtils.saveBoolean(app, "app_config", "useTag", true);
		offer("1.0.1", 1000);
		UpgradeDialog dialog = startToDialog("1.0.1");
		click(dialog, "取消");
		assertTrue(dialog.isFinishing());
		// Robolectric does not deliver activity results by itself, so the cancel is handed to the
		// loading activity by hand.
		shadowOf(loading).receiveResult(dialogIntent, Activity.RESULT_CANCELED, null);
		assertEquals(LoginActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refusedOrCorruptDownloadEndsWithError() throws Exception {
		File offered = offer("1.0.1", 5000);
		// The server refuses the next download.
		server.upgrade().failNextDownload(5);
		UpgradeDialog dialog = startToDialog("1.0.1");
		click(dialog, "立即下载");
		awaitToast(ERROR);
		assertTrue(dialog.isFinishing());

		// the file server now sends other bytes than the offer's MD5 describes
		ShadowToast.reset();
		byte[] other = new byte[5000];
		new Random(1).nextBytes(other);
		// The file is rewritten with other bytes while the offer keeps its MD5, so the check after
		// download fails.
		Files.write(offered.toPath(), other);
		UpgradeDialog again = Robolectric.buildActivity(UpgradeDialog.class, dialogIntent).setup().get();
		click(again, "立即下载");
		awaitToast(ERROR);
		// The failed download's file is removed, and no install is started.
		assertFalse(new File(UpdateDataManager.getUpdateData(app).getFilePath()).exists());
		assertNull("nothing installed", shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void cutDownloadEndsWithErrorAndKeepsWhatArrived() throws Exception {
		offer("1.0.1", 2 * 306000 + 1234);
		// The first pass cuts the download without a reset, the second with one. Only the first
		// pass starts the app.
		for (boolean reset : new boolean[] {false, true}) {
			server.upgrade().cutNextDownload(reset);
			UpgradeDialog dialog = dialogIntent == null ? startToDialog("1.0.1")
					: Robolectric.buildActivity(UpgradeDialog.class, dialogIntent).setup().get();
			ShadowToast.reset();
			click(dialog, "立即下载");
			awaitToast(ERROR);
			// The partial ".dat" file stays after a cut download.
			assertTrue(new File(UpdateDataManager.getUpdateData(app).getFilePath() + ".dat").exists());
		}
	}

	@Test
	public void equalVersionAsksNothingAndMoreOffersOnlyANewerSavedVersion() throws Exception {
		offer("1.0.0", 1000);
		// An offer equal to the installed version asks nothing, and the start goes on to the guide
		// page.
		assertEquals(GuidePageActivity.class.getName(), startApp().getComponent().getClassName());
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.id_more_item_3).performClick();
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(more).getNextStartedActivity());

		offer("1.0.1", 1000);
		((LoadingActivity) loading).startUpgrade();
		Backend.await("a second check on the same start asks", () -> {
			Intent next = shadowOf(loading).getNextStartedActivity();
			return next != null && UpgradeDialog.class.getName().equals(next.getComponent().getClassName());
		});
		startToDialog("1.0.1");
		// More compares against the saved offer, so once 1.0.1 is stored it opens the dialog.
		more.findViewById(R.id.id_more_item_3).performClick();
		assertEquals(UpgradeDialog.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void versionsCompareByNumberAndPacketsCountTheirHeaders() {
		// Segments compare as numbers, so 10 beats 9. Missing segments count as zero, so 1.0
		// equals 1.0.0.
		assertTrue(UpdateUtils.compareVersion("1.10", "1.9") > 0);
		assertTrue(UpdateUtils.compareVersion("1.9", "1.10") < 0);
		assertEquals(0, UpdateUtils.compareVersion("1.0", "1.0.0"));
		assertTrue(UpdateUtils.compareVersion("1.0.0.1", "1.0") > 0);
		assertTrue(UpdateUtils.compareVersion("2", "1.99.99") > 0);
		assertTrue(UpdateUtils.compareVersion2("1.10", "1.9.9") > 0);
		// one 22-byte header per started packet of at most 306000 bytes
		assertEquals(612000 + 2 * 22, UpdateUtils.getTmplSize(612000));
		assertEquals(612001 + 3 * 22, UpdateUtils.getTmplSize(612001));
	}
}
