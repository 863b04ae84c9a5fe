/*
 * Deprecated singleton wrapper over the ORMLite DAO for GeneralMessage rows. The DAO is fetched
 * from TcmDaoManager on first use with the last context given to newInstance, and it stays cached
 * in a static field until clearDao. The id lookup, the unfiltered list and single saves print SQL
 * errors and return null or do nothing. The user-filtered queries and update throw to the caller.
 */
package com.calvidor.tcm.member.manager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.calvidor.tcm.member.bean.GeneralMessage;

import java.sql.SQLException;
import java.util.List;

/**
 * General消息信息的操作类。
 * 已弃用，医生消息使用DoctorMessageManager。
 * @see GeneralMessage
 */
@Deprecated
public class GeneralMessageManager {
    private static Context mContext;
    private static Dao<GeneralMessage, Integer> mMessageDao = null;
    private static GeneralMessageManager mMessageDataManager;

    /**
     * The context is overwritten on every call; the instance itself is created once under
     * double-checked locking.
     */
    public static GeneralMessageManager newInstance(Context context) {
        mContext = context;
        if (instanceIsNull()) {
            synchronized (GeneralMessageManager.class) {
                if (instanceIsNull()) {
                    mMessageDataManager = new GeneralMessageManager();
                }
            }
        }
        return mMessageDataManager;
    }

    private GeneralMessageManager() {

    }

    /**
     * 实例化消息操作类
     *
     * @return GeneralMessage的Dao实例
     */
    public Dao<GeneralMessage, Integer> getMessageDao() {
        if (daoIsNull()) {
            Dao<GeneralMessage, Integer> dao = TcmDaoManager.newInstance(mContext).getMessageDao(mContext);
            setDao(dao);
        }
        return mMessageDao;
    }

    public List<GeneralMessage> getAllMessageData() {
        List<GeneralMessage> data = null;
        try {
            // Returns null, not an empty list, when the query fails.
            data = getMessageDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 保存所有的消息
     *
     * @param data List<GeneralMessage>的消息列表
     */
    public void saveAllMessageData(List<GeneralMessage> data) throws SQLException {
        // Although the method is declared to throw, per-item errors are caught in saveMessageData,
        // so a failed message is only printed and the rest are still saved; a null list throws
        // NullPointerException.
        for (GeneralMessage generalMessageData : data) {
            saveMessageData(generalMessageData);
        }
    }

    /**
     * 保存消息
     *
     * @param messageData 消息实例
     */
    public void saveMessageData(GeneralMessage messageData) {
        try {
            // createOrUpdate inserts when the id is absent and otherwise updates the existing row.
            getMessageDao().createOrUpdate(messageData);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据ID获取消息
     *
     * @param id
     * @return
     */
    public GeneralMessage getMessageDataById(int id) {
        GeneralMessage messageData = null;
        try {
            messageData = getMessageDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return messageData;
    }

    /**
     * Get 指定的用户的所有消息
     *
     * @param userId
     * @return
     * @throws SQLException
     */
    public List<GeneralMessage> getAllMessageData(String userId) throws SQLException {
        QueryBuilder<GeneralMessage, Integer> dBuilder = getMessageDao().queryBuilder();
        // Returns an empty list, not null, when the user has no messages.
        dBuilder.where().eq("userId", userId);
        List<GeneralMessage> list = dBuilder.query();
        return list;
    }

    /**
     * Get 通过是否已读获取指定用户的消息
     *
     * @param userId
     * @param isRead 是否已读
     * @return
     * @throws SQLException
     */
    public List<GeneralMessage> getMessageData(String userId, boolean isRead) throws SQLException {
        QueryBuilder<GeneralMessage, Integer> dBuilder = getMessageDao().queryBuilder();
        // Both conditions must hold: for user u1 with isRead false, only the unread rows of u1 are
        // returned.
        dBuilder.where().eq("userId", userId).and().eq("read", isRead);
        List<GeneralMessage> list = dBuilder.query();
        return list;
    }

	/**
	 * 更新指定的消息
	 * @param generalMessageData
	 * @throws SQLException
	 */
	public void updateMessageData(GeneralMessage generalMessageData) throws SQLException {
		// Writes by id, so nothing changes when no row has that id; errors reach the caller.
		getMessageDao().update(generalMessageData);
	}

    private static void setContext(Context context) {
        mContext = context;
    }

    private static boolean instanceIsNull() {
        return (mMessageDataManager == null);
    }

    private static boolean daoIsNull() {
        return (mMessageDao == null);
    }

    private static void setDao(Dao<GeneralMessage, Integer> dao) {
        mMessageDao = dao;
    }

    /**
     * Clear the dao.
     */
    public static void clearDao() {
        mMessageDao = null;
    }
}
