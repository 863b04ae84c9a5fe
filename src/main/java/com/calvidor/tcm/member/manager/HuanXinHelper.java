/*
 * Sets up the chat SDK and reacts to its connection events. init selects the app key from a stored
 * mode, then initializes EaseUI; only when that succeeds does it apply debug mode and notification
 * options. setHuanXinConnectionListener registers a listener whose disconnect callback logs the
 * cause. Depending on the error code and network state, the callback may also show a toast or a
 * dialog that quits the app. UI work is posted through a Handler so it runs on the thread that
 * created this helper.
 */
package com.calvidor.tcm.member.manager;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.util.NetUtils;
import com.calvidor.tcm.member.R;
import com.calvidor.tcm.member.log.Logcat;
import com.calvidor.tcm.member.util.MemberTools;
import com.calvidor.tcm.member.util.SharedPreferencesUtils;
import com.calvidor.tcm.member.view.DialogBox;

/**
 * This class initial the HuanXin Chat UI ,
 */
public class HuanXinHelper {
    private static final String TAG = "HuanXinHelper";
    /**
     * new Handler() binds to the Looper of the constructing thread, so the first newInstance call
     * must come from a thread that has a Looper.
     */
    private Handler mHandler = new Handler();

    private static Context mContext;
    private static HuanXinHelper mHuanXinHelper;

    private HuanXinHelper() {
    }

    /**
     * The context is replaced on every call, but the instance is created only once and without
     * locking.
     */
    public static HuanXinHelper newInstance(Context context) {
        HuanXinHelper.setContext(context);
        if (instanceIsNull()) {
            mHuanXinHelper = new HuanXinHelper();
        }
        return mHuanXinHelper;
    }

    public void init(boolean isDebug) {
        // Set the app key before EaseUI.getInstance().init(mContext)
        initHuanXinKey(mContext);
        if (EaseUI.getInstance().init(mContext)) {
            EMChat.getInstance().setDebugMode(isDebug);// Debug Mode
            initChatOptions();
        }
    }

    /**
     * UI initialization
     */
    private void initChatOptions() {
        EMChatOptions options = EMChatManager.getInstance().getChatOptions();
        options.setNotifyBySoundAndVibrate(true);// 设置是否需要声音或震动
        options.setNoticeBySound(true);// 设置是否需要声音提示
        options.setNoticedByVibrate(true);// 设置是否需要震动提示
        options.setUseSpeaker(true);// 设置接收消息是是否使用扬声器播放
        options.setShowNotificationInBackgroud(true); // 设置在后台时是否显示通知
        options.setAcceptInvitationAlways(false);// 设置是否总是自动接受群邀请
    }

    /**
     * Posting lets the toast be shown from listener callbacks that may arrive off this Handler's
     * thread.
     */
    private void toastMsg(final String errMsg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Each call creates and adds another listener instance.
     */
    public void setHuanXinConnectionListener() {
        EMChatManager.getInstance().addConnectionListener(
                new HuanXinConnectionListener());
    }

    private void initHuanXinKey(Context context) {
        // Reads key mode from the config preferences; official, test and tryout each select their
        // own key, and any other value falls back to the official one.
        String mode = SharedPreferencesUtils.getString(context, "config",
                "mode");
        if (mode.equals("official")) {
            Logcat.i(TAG, "进入正式模式");
            EMChat.getInstance().setAppkey("your_org#official_app"); // 正式
        } else if (mode.equals("test")) {
            Logcat.i(TAG, "进入测试模式");
            EMChat.getInstance().setAppkey("your_org#test_app"); // 测试
        } else if (mode.equals("tryout")) {
            Logcat.i(TAG, "进入试用模式");
            EMChat.getInstance().setAppkey("your_org#tryout_app"); // 试用
        } else {
            Logcat.i(TAG, "进入正式模式");
            EMChat.getInstance().setAppkey("your_org#official_app"); // 正式
        }
    }

    private static void setContext(Context context) {
        mContext = context;
    }

    private static boolean instanceIsNull() {
        return (mHuanXinHelper == null);
    }

    /**
     * Called only from showQuitDialog, which posts it to the Handler thread; title and message
     * come from string resources.
     */
    private void showCloseDialog() {
        // The negative and neutral buttons are hidden, and any click on the dialog quits the app.
        DialogBox dialogBox = new DialogBox(mContext, DialogBox.TYPE_DEFAILT);
        dialogBox.setTitle(mContext.getResources().getString(R.string.prompt));
        dialogBox.setMessage(mContext.getString(R.string.quit_tips2));
        dialogBox.getClickedState(new DialogBox.OnStateListener() {
            @Override
            public void OnClick(String clickedButton) {
                MemberTools.quitApp(mContext);
            }
        });
        dialogBox.setBtnVisible(DialogBox.INDEX_NEUTRAL, View.GONE);
        dialogBox.setBtnVisible(DialogBox.INDEX_NEGATIVE, View.GONE);
        dialogBox.show();
    }

    private void showQuitDialog() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showCloseDialog();
            }
        });
    }


    /**
     * implementation of EMConnectionListener
     */
    public class HuanXinConnectionListener implements EMConnectionListener {

        @Override
        public void onConnected() {
            Logcat.i(TAG, "环信连接成功");
        }

        @Override
        public void onDisconnected(int error) {
            // Error -1023 only logs and -1014 posts the quit dialog; for any other code the
            // network check decides between a log line alone and a toast plus a log line.
            if (error == -1023) {
                // 显示帐号已经被移除
                Logcat.i(TAG, "帐号已经被移除");
            } else if (error == -1014) {
                // 显示帐号在其他设备登陆
                showQuitDialog();
                Logcat.i(TAG, "你的账号已经在其他设备登陆");
            } else {
                if (NetUtils.hasNetwork(mContext)) {
                    Logcat.i(TAG, " 连接不到聊天服务器");
                } else {
                    toastMsg("当前网络不可用，请检查网络设置");
                    Logcat.i(TAG, " 当前网络不可用，请检查网络设置");
                }
            }
        }
    }
}
