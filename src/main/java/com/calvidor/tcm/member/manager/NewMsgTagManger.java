package com.calvidor.tcm.member.manager;

import android.content.Context;

import com.calvidor.tcm.member.util.SharedPreferencesUtils;

/**
 * This class is used store the new msg tag.
 */
public class NewMsgTagManger {

    private static NewMsgTagManger mNewMsgTagManger;
    private static Context mContext;
    private static final String NEW_MSG_CONFIG = "new_msg_config";

    /**
     * Unlike the other managers, the context is stored only on first creation; later contexts are
     * ignored.
     */
    public static NewMsgTagManger newInstance(Context context) {
        if (instanceIsNull()) {
            mNewMsgTagManger = new NewMsgTagManger(context);
        }
        return mNewMsgTagManger;
    }

    private NewMsgTagManger(Context context) {
        mContext = context;
    }

    /**
     * Store the new msg tag according to its UserId.
     *
     * @param userId
     * @param newMsgTag
     */
    public void saveMsgTag(String userId, String newMsgTag) {
        // One tag per user id in the new_msg_config preference file; saving again overwrites it.
        SharedPreferencesUtils.saveString(mContext, NEW_MSG_CONFIG, userId, newMsgTag);
    }

    public String getMsgTag(String userId) {
        return SharedPreferencesUtils.getString(mContext, NEW_MSG_CONFIG, userId);
    }

    /**
     * Clear the current UserId new msg tag.
     *
     * @param userId
     */
    public void deleteMsgTag(String userId) {
        // Removes only this user's key; tags of other users stay.
        SharedPreferencesUtils.deleteString(mContext, NEW_MSG_CONFIG, userId);
    }

    private static boolean instanceIsNull() {
        return (mNewMsgTagManger == null);
    }

    private static void setContext(Context context) {
        mContext = context.getApplicationContext();
    }
}
