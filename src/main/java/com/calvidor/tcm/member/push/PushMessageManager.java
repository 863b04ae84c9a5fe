/*
 * Singleton wrapper that starts and stops the push service through the push SDK's PushManager.
 * newInstance stores the given context in a static field on every call and creates the single
 * instance lazily. initWithApiKey and unBindForApp therefore always act on the context from the
 * latest newInstance call.
 */
package com.calvidor.tcm.member.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.calvidor.tcm.member.log.Logcat;
import com.calvidor.tcm.member.util.MemberTools;

public class PushMessageManager {
    private static PushMessageManager mPushMessageManager;
    private static Context mContext;
    private static final String TAG = "PushMessageManager";

    public static PushMessageManager newInstance(Context contxet) {
        // The context is replaced before the null check, even when the instance already exists.
        mContext = contxet;
        if (instanceIsNull()) {
            mPushMessageManager = new PushMessageManager();
        }
        return mPushMessageManager;
    }

    private PushMessageManager() {
    }

    /**
     * 用api key初始化推送
     */
    public void initWithApiKey() {
        Logcat.i(TAG, "Push: 无账号初始化，用api key绑定");
        // The API key comes from MemberTools, not from getMetaValue.
        String api_key = MemberTools.getPushKey(mContext);
        // 0：以api key方式登录
        PushManager.startWork(mContext, 0,
                api_key);
    }

    /**
     * app界面退出，解除其他模块关联
     */
    public void unBindForApp() {
        // Stops the service with the application context rather than the stored one.
        PushManager.stopWork(mContext.getApplicationContext());
    }

    /**
     * 从meta-data中读取百度的api key
     */
    @Deprecated
    private static String getMetaValue(Context context, String metaKey) {
        // Returns null when either argument is null, the package is not found, or the manifest has
        // no meta-data or no such key.
        Bundle metaData = null;
        String apiKey = null;
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                apiKey = metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "error " + e.getMessage());
        }
        return apiKey;
    }

    private static boolean instanceIsNull() {
        return mPushMessageManager == null;
    }
}
