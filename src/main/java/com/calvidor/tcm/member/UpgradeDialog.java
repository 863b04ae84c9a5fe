/*
 * Runs the app upgrade as a dialog-style activity. It first shows UpdateFragment, then swaps in
 * DownLoadDialogFragment when the user chooses download. It also receives the download outcome. On
 * finish, the file's MD5 is compared with the expected value, and only on a match is the APK
 * handed to the installer. Each outcome ends in close(), which removes the activity from
 * MyFragmentActivityManager before finishing.
 */
package com.calvidor.tcm.member;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.calvidor.mhub.virtual.upgrade.bean.UpgradeEntity;
import com.calvidor.tcm.member.log.Logcat;
import com.calvidor.tcm.member.manager.MyFragmentActivityManager;
import com.calvidor.tcm.member.manager.UpdateDataManager;
import com.calvidor.tcm.member.util.MemberTools;

import java.io.File;

/**
 * 版本更新对话框
 */
public class UpgradeDialog extends FragmentActivity implements UpdateFragmentCallBack, DownLoadDialogFragmentCallBack {

	public static final String TAG = "UpgradeDialog";

	/** 开始下载的标示 */
	private static final int START_DOWNLOAD_CODE = 1000;

	private DownLoadDialogFragment mDownLoadDialogFragment;

	private UpdateFragment mUpdateFragment;

	private FragmentManager manager;

    /**
     * Created when the activity is created, so it runs on the main thread. Fragment swaps and
     * toasts pass through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_DOWNLOAD_CODE:
                    // A new download fragment is built each time, replacing whatever fragment is
                    // in the container.
                    mDownLoadDialogFragment = new DownLoadDialogFragment();
                    replaceFragment(mDownLoadDialogFragment);
                break;
            }
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Registered on create; every exit path goes through close(), which removes it again.
        MyFragmentActivityManager.newInstance(this).pushOneActivity(this);
        setContentView(R.layout.activity_update);
        // Touching outside the window does not close it, so the only ways out are the buttons,
        // back, or a download outcome.
        setFinishOnTouchOutside(false); // 设置使之要想关闭窗口必须要通过对话框内部的点击事件
        manager = getSupportFragmentManager();
        mUpdateFragment = new UpdateFragment();
        // The update prompt is the first content shown.
        replaceFragment(mUpdateFragment);
	}

    @Override
    public void onBackPressed() {
        // Back runs the same cleanup as cancel instead of the default finish.
        close();
    }

    @Override
    public void cancleUpdate() {
        close();
    }

    @Override
    public void download() {
        Logcat.i(TAG, "download   start");
        // The swap to the download fragment is queued through the handler, not done inside the
        // button callback.
        mHandler.sendEmptyMessage(START_DOWNLOAD_CODE);
    }

    @Override
    public void downloadCancel() {
        toastMsg("下载已经取消");
        close();
    }

    @Override
    public void downloadError() {
        toastMsg("下载错误，请重新下载");
        close();
    }

    @Override
    public void downloadFinish() {
        // Reads the stored upgrade record, then hashes the downloaded file at the recorded path.
        UpgradeEntity upgradeEntity = UpdateDataManager.getUpdateData(getApplicationContext());
        String md5 = upgradeEntity.getMD5();
        File apkFile = new File(upgradeEntity.getFilePath());
        String apkMd5 = MemberTools.getMd5ByFile(apkFile);

        // A missing expected or computed MD5 skips the install and leaves the file in place.
        if (md5 == null||apkMd5 == null) {// 表明，升级信息有误，直接跳过更新
            toastMsg("下载错误，请重新下载");
            close();
        } else {
            // The check ignores case, so an uppercase and a lowercase hex digest of the same bytes
            // match.
            if (apkMd5.equalsIgnoreCase(md5)) {
                toastMsg("下载完成");
                MemberTools.installApp(getApplicationContext(), apkFile);
            } else {
                // On a mismatch the file is deleted before closing, so a later attempt does not
                // reuse it.
                apkFile.delete();
                toastMsg("下载错误，请重新下载");
            }
            // Closes after both a successful install hand-off and a mismatch.
            close();
        }
    }

    private void close() {
        // 关闭当前窗口
        MyFragmentActivityManager.newInstance(this).popOneActivity(this);
        finish();
    }

    /**
     * 片段转换
     * @param fragment
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = manager.beginTransaction();
        // Replaces any fragment already in id_tcm_update instead of stacking on it; nothing is
        // added to the back stack.
        transaction.replace(R.id.id_tcm_update, fragment);
        transaction.commit();
    }

    private void toastMsg(final String msg) {
        // Posted to mHandler, so callbacks from any thread show the toast on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UpgradeDialog.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
