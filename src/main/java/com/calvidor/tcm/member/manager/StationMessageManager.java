package com.calvidor.tcm.member.manager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.calvidor.tcm.member.bean.StationMessage;

import java.sql.SQLException;
import java.util.List;

/**
 * 站内信息管理类
 */
public class StationMessageManager {

	private static StationMessageManager mStationMessageManager;
	
	private static Context mContext;
	
	private static Dao<StationMessage, Integer> mMessageDao;

	/**
	 * Every call overwrites the shared context, even when the instance already exists, so later
	 * DAO lookups use the context passed most recently.
	 */
	public static StationMessageManager newInstance(Context context) {
		setContext(context);
		if (instanceIsNull()) {
			synchronized (StationMessageManager.class) {
				if (instanceIsNull()) {
					mStationMessageManager = new StationMessageManager();
				}
			}
		}
		return mStationMessageManager;
	}

	private StationMessageManager() {
	}

	/**
	 * database dao
	 * @param context
	 * @return
	 */
	public synchronized Dao<StationMessage, Integer> getStationMessageDao(Context context) {
		setContext(context);
		// The DAO is cached until TcmDaoManager.close() calls clearDao(); after that, the next
		// call fetches a new DAO from the new helper.
		if (mMessageDao == null) {
			// TcmDaoManager returns null when the lookup fails, and null is not kept, so the next
			// call tries again.
			mMessageDao = TcmDaoManager.newInstance(mContext).getStationMessageDao(mContext);
		}
		return mMessageDao;
	}

	/**
	 * save station message
	 * @param stationMessage
	 * @throws SQLException
	 */
	public void saveStationMessage(StationMessage stationMessage) throws SQLException {
		// ORMLite inserts the row when its id is not in the table and updates it otherwise.
		getStationMessageDao(mContext).createOrUpdate(stationMessage);
	}

	/**
	 * get all station message by type
	 * @param type
	 * @param userId
	 * @return List<StationMessage>
	 */
    public  List<StationMessage> getAllMessageByType(String type, String userId) {
        List<StationMessage> messageList = null;
        try {
            QueryBuilder<StationMessage, Integer> builder = getStationMessageDao(mContext).queryBuilder();
            Where<StationMessage, Integer> where = builder.where();
            where.eq("MessageType", type);
            where.and();
            where.eq("userId", userId);
            // The two conditions are ANDed together. This returns null, not an empty list, when
            // the query throws.
            messageList = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return messageList;
    }
    
    /**
     * get station message by type and read state, ordered by id ascending
     * @param type
     * @param userId
     * @param readStatus
     * @return List<StationMessage>
     */
    public List<StationMessage> getAllMessageByTypeAndReadState(String type, String userId, boolean readStatus) {
        List<StationMessage> messageList = null;
        try {
            QueryBuilder<StationMessage, Integer> builder = getStationMessageDao(mContext).queryBuilder();
            // Results come back in ascending id order.
            builder.orderBy("id", true);
            Where<StationMessage, Integer> where = builder.where();
            where.eq("MessageType", type);
            where.and();
            where.eq("read", readStatus);
            where.and();
            where.eq("userId", userId);
            messageList = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return messageList;
    }

    /**
     * update station message
     * @param updateReadItem
     * @throws SQLException
     */
	public void updateMassege(List<StationMessage> updateReadItem) throws SQLException {
		// Messages are written one at a time. A SQLException stops the loop, so earlier items stay
		// updated, later ones stay untouched, and the failing item is already flagged read in
		// memory.
		for (StationMessage stationMessage : updateReadItem) {
			// mark as read
			stationMessage.setRead(true);

			getStationMessageDao(mContext).update(stationMessage);
		}
	}

	/**
	 * delete station message
	 * @param selectedMessage
	 */
	public void deleteMessage(StationMessage selectedMessage) {
		try {

			getStationMessageDao(mContext).delete(selectedMessage);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * delete station message
	 * @param data
	 */
	public void deleteMessage(List<StationMessage> data) {
		try {
			// Errors are printed and not rethrown, so callers cannot tell whether any rows were
			// removed.
			getStationMessageDao(mContext).delete(data);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * update station message
	 * @param stationMessage
	 * @throws SQLException
	 */
	public void updateMessage(StationMessage stationMessage) throws SQLException {
		getStationMessageDao(mContext).update(stationMessage);
	}

	public static void setContext(Context context) {
		mContext = context;
	}
	
	private static boolean instanceIsNull() {
		return mStationMessageManager == null;
	}
	
	/**
	 * Called from TcmDaoManager.release() after the database is closed, so the next access fetches
	 * a fresh DAO.
	 */
	public static void clearDao() {
		mMessageDao = null;
	}

}
