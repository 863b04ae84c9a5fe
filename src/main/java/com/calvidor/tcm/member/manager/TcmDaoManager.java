/*
 * Hands out ORMLite DAOs for five entity classes from one shared, lazily built database helper.
 * Every getter stores the passed Context, builds the helper on first use from the last stored
 * Context, asks it for the DAO of that class, and returns null if that lookup throws SQLException.
 * close() shuts the helper, drops it and tells the five per-entity managers to forget their cached
 * DAOs. The next getter call then builds a new helper, and the managers fetch fresh DAOs from it.
 */
package com.calvidor.tcm.member.manager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.calvidor.tcm.member.bean.AccountInfo;
import com.calvidor.tcm.member.bean.DoctorMessage;
import com.calvidor.tcm.member.bean.GeneralMessage;
import com.calvidor.tcm.member.bean.StationMessage;
import com.calvidor.tcm.member.bean.UserInformation;
import com.calvidor.tcm.member.dao.Daohelper;

import java.sql.SQLException;

/**
 * database manager
 */
public class TcmDaoManager {
	
	/**
	 * Last Context passed to any entry point; it is read only when a new helper is created.
	 */
	private static Context mContext;
	
	private static Daohelper mDaohelper;
	
	private static TcmDaoManager mTcmDaoManager;

	/**
	 * Double-checked lazy singleton. The Context is stored on every call, even when the instance
	 * already exists.
	 */
	public static TcmDaoManager newInstance(Context context) {
		setCntext(context);
		if (TcmDaoManager.instanceIsNull()) {
			synchronized (TcmDaoManager.class) {
				if (TcmDaoManager.instanceIsNull()) {
					mTcmDaoManager = new TcmDaoManager();
				}
			}
		}
		return mTcmDaoManager;
	}

	private TcmDaoManager() {
	}
	
	/**
	 * The helper is static and separate from the singleton, so close() can drop it and a later
	 * call can rebuild it while the same instance stays in use.
	 */
	private Daohelper getDaohelper() {
		if (daohelperIsNull()) {
			synchronized (TcmDaoManager.class) {
				if (daohelperIsNull()) {
					mDaohelper = new Daohelper(mContext);
				}
			}
		}
		return mDaohelper;
	}

	/**
	 * get dao of GeneralMessage
	 * @param context
	 * @return Dao<GeneralMessage, Integer>
	 */
	public Dao<GeneralMessage, Integer> getMessageDao(Context context) {
		setCntext(context);
		Dao<GeneralMessage, Integer> MessageDao = null;
		try {
			MessageDao = getDaohelper().getDao(GeneralMessage.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return MessageDao;
	}

	/**
	 * get dao of AccountInfo
	 * @param context
	 * @return Dao<AccountInfo, Integer>
	 */
	public Dao<AccountInfo, Integer> getAccountInfoDao(Context context) {
		setCntext(context);
		Dao<AccountInfo, Integer> accountInfoDao = null;
		try {
			accountInfoDao = getDaohelper().getDao(AccountInfo.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return accountInfoDao;
	}

	/**
	 * get dao of UserInformation
	 * @param context
	 * @return Dao<UserInformation, Integer>
	 */
	public Dao<UserInformation, Integer> getUserInformationDao(Context context) {
		setCntext(context);
		Dao<UserInformation, Integer> userInformationDao = null;
		try {
			userInformationDao = getDaohelper().getDao(UserInformation.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return userInformationDao;
	}
	
	/**
	 * get dao of DoctorMessage
	 * @param context
	 * @return Dao<DoctorMessage, Integer>
	 */
	public Dao<DoctorMessage, Integer> getDoctorMessageDao(Context context) {
		setCntext(context);
		Dao<DoctorMessage, Integer> mDoctorDao = null;
		try {
			mDoctorDao = getDaohelper().getDao(DoctorMessage.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return mDoctorDao;
	}

	/**
	 * get dao of StationMessage
	 * @param context
	 * @return Dao<StationMessage, Integer>
	 */
	public Dao<StationMessage, Integer> getStationMessageDao(Context context) {
		setCntext(context);
		Dao<StationMessage, Integer> mStationDao = null;
		try {
			mStationDao = getDaohelper().getDao(StationMessage.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return mStationDao;
	}

	/**
	 * close database
	 */
	public void close() {
		// The helper is closed first and then release() drops it, so the next getDaohelper() call
		// creates a new one from the current Context.
		getDaohelper().close();
		release();

	}
	
	public static void setCntext(Context context) {
		mContext = context;
	}
	
	/**
	 * Each listed manager caches its DAO in a static field and refetches it only when that field
	 * is null. Clearing the fields forces a lookup through the new helper.
	 */
	private static void release() {
		mDaohelper = null;
		AccountInfoManager.clearDao();
		DoctorMessageManager.clearDao();
		GeneralMessageManager.clearDao();
		StationMessageManager.clearDao();
		UserInformationManager.clearDao();
	}

	public static boolean instanceIsNull() {
		return mTcmDaoManager == null;
	}
	
	public static boolean daohelperIsNull() {
		return mDaohelper == null;
	}

}
