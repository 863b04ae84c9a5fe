/*
 * Lets the user switch the app between the tryout, official and test server modes. Each of the
 * three mode views opens a confirmation dialog through onClick and showTestMode. On confirmation,
 * the chosen mode is written to the config preferences file under Mode.MODE, two flags are written
 * through SharedPreferencesDocUtils, and MemberTools.quitApp is called. Cancelling only closes the
 * dialog and this activity. The hospital id is reset on every click, before the user answers.
 */
package com.calvidor.tcm.member.mode;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.android.szxys.common.log.Logcat;
import com.calvidor.tcm.member.R;
import com.calvidor.tcm.member.manager.ConfigDataManager;
import com.calvidor.tcm.member.manager.MyFragmentActivityManager;
import com.calvidor.tcm.member.util.MemberTools;
import com.calvidor.tcm.member.util.ScreenUtils;
import com.calvidor.tcm.member.util.SharedPreferencesDocUtils;
import com.calvidor.tcm.member.util.SharedPreferencesUtils;
import com.calvidor.tcm.member.view.DialogBox;

/**
 * 测试模式设置界面
 */
public class ChangeModeActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = "ChangeModeActivity";
    private static final int QUIT_CODE = 100;
    private static final int CANCEL_CODE = 101;

    private TextView tryOut = null;
    private TextView official = null;
    private TextView test = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mode);
        // Registers this activity with the shared activity manager, the same manager
        // ConfigListActivity uses to finish all activities.
        MyFragmentActivityManager.newInstance(this.getApplicationContext()).pushOneActivity(
                ChangeModeActivity.this);

        Window window = getWindow();
        int screenWidth = ScreenUtils.getScreenWidth(this);
        // Gives the window six eighths of the screen width; dividing first truncates, e.g. 1080 px
        // gives 135 * 6 = 810 px.
        int width = screenWidth / 8 * 6;

        window.setLayout(width, LayoutParams.WRAP_CONTENT);

        tryOut = (TextView) this.findViewById(R.id.id_Mode_1);
        tryOut.setOnClickListener(this);

        official = (TextView) this.findViewById(R.id.id_Mode_2);
        official.setOnClickListener(this);
        test = (TextView) this.findViewById(R.id.id_Mode_3);
        test.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // These stay empty when the clicked view is none of the three mode views.
        String mode = "";
        String tips = "";
        switch (v.getId()) {
            case R.id.id_Mode_1:// 验证
                mode = Mode.TRYOUT;
                tips = "你是否要切换到验证环境？";
                break;
            case R.id.id_Mode_2:// 正式
                mode = Mode.OFFICIAL;
                tips = "你是否要切换到正式环境？";
                break;
            case R.id.id_Mode_3:// 测试
                mode = Mode.TEST;
                tips = "你是否要切换到测试环境？";
                break;
        }
        //点击后，重置为默认医院id
        resetHospitalId(51);
        showTestMode(mode, tips);

        Logcat.i(TAG, tips);
        Logcat.i(TAG, "测试模式:" + mode);

    }

    private void showTestMode(final String mode, String tips) {
        final DialogBox dialog = new DialogBox(this, DialogBox.TYPE_DEFAILT);
        dialog.setTitle(this.getResources().getString(R.string.prompt));
        dialog.setMessage(tips);
        dialog.getClickedState(new DialogBox.OnStateListener() {

            @Override
            public void OnClick(String clickedButton) {
                // Any button other than the positive one closes the dialog and finishes this
                // activity without saving a mode.
                if (clickedButton.equals("PositiveButton")) {
                    dialog.Close();

                    // test_mod is true only for the test mode, and false for tryout and official.
                    if (mode.equals(Mode.TEST)) {
                        SharedPreferencesDocUtils.put(ChangeModeActivity.this,
                                "test_mod", true);
                    } else {
                        SharedPreferencesDocUtils.put(ChangeModeActivity.this,
                                "test_mod", false);
                    }

                    changeMode(mode);
                    // test_mod_my records the same choice as one of the strings tryout, official
                    // or test, which match the Mode constants' values.
                    if (mode.equals(Mode.TRYOUT)) {
                        SharedPreferencesDocUtils.put(ChangeModeActivity.this,
                                "test_mod_my", "tryout");
                    } else if (mode.equals(Mode.OFFICIAL)) {
                        SharedPreferencesDocUtils.put(ChangeModeActivity.this,
                                "test_mod_my", "official");
                    } else if (mode.equals(Mode.TEST)) {
                        SharedPreferencesDocUtils.put(ChangeModeActivity.this,
                                "test_mod_my", "test");
                    }
                } else {
                    dialog.Close();
                    finish();
                }
            }

        });
        // Only the positive and negative buttons are offered.
        dialog.setBtnVisible(DialogBox.INDEX_NEUTRAL, View.GONE);
        dialog.show();
    }

    /**
     * Persists the mode first and then calls MemberTools.quitApp with the application context, so
     * the saved value is in place before the quit.
     */
    private void changeMode(String mode) {
        saveConfig(mode);
        MemberTools.quitApp(this.getApplicationContext());

    }

    private void resetHospitalId(int hospitalId) {
        ConfigDataManager.newInstance(this.getApplicationContext()).saveHospitalId(
                String.valueOf(hospitalId));
    }

    /**
     * Stores the mode string in the preferences file named by ConfigConstants.CONFIG_FILE_NAME,
     * under the key Mode.MODE.
     */
    private void saveConfig(String mode) {
        SharedPreferencesUtils.saveString(this.getApplicationContext(),
                ConfigConstants.CONFIG_FILE_NAME, Mode.MODE, mode);
    }

    private void threadSleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
