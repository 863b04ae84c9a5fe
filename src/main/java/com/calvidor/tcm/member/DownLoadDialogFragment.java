/*
 * Shows download progress for an upgrade package and reports the outcome to the host activity.
 * Once the view is created, the download starts with the stored upgrade entity and the configured
 * download URL, and UpdateManager then reports back through the DownloadProgressListener methods.
 * Each progress value goes into a shared field, and a main-looper handler copies that field into
 * the title and progress bar. Error, success and the cancel button each call stopDownload and send
 * one callback to the host, which must implement DownLoadDialogFragmentCallBack.
 */
package com.calvidor.tcm.member;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvidor.commonupgrade.DownloadProgressListener;
import com.calvidor.commonupgrade.UpdateManager;
import com.calvidor.mhub.virtual.upgrade.bean.UpgradeEntity;
import com.calvidor.tcm.member.bean.UpgradeConfig;
import com.calvidor.tcm.member.manager.ConfigDataManager;
import com.calvidor.tcm.member.manager.UpdateDataManager;

public class DownLoadDialogFragment extends Fragment implements View.OnClickListener,DownloadProgressListener{
	
	protected TextView leftButton;
	protected TextView rightButton;
	protected TextView title;
	protected TextView content;
	protected TextView centreButton;
	protected View line;
	private ProgressBar mProgressBar;
	private UpdateManager updateManager;
	private DownLoadDialogFragmentCallBack mDownLoadDialogFragmentCallBack;
	/**
	 * Holds the latest whole-number percentage. getDownloadProgress writes it and the handler
	 * reads it later, so the UI shows whatever value is current when the message is handled.
	 */
	private int num=0;
	private DownloadThread downloadThread=new DownloadThread();
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			title.setText(getString(R.string.download)+num+"%");
			mProgressBar.setProgress(num);
		}		
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_download_dialog, container, false);
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		// DownloadThread is posted as a plain Runnable, so its run(), and with it startDoownLoad,
		// executes on the main looper after initView has bound the views. start() is never called
		// on it.
		mHandler.postDelayed(downloadThread, 0);
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement DownLoadDialogFragmentCallBack, or this cast throws
		// ClassCastException on attach.
		mDownLoadDialogFragmentCallBack=(DownLoadDialogFragmentCallBack) activity;
	}
	
	private void initView(View view){
		title=(TextView) view.findViewById(R.id.id_download_dialog_title);
		title.setText(getString(R.string.downloading));
		content=(TextView) view.findViewById(R.id.id_download_dialog_btn_centent);
		leftButton=(TextView) view.findViewById(R.id.id_download_dialog_btn_left);
		leftButton.setOnClickListener(this);
		rightButton=(TextView) view.findViewById(R.id.id_download_dialog_btn_right);
		leftButton.setVisibility(View.GONE);
		rightButton.setText(getString(R.string.cancel));
		rightButton.setOnClickListener(this);
		mProgressBar=(ProgressBar) view.findViewById(R.id.id_downloadupdate_dialog_progressBar);
		
	}
	
	private void startDoownLoad()
	{
		UpgradeEntity upgradeEntity=UpdateDataManager.getUpdateData(getActivity());
		ConfigDataManager configDataManager=ConfigDataManager.newInstance(getActivity());
		UpgradeConfig upgradeConfig = configDataManager.getUpgradeConfig();
		// The manager is only created here, so until this runs updateManager is null and
		// stopDownload does nothing.
		updateManager=UpdateManager.getInstance(getActivity(), upgradeEntity.getFilePath());
		updateManager.download(upgradeEntity, this, upgradeConfig.getDownloadUrl());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the right button is handled, because the left button is hidden in initView and its
		// clicks fall through to default.
		case R.id.id_download_dialog_btn_right:
			cancelDownload();
			break;

		default:
			break;
		}
		
	}
	private void cancelDownload()
	{
		stopDownload();
		mDownLoadDialogFragmentCallBack.downloadCancel();
	}
	
	private void stopDownload(){
		if(updateManager!=null)
			updateManager.stopDownload();
	}

	@Override
	public void downloadError(boolean flag) {
		mDownLoadDialogFragmentCallBack.downloadError();
		stopDownload();
	}

	@Override
	public void downloadSuccess(boolean flag) {
		mDownLoadDialogFragmentCallBack.downloadFinish();
		stopDownload();
	}

	@Override
	public void getDownloadProgress(Double progress) {
		// intValue truncates toward zero, so 42.9 becomes 42. The empty message carries no data;
		// the handler reads num when it runs.
		num=progress.intValue();
		mHandler.sendEmptyMessage(0);
	}
	
	class DownloadThread extends Thread
	{
		@Override
		public void run() {
			super.run();
			startDoownLoad();
		}
		
	}
	
	


	

}
