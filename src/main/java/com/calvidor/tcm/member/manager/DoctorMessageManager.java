/*
 * Singleton wrapper over the ORMLite DAO for DoctorMessage rows, looked up by user id together
 * with a chat user name or a consult id. The DAO comes from TcmDaoManager on first use and is
 * cached statically until clearDao. The context is a static that newInstance and the
 * context-taking methods overwrite. Saving replaces rather than updates: every row with the same
 * user id and chat user name is deleted before the new one is written. The data methods pass
 * SQLException to the caller, except the consult-id lookup, which prints it and returns null.
 */
package com.calvidor.tcm.member.manager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.calvidor.tcm.member.bean.DoctorMessage;

import java.sql.SQLException;
import java.util.List;

/**
 * 操作DoctorMessage的manager;
 * 
 */
public class DoctorMessageManager {

	private static Context mContext;
	private static Dao<DoctorMessage, Integer> mDao = null;
	private static DoctorMessageManager mDoctorMessageDataManager;

	private static TcmDaoManager mTcmDaoManager;

	public static DoctorMessageManager newInstance(Context context) {
		mContext = context;
		if (instanceIsNull()) {
			synchronized (DoctorMessageManager.class) {
				if (instanceIsNull()) {
					mDoctorMessageDataManager = new DoctorMessageManager();
				}
			}
		}
		return mDoctorMessageDataManager;
	}

	private DoctorMessageManager() {

	}

	/**
	 * Synchronized on the instance, so two threads cannot both build the DAO here; the passed
	 * context is stored first, so it is the one used when the DAO is first created.
	 */
	public synchronized Dao<DoctorMessage, Integer> getDoctorMessageDao(
			Context context) {

		// Create the dao only if it has not been created yet
		DoctorMessageManager.setContext(context);
		if (mDao == null) {
			mTcmDaoManager = TcmDaoManager.newInstance(mContext);
			mDao = mTcmDaoManager.getDoctorMessageDao(mContext);
		}
		return mDao;
	}

	/**
	 * Get 指定的用户的所有消息
	 * 
	 * @return
	 * @throws SQLException
	 */
	public List<DoctorMessage> getAllDoctorMessageData(Context context,
			String userId) throws SQLException {
		DoctorMessageManager.setContext(context);
		Dao<DoctorMessage, Integer> dao = this.getDoctorMessageDao(context);
		QueryBuilder<DoctorMessage, Integer> dBuilder = dao.queryBuilder();
		Where<DoctorMessage, Integer> dWhere = dBuilder.where();
		// Filters only on UserID, so it returns the messages for every chat user name of that
		// user.
		dWhere.eq("UserID", userId);
		List<DoctorMessage> list = dWhere.query();
		return list;
	}

	/**
	 * 保存消息
	 * 
	 * @param doctorMessageData
	 *            消息实例
	 */
	public void saveDoctorMessage(DoctorMessage doctorMessageData)
			throws SQLException {
		Dao<DoctorMessage, Integer> doctorMessageDao = this
				.getDoctorMessageDao(mContext);
		// Messages missing either key are skipped without error; with keys u1 and d1, all rows for
		// u1 and d1 are removed, then this message is inserted, or updated when its id already
		// exists.
		if ((doctorMessageData.getHX_UserName() != null)
				&& (doctorMessageData.getUserID() != null)) {
			// 先删除所有该医生信息
			deleteDoctorMessage(doctorMessageData.getUserID(),
					doctorMessageData.getHX_UserName());
			// 保存医生信息
			doctorMessageDao.createOrUpdate(doctorMessageData);
		}
	}

	/**
	 * 根据ID获取此次会话的跟医生聊天实体的设置
	 * 
	 * @param doctorMessageUserID
	 *            消息的userId
	 * @return
	 */
	public DoctorMessage getDoctorMessage(String HX_UserName,
			String doctorMessageUserID) throws SQLException {
		DoctorMessage doctorMessage = null;
		Dao<DoctorMessage, Integer> dao = this.getDoctorMessageDao(mContext);
		QueryBuilder<DoctorMessage, Integer> dBuilder = dao.queryBuilder();
		dBuilder.where().eq("HX_UserName", HX_UserName).and()
				.eq("UserID", doctorMessageUserID);
		// queryForFirst returns null when no row matches both conditions.
		doctorMessage = dBuilder.queryForFirst();
		return doctorMessage;
	}

	/**
	 * 根据咨询Id获取保存的此次会话的跟医生聊天实体的设置
	 * 
	 * @param doctorMessageUserID
	 *            消息的userId
	 * @return
	 */
	public DoctorMessage getDoctorMessageByConsultId(String strConsultId,
			String doctorMessageUserID) {
		DoctorMessage doctorMessage = null;
		try {
			Dao<DoctorMessage, Integer> dao = this.getDoctorMessageDao(mContext);
			QueryBuilder<DoctorMessage, Integer> dBuilder = dao
					.queryBuilder();
			dBuilder.where().eq("ConsultId", strConsultId).and()
					.eq("UserID", doctorMessageUserID);
			doctorMessage = dBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return doctorMessage;
	}

	/**
	 * 根据ID和HXID删除所有HXID的消息
	 * 
	 * @param doctorMessageUserID
	 */
	public void deleteDoctorMessage(String doctorMessageUserID, String HXID)
			throws SQLException {

		QueryBuilder<DoctorMessage, Integer> dBuilder;
		List<DoctorMessage> list;
		Dao<DoctorMessage, Integer> dao = this.getDoctorMessageDao(mContext);
		dBuilder = dao.queryBuilder();
		dBuilder.where().eq("HX_UserName", HXID).and()
				.eq("UserID", doctorMessageUserID);
		list = dBuilder.query();
		if (list != null && list.size() > 0) {
			dao.delete(list);
		}
	}

	/**
	 * A null list is ignored; an exception on one item stops the loop, leaving the earlier items
	 * saved.
	 */
	public void saveAllDoctorMessage(List<DoctorMessage> list)
			throws SQLException {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				this.saveDoctorMessage(list.get(i));// 更新DoctorMessage实体
			}
		}
	}

	/**
	 * 删除用户下的所有跟聊天用户名相关的信息
	 * 
	 * @param userId
	 *            用户ID
	 */
	public void deleteAllDoctorMessageByUserId(String userId)
			throws SQLException {
		Dao<DoctorMessage, Integer> dao = this.getDoctorMessageDao(mContext);
		QueryBuilder<DoctorMessage, Integer> dBuilder = dao.queryBuilder();
		// Unlike deleteDoctorMessage, this removes rows for every chat user name under the user
		// id.
		dBuilder.where().eq("UserID", userId);
		List<DoctorMessage> list = dBuilder.query();
		if (list != null && list.size() > 0) {
			dao.delete(list);
		}
	}

	private static void setContext(Context context) {
		mContext = context;
	}

	private static boolean instanceIsNull() {
		return (mDoctorMessageDataManager == null);
	}

	/**
	 * Clear the dao.
	 */
	public static void clearDao() {
		mDao = null;
	}

}
