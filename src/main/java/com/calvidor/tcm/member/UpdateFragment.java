/*
 * Shows the update prompt inside UpgradeDialog. It sets a fixed title, message and two button
 * labels, and passes each button tap to the host activity as a download or cancel call. The host
 * is found in onAttach and must implement UpdateFragmentCallBack.
 */
package com.calvidor.tcm.member;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvidor.tcm.member.log.Logcat;

/**
 * 版本更新Fragment
 */
public class UpdateFragment extends Fragment implements View.OnClickListener {

	/** 日志标志 */
	private static final String TAG = "UpdateFragment";

	/** 标题（分割线） */
	protected View line;

	/** 标题 */
	protected TextView title;
	/** 内容（提示信息） */
	protected TextView content;

	/** 左边按钮（立即下载） */
	protected TextView leftButton;

	/** 中间按钮 */
	protected TextView centreButton;

	/** 右边按钮 （取消） */
	protected TextView rightButton;

    /**
     * Set in onAttach by casting the host activity. A host that does not implement
     * UpdateFragmentCallBack throws ClassCastException there.
     */
    private UpdateFragmentCallBack mUpdateFragmentCallBack;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the view to the container
		// itself.
		return inflater.inflate(R.layout.fragment_update_dialog, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}

	private void initView(View view) {

		line = view.findViewById(R.id.id_update_dialog_line);
		title = (TextView) view.findViewById(R.id.id_update_dialog_title);
		content = (TextView) view.findViewById(R.id.id_update_dialog_content);
		leftButton = (TextView) view.findViewById(R.id.id_update_dialog_btn_left);
		leftButton.setOnClickListener(this);

		centreButton = (TextView) view.findViewById(R.id.id_update_dialog_btn_centre);
		// Only the left and right buttons get listeners; the centre button gets no text and does
		// not respond to taps.
		rightButton = (TextView) view.findViewById(R.id.id_update_dialog_btn_right);
		rightButton.setOnClickListener(this);

		title.setText("更新提示");
		title.setVisibility(View.VISIBLE);
		leftButton.setText("立即下载");
		leftButton.setVisibility(View.VISIBLE);

		content.setText("检测到新版本，是否立马更新");
		rightButton.setText("取消");
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mUpdateFragmentCallBack = (UpdateFragmentCallBack) activity;
    }

	@Override
	public void onClick(View v) {
		// The left button starts the download and the right one cancels. Each logs after calling
		// back.
		switch (v.getId()) {
			case R.id.id_update_dialog_btn_left:
                mUpdateFragmentCallBack.download();
                Logcat.i(TAG, "mUpdateFragmentCallBack  立即下载");
			break;

			case R.id.id_update_dialog_btn_right:
                mUpdateFragmentCallBack.cancleUpdate();
                Logcat.i(TAG, "mUpdateFragmentCallBack  取消下载");
			break;
		}
	}
}
