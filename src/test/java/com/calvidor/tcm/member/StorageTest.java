/*
 * Exercises the app's SQLite-backed managers under Robolectric. Each test gets managers through
 * newInstance on the shared Application, writes beans built by the small factory helpers at the
 * bottom, and reads them back through per-user queries. The checks show that one user's rows never
 * appear in another user's query. The database held by TcmDaoManager is closed after every test.
 * It is also closed once in the middle of a test, to show that the managers reopen it and the rows
 * are still there.
 */
package com.calvidor.tcm.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.calvidor.tcm.member.bean.AccountInfo;
import com.calvidor.tcm.member.bean.DoctorMessage;
import com.calvidor.tcm.member.bean.GeneralMessage;
import com.calvidor.tcm.member.bean.StationMessage;
import com.calvidor.tcm.member.bean.UserInformation;
import com.calvidor.tcm.member.manager.AccountInfoManager;
import com.calvidor.tcm.member.manager.DoctorMessageManager;
import com.calvidor.tcm.member.manager.GeneralMessageManager;
import com.calvidor.tcm.member.manager.StationMessageManager;
import com.calvidor.tcm.member.manager.TcmDaoManager;
import com.calvidor.tcm.member.manager.UserInformationManager;
import com.calvidor.tcm.member.util.DESCoderTools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The app's database managers on SQLite. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	/**
	 * Every manager in a test is built from this one Application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void closeDb() {
		// Releases the database handle so the next test's managers have to open it again.
		TcmDaoManager.newInstance(app).close();
	}

	@Test
	public void accountsUsersAndConsultationsAreKeptPerUser() throws Exception {
		AccountInfoManager accounts = AccountInfoManager.newInstance(app);
		accounts.saveAccountInfo(account("13800138000", "u1"));
		accounts.saveAccountInfo(account("13900139000", "u2"));
		// Deleting by user ID removes only that user's account, so one of the two accounts is
		// left.
		accounts.deleteAccountInfo("u1");
		List<AccountInfo> left = accounts.getAllAccountInfo();
		assertEquals(1, left.size());
		assertEquals("13900139000", left.get(0).getAccount());
		// The password is stored as Base64 text of the DES output under a key made for that
		// account. Decoding with Base64.DEFAULT and decrypting with the stored key must give back
		// "pw-" plus the account.
		assertEquals("pw-13900139000", new String(DESCoderTools.decrypt(Base64.decode(left.get(0).getPassword(),
				Base64.DEFAULT), left.get(0).getKeyString())));

		UserInformationManager users = UserInformationManager.newInstance(app);
		users.saveUserInformation(user("u1", "旧名"));
		users.saveUserInformation(user("u1", "新名"));
		users.saveUserInformation(user("u2", "别人"));
		// Saving the same user ID twice replaces the row, so three saves over two IDs leave 2
		// rows, and the later nickname wins.
		assertEquals(3 - 1, users.getAllUserInformationData().size());
		assertEquals("新名", users.getUserInformationByUserId("u1").getNickName());
		// An unknown user ID gives null rather than an exception.
		assertNull(users.getUserInformationByUserId("u3"));

		DoctorMessageManager doctors = DoctorMessageManager.newInstance(app);
		doctors.saveAllDoctorMessage(Arrays.asList(consult("u1", "doc_1", "c1"), consult("u1", "doc_1", "c2"),
				consult("u1", "doc_2", "c3"), consult("u2", "doc_1", "c4"), consult("u1", null, "c5")));
		// one row per doctor of a user (the newer consultation replaces the older), none without a doctor
		assertEquals(2, doctors.getAllDoctorMessageData(app, "u1").size());
		// c1 and c2 share user and doctor, and c2 is later in the list, so c2 is the row kept.
		assertEquals("c2", doctors.getDoctorMessage("doc_1", "u1").getConsultId());
		// The replaced consultation can no longer be found by its own ID.
		assertNull(doctors.getDoctorMessageByConsultId("c1", "u1"));
		// The same doctor under another user is a separate row, so u2's c4 survives u1's saves.
		assertEquals("doc_1", doctors.getDoctorMessageByConsultId("c4", "u2").getHX_UserName());
		doctors.deleteAllDoctorMessageByUserId("u1");
		assertTrue(doctors.getAllDoctorMessageData(app, "u1").isEmpty());

		// the data outlives closing the database; the managers open it again
		TcmDaoManager.newInstance(app).close();
		// u1's rows are gone but u2's c4 remains, read through a manager obtained before the
		// close.
		assertEquals(1, doctors.getAllDoctorMessageData(app, "u2").size());
		assertEquals(1, AccountInfoManager.newInstance(app).getAllAccountInfo().size());
	}

	@Test
	public void stationAndGeneralMessagesAreQueriedByUserTypeAndReadState() throws Exception {
		StationMessageManager station = StationMessageManager.newInstance(app);
		StationMessage first = station("u1", "3", 1);
		station.saveStationMessage(first);
		station.saveStationMessage(station("u1", "3", 2));
		station.saveStationMessage(station("u1", "4", 3));
		station.saveStationMessage(station("u2", "3", 4));
		// Type "3" for u1 matches two messages; the type "4" message and u2's message are left
		// out.
		assertEquals(2, station.getAllMessageByType("3", "u1").size());
		List<StationMessage> unread = station.getAllMessageByTypeAndReadState("3", "u1", false);
		// Both create times equal the message IDs, so the unread list comes back as messages 1
		// then 2.
		assertEquals(Arrays.asList(1, 2), Arrays.asList(unread.get(0).getMessageId(), unread.get(1).getMessageId()));
		// Marks only message 1 as read, which the next two queries confirm.
		station.updateMassege(unread.subList(0, 1));
		assertEquals(2, station.getAllMessageByTypeAndReadState("3", "u1", false).get(0).getMessageId());
		assertEquals(1, station.getAllMessageByTypeAndReadState("3", "u1", true).get(0).getMessageId());
		// Deletes exactly the rows the query returned, leaving u2's type "3" message.
		station.deleteMessage(station.getAllMessageByType("3", "u1"));
		assertTrue(station.getAllMessageByType("3", "u1").isEmpty());
		assertEquals(1, station.getAllMessageByType("3", "u2").size());

		GeneralMessageManager general = GeneralMessageManager.newInstance(app);
		general.saveAllMessageData(Arrays.asList(general("u1", false), general("u1", true), general("u2", false)));
		assertEquals(2, general.getAllMessageData("u1").size());
		List<GeneralMessage> unreadGeneral = general.getMessageData("u1", false);
		assertEquals(1, unreadGeneral.size());
		// The read flag is changed on the returned bean, and updateMessageData is what persists
		// it.
		unreadGeneral.get(0).setRead(true);
		general.updateMessageData(unreadGeneral.get(0));
		assertTrue(general.getMessageData("u1", false).isEmpty());
		assertEquals(2, general.getMessageData("u1", true).size());
	}

	/** A remembered account as LoginActivity.saveAccountInformation stores it. */
	private static AccountInfo account(String account, String userId) throws Exception {
		AccountInfo info = new AccountInfo();
		// A fresh key string for each account, so the two saved accounts are encrypted under
		// different keys.
		String keyString = DESCoderTools.getKeyString();
		info.setKeyString(keyString);
		info.setPassword(DESCoderTools.encrypt(("pw-" + account).getBytes(), keyString));
		info.setAccount(account);
		info.setUserId(userId);
		info.setCreateTime(System.currentTimeMillis());
		return info;
	}

	private static UserInformation user(String userId, String nickName) {
		// Only the user ID and nickname matter to the assertions; the other positional values are
		// filler.
		return new UserInformation(0, userId, "acc-" + userId, "name", nickName, "", "男", "", "", "", "im_" + userId, "");
	}

	private static DoctorMessage consult(String userId, String hxName, String consultId) {
		DoctorMessage m = new DoctorMessage();
		m.setUserID(userId);
		m.setHX_UserName(hxName);
		m.setConsultId(consultId);
		return m;
	}

	private static StationMessage station(String userId, String type, int msgId) {
		StationMessage m = new StationMessage();
		m.setUserId(userId);
		m.setMessageType(type);
		m.setMessageId(msgId);
		// The create time is the message ID as text, so creation order and ID order are the same.
		m.setCreateTime(String.valueOf(msgId));
		return m;
	}

	/**
	 * Package-private so ToolsTest can reuse it for the preferences bean.
	 */
	static GeneralMessage general(String userId, boolean read) {
		GeneralMessage m = new GeneralMessage();
		m.setUserId(userId);
		m.setRead(read);
		return m;
	}
}
