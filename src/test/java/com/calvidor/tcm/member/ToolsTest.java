/*
 * Robolectric tests for the basic information screen and the custom picker. They also cover the
 * crash handler writing the day's log, the location and doctor calls against a server reached
 * through Backend, and distance ordering and display of places. The rest cover the calendar
 * arithmetic, beans kept in SharedPreferences, and station message ordering. The screen tests
 * drive views by ID and read dialogs through ShadowDialog and toasts through ShadowToast. The
 * network tests poll with Backend.await, because answers arrive through callbacks on other
 * threads. The database is closed after every test, as in StorageTest.
 */
package com.calvidor.tcm.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.calvidor.tcm.member.adapter.PoiMessageAdapter;
import com.calvidor.tcm.member.bean.DoctorInformation;
import com.calvidor.tcm.member.bean.GeneralMessage;
import com.calvidor.tcm.member.bean.StationMessage;
import com.calvidor.tcm.member.log.CrashHandler;
import com.calvidor.tcm.member.log.LogConstants;
import com.calvidor.tcm.member.log.LogFile;
import com.calvidor.tcm.member.log.LogMessageUtils;
import com.calvidor.tcm.member.manager.TcmDaoManager;
import com.calvidor.tcm.member.manager.TokenManager;
import com.calvidor.tcm.member.manager.UrlManager;
import com.calvidor.tcm.member.net.ObtainDoctorInformation;
import com.calvidor.tcm.member.net.PostLocationInformation;
import com.calvidor.tcm.member.util.CalendarUtils;
import com.calvidor.tcm.member.util.InvalidNumberException;
import com.calvidor.tcm.member.util.SharedPreferencesUtils;
import com.calvidor.tcm.member.util.SortPoiInfo;
import com.calvidor.tcm.member.util.SortStationMsg;
import com.calvidor.tcm.member.view.CustomDateAndTimePicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The basic information screen, the crash log, and the public calls that have no screen. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void closeDb() {
		TcmDaoManager.newInstance(app).close();
	}

	@Test
	public void basicInformationShowsItsValuesAndPicksSexAndBirthDate() {
		// setup() drives the activity through create, start and resume, so its rows are filled
		// before they are read.
		Activity a = Robolectric.buildActivity(TheBasicInformationActivity.class,
				new Intent(app, TheBasicInformationActivity.class)).setup().get();
		// rows and values are parallel arrays. Each row holds a view with the shared edit-text ID,
		// so text() searches inside the row.
		int[] rows = {R.id.id_item1, R.id.id_item10, R.id.id_item2, R.id.id_item3, R.id.id_item6, R.id.id_item7};
		String[] values = {"小白菜", "小二哥", "452782465164816441", "13000000000", "member@mail.example", "北京"};
		for (int i = 0; i < rows.length; i++) {
			assertEquals(values[i], text(a.findViewById(rows[i]), R.id.id_item_the_information_menu_edittext));
		}
		// The birth date row starts with today's date in yyyy-MM-dd form.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
				text(a.findViewById(R.id.id_item5), R.id.id_item_the_information_menu_text2));
		// The e-mail row combines the text class with the e-mail-address variation.
		assertEquals("the e-mail field takes text", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
				((TextView) a.findViewById(R.id.id_item6).findViewById(R.id.id_item_the_information_menu_edittext)).getInputType());

		a.findViewById(R.id.id_item_the_basic_imformation_sex_linerlayout).performClick();
		Dialog sex = ShadowDialog.getLatestDialog();
		// Choosing a sex closes the dialog and writes the choice into the sex row.
		sex.findViewById(R.id.id_sex_woman).performClick();
		assertFalse(sex.isShowing());
		assertEquals("女", text(a.findViewById(R.id.id_item4), R.id.id_item_the_information_menu_text2));

		String[] typed = {"1985", "7", "9", ""};
		// Pass 0 enters 1985, 7 and 9 and saves. Pass 1 clears the year, sets month and day to
		// "1", and saves. That save is refused with a toast, so the row still reads 1985-7-9 after
		// both passes.
		for (int pass = 0; pass < 2; pass++) {
			a.findViewById(R.id.id_layout_birth_date).performClick();
			Dialog picker = ShadowDialog.getLatestDialog();
			int[] items = {R.id.id_datepicker_item_1, R.id.id_datepicker_item_2, R.id.id_datepicker_item_3};
			for (int i = 0; i < 3; i++) {
				((TextView) picker.findViewById(items[i]).findViewById(R.id.id_date_item_text))
						.setText(pass == 0 ? typed[i] : i == 0 ? typed[3] : "1");
			}
			if (pass == 1) { // with the year cleared the month still steps
				picker.findViewById(items[1]).findViewById(R.id.id_date_item_img_down).performClick();
				// Stepping the month down from 1 wraps it to 12, even with no year entered.
				assertEquals("12", text(picker.findViewById(items[1]), R.id.id_date_item_text));
			}
			picker.findViewById(R.id.id_dialog_save).performClick();
			assertFalse(picker.isShowing());
			// The saved date is joined with dashes and has no zero padding, so July 9 shows as
			// 7-9.
			assertEquals("1985-7-9", text(a.findViewById(R.id.id_item5), R.id.id_item_the_information_menu_text2));
		}
		// The toast comes from the refused save in pass 1.
		assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void timeStylePickerStepsThroughHoursMinutesAndSecondsFromZero() {
		CustomDateAndTimePicker picker = new CustomDateAndTimePicker(app);
		picker.initPickerView(app, CustomDateAndTimePicker.TIME);
		// In TIME mode the picker holds a single inflated child layout.
		assertEquals(1, picker.getChildCount());
		View hour = picker.findViewById(R.id.id_datepicker_item_1), minute = picker.findViewById(R.id.id_datepicker_item_2),
				second = picker.findViewById(R.id.id_datepicker_item_3);
		((TextView) hour.findViewById(R.id.id_date_item_text)).setText("23");
		((TextView) minute.findViewById(R.id.id_date_item_text)).setText("0");
		((TextView) second.findViewById(R.id.id_date_item_text)).setText("45");
		// The three fields are joined with colons and are not padded, so a zero minute shows as
		// "0".
		assertEquals("23:0:45", picker.getPickerString());
		((TextView) minute.findViewById(R.id.id_date_item_text)).setText("2");
		assertEquals("23:2:45", picker.getPickerString());
		hour.findViewById(R.id.id_date_item_img_up).performClick();
		// Stepping the hour up from 23 wraps it to 0.
		assertEquals("0:2:45", picker.getPickerString());
		hour.findViewById(R.id.id_date_item_img_down).performClick();
		for (int i = 0; i < 3; i++) {
			minute.findViewById(R.id.id_date_item_img_down).performClick();
		}
		second.findViewById(R.id.id_date_item_img_up).performClick();
		// Hour down from 0 wraps to 23. Minute down three times goes 2, 1, 0, 59. Second up goes
		// 45 to 46.
		assertEquals("23:59:46", picker.getPickerString());
	}

	@Test
	public void uncaughtExceptionOnAnyThreadIsWrittenToTheDaysLogWithOneHeaderBeforeExit() throws Exception {
		// Shows that the app's start has installed CrashHandler as the JVM-wide default handler.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		if (dayLog() != null) {
			// Deleting today's log first means the header count and the sizes below start from an
			// empty file.
			assertTrue(dayLog().delete());
		}
		List<Long> logSizeAtExit = new ArrayList<>();
		SecurityManager before = System.getSecurityManager();
		// Grants every permission but refuses exit. At each exit it records the log's length and
		// throws, so the test JVM keeps running and the size reached by each crash is captured.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				logSizeAtExit.add(dayLog().length());
				throw new SecurityException("the test keeps the JVM");
			}
		});
		try {
			for (String what : new String[] {"first failure", "second failure"}) {
				// The exception is uncaught on its own thread, so the default handler runs there;
				// join waits up to ten seconds for it.
				Thread t = new Thread(() -> {
					throw new IllegalStateException(what);
				});
				t.start();
				t.join(10000);
			}
		} finally {
			// Restores the previous security manager even if a thread fails to finish.
			System.setSecurityManager(before);
		}
		byte[] bytes = Files.readAllBytes(dayLog().toPath());
		String text = new String(bytes, StandardCharsets.UTF_8);
		// each failure is in the file when the app exits
		assertTrue(logSizeAtExit.get(0) > text.indexOf("first failure") && logSizeAtExit.get(0) < text.indexOf("second failure"));
		// At the second exit, the file already has its final length.
		assertEquals(bytes.length, (long) logSizeAtExit.get(1));
		String header = LogMessageUtils.getDeviceInformation(app);
		// The device header is written once only: its first and last positions are the same.
		assertEquals(text.indexOf(header), text.lastIndexOf(header));
		assertTrue(text.indexOf(header) >= 0 && text.indexOf(header) < text.indexOf("IllegalStateException: first failure"));
	}

	@Test
	public void locationPostAndConsultationDoctorAnswerFromTheStandIn() {
		// the app's start against the stand-in saves the configuration and the token URL
		Backend.pointAppAt(app);
		Robolectric.buildActivity(LoadingActivity.class).setup();
		// Polls until the start has saved a token, since the location and doctor calls follow it.
		Backend.await("the token", () -> TokenManager.getValue(app, "token") != null);
		String api = UrlManager.newInstance(app).getTCMIMAPI();
		// The entries stay null until each callback answers, so the wait can tell "not yet
		// answered" from a false answer.
		Boolean[] posted = new Boolean[2];
		new PostLocationInformation(app).startPost(api, "10001", "广州市", 23.1291, 113.2644, r -> posted[0] = r);
		new PostLocationInformation(app).startPost(api, "99999", "广州市", 23.1291, 113.2644, r -> posted[1] = r);
		Backend.await("both location answers", () -> posted[0] != null && posted[1] != null);
		assertTrue(posted[0]);
		// Member 10001 is known to the server and gets true; 99999 gets false.
		assertFalse(posted[1]);
		JSONObject address = Backend.server().member("13800138000").getJSONArray("Addresses").getJSONObject(0);
		// The server records the posted coordinate as "latitude,longitude".
		assertEquals("23.1291,113.2644", address.getString("PostionCoordinate"));

		DoctorInformation[] doctors = new DoctorInformation[1];
		boolean[] answered = new boolean[3];
		new ObtainDoctorInformation(app).obtain(api, "5003", d -> {
			doctors[0] = d;
			answered[0] = true;
		});
		// An unknown consultation ID calls back with a null doctor.
		new ObtainDoctorInformation(app).obtain(api, "5999", d -> answered[1] = d == null);
		// an error page that is no JSON
		new ObtainDoctorInformation(app).obtain(Backend.server().url() + "/member", "5003", d -> answered[2] = d == null);
		Backend.await("the doctor answers", () -> answered[0] && answered[1] && answered[2]);
		assertEquals("刘本草", doctors[0].getDoctorName());
		assertEquals("doc_1003", doctors[0].getHxId());
	}

	@Test
	public void placesAreOrderedAndShownByTheirDistanceFromTheLocation() {
		BDLocation here = new BDLocation();
		here.setLatitude(39.9087);
		here.setLongitude(116.3975);
		here.setLocationDescribe("天安门广场");
		here.setAddrStr("北京市东城区");
		// the first place stands for the location itself; the nearest comes last
		List<PoiInfo> places = Arrays.asList(place("here", 39.9087, 116.3975), place("far", 31.2304, 121.4737),
				place("mid", 39.9526, 116.3975), place("near", 39.9132, 116.3975));
		// Ascending distance gives here (0 m), near, mid, far.
		List<PoiInfo> sorted = new SortPoiInfo(here).sortedFromSmallToBig(places);
		assertEquals(Arrays.asList(places.get(0), places.get(3), places.get(2), places.get(1)), sorted);
		List<PoiInfo> farFirst = new ArrayList<>(sorted);
		Collections.reverse(farFirst);
		// The descending order is the exact reverse of the ascending one.
		assertEquals(farFirst, new SortPoiInfo(here).sortedFromBigToSmall(places));

		PoiMessageAdapter adapter = new PoiMessageAdapter(app, sorted, here);
		FrameLayout parent = new FrameLayout(app);
		View first = adapter.getView(0, null, parent);
		assertEquals("(当前位置)天安门广场", text(first, R.id.id_item_station_news_title));
		// The first place, at distance 0, shows the location description with a current-location
		// prefix, and a distance of 0 m.
		assertEquals("距离0米", text(first, R.id.id_item_station_news_distance));
		View near = adapter.getView(1, null, parent);
		assertEquals("near", text(near, R.id.id_item_station_news_title));
		// metres against the law of cosines on a 6371 km sphere; from 1000 m whole kilometres (Beijing-Shanghai)
		assertEquals(sphereDistance(39.9087, 116.3975, 39.9132, 116.3975),
				Integer.parseInt(text(near, R.id.id_item_station_news_distance).replaceAll("[^0-9]", "")), 3);
		// Beyond 1000 m the distance is shown in kilometres, truncated by the int cast.
		assertEquals("距离" + (int) (sphereDistance(39.9087, 116.3975, 31.2304, 121.4737) / 1000) + "千米",
				text(adapter.getView(3, null, parent), R.id.id_item_station_news_distance));
	}

	@Test
	public void calendarDaysAndWeekdaysMatchTheGregorianCalendar() throws Exception {
		Calendar c = Calendar.getInstance();
		// Steps seven years at a time from 1900 to 2100. This hits the non-leap century 1900 but
		// not 2000, which is checked on its own below.
		for (int year = 1900; year <= 2100; year += 7) {
			for (int month = 1; month <= 12; month++) {
				// clear() resets every field, so set() builds exactly the first day of the month
				// with no time left over.
				c.clear();
				c.set(year, month - 1, 1);
				assertEquals(c.getActualMaximum(Calendar.DAY_OF_MONTH), CalendarUtils.getMonthDays(year, month));
				// Maps Calendar's Sunday=1…Saturday=7 to Monday=1…Sunday=7. Sunday gives (1+5)%7+1
				// = 7, Monday gives (2+5)%7+1 = 1.
				int monday1 = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
				assertEquals(year + "-" + month, monday1, CalendarUtils.getWeek(year, month));
			}
			// After the month loop, c is in December of that year, so this is the year's length:
			// 365 or 366.
			assertEquals(c.getActualMaximum(Calendar.DAY_OF_YEAR), CalendarUtils.getYearDays(year));
		}
		assertEquals(29, CalendarUtils.getMonthDays(2000, 2));
		// Converting 2015-12 to a month count and back returns month 12.
		assertEquals(12, CalendarUtils.getYearAndMonthNumber(CalendarUtils.getTheDateMonths(2015, 12))[1]);
		// Months outside 1 to 12, and years before 1900, throw InvalidNumberException.
		assertThrows(InvalidNumberException.class, () -> CalendarUtils.getWeek(2020, 13));
		assertThrows(InvalidNumberException.class, () -> CalendarUtils.getWeek(2020, 0));
		assertThrows(InvalidNumberException.class, () -> CalendarUtils.getWeek(1899, 1));
	}

	@Test
	public void beansStationOrderAndPreferencesDoWhatTheySay() throws Exception {
		SharedPreferencesUtils.saveBean(app, "bean_file", StorageTest.general("10001", true));
		GeneralMessage back = SharedPreferencesUtils.getBean(app, "bean_file", GeneralMessage.class);
		assertEquals("10001", back.getUserId());
		assertTrue(back.isRead());
		// an unset property is no longer stored, and the properties after it still are
		SharedPreferencesUtils.saveBean(app, "bean_file", StorageTest.general(null, false));
		back = SharedPreferencesUtils.getBean(app, "bean_file", GeneralMessage.class);
		assertEquals("", back.getUserId());
		assertFalse(back.isRead());

		// newest first by time (the "/Date(...)/" form and plain milliseconds, 40 days apart), then unread first
		long day = 24L * 3600 * 1000;
		StationMessage a = station(1, "/Date(1400000000000+0800)/", true);
		StationMessage b = station(2, String.valueOf(1400000000000L + 40 * day), false);
		StationMessage c = station(3, "/Date(" + (1400000000000L + 80 * day) + "+0800)/", true);
		StationMessage d = station(4, String.valueOf(1400000000000L - 40 * day), false);
		List<StationMessage> list = new ArrayList<>(Arrays.asList(a, b, c, d));
		// Reverse natural order puts the newest first across both time formats: c (+80 days), b
		// (+40), a (base), d (−40).
		Collections.sort(list, Collections.reverseOrder());
		assertEquals(Arrays.asList(c, b, a, d), list);
		// sortMsg moves the unread b and d ahead of the read c and a, keeping newest first within
		// each group.
		assertEquals(Arrays.asList(b, d, c, a), SortStationMsg.newInstance().sortMsg(list));
	}

	/** The log file of the day, as LogFile names it, or null. */
	private File dayLog() {
		// LOG_FILE_NAME is a format pattern filled with today's yyyy-MM-dd date.
		String name = String.format(LogConstants.LOG_FILE_NAME, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		for (File f : LogFile.getLogFileInstance(app).getLogFiles()) {
			if (f.getName().equals(name)) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Reads the text of the view with that ID inside v.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static PoiInfo place(String name, double lat, double lng) {
		PoiInfo p = new PoiInfo();
		p.name = name;
		// The address is the name plus a suffix, so each place has a distinct address.
		p.address = name + "路";
		p.location = new LatLng(lat, lng);
		return p;
	}

	private static double sphereDistance(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lng2 - lng1);
		// Law of cosines on a sphere of radius 6371000 m, giving metres.
		return 6371000 * Math.acos(Math.sin(p1) * Math.sin(p2) + Math.cos(p1) * Math.cos(p2) * Math.cos(dl));
	}

	/**
	 * Only ID, create time and read flag are set, which are all the fields the ordering tests use.
	 */
	private static StationMessage station(int id, String time, boolean read) {
		StationMessage m = new StationMessage();
		m.setMessageId(id);
		m.setCreateTime(time);
		m.setRead(read);
		return m;
	}
}
