/*
 * Builds the "More" settings screen, which has five tappable rows (change password, feedback,
 * update check, service agreement, about) and a back button in the title bar. initView fills each
 * row's title, icon and click listener once in onCreate. The single onClick then routes a tap by
 * view id to an activity launch, a web page, the update check or closing the screen. The web rows
 * join a path constant to the base URL from UrlManager. update() compares the server's upgrade
 * data with the installed version name to choose between an upgrade dialog and a toast.
 */
package com.calvidor.tcm.member;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvidor.mhub.virtual.upgrade.bean.UpgradeEntity;
import com.calvidor.mhub.virtual.upgrade.utils.UpdateUtils;
import com.calvidor.tcm.member.base.BaseActivity;
import com.calvidor.tcm.member.log.Logcat;
import com.calvidor.tcm.member.manager.MyFragmentActivityManager;
import com.calvidor.tcm.member.manager.UpdateDataManager;
import com.calvidor.tcm.member.manager.UrlManager;
import com.calvidor.tcm.member.util.MemberTools;
import com.calvidor.tcm.member.util.MyToast;

public class MoreActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "MoreActivity";
	private static final String AGREEMENT_POSTFIX = "/home/agreement";
	private static final String ABOUT_TCM = "/home/about";
	
	private TextView title;
	private ImageView backButton;
	
	// 修改密码项
	private RelativeLayout changePasswordRelativeLayout;
	private TextView changePasswordTitle;
	private ImageView changePasswordImage;

	// 应用反馈项
	private RelativeLayout feedbackRelativeLayout;
	private TextView feedbackTitle;
	private ImageView feedbackImage;

	// 应用更新项
	private RelativeLayout updateRelativeLayout;
	private TextView updateTitle;
	private ImageView updateImage;
	private TextView updateContent;

	// 服务协议
	private RelativeLayout serviceRelativeLayout;
	private TextView serviceTitle;
	private ImageView serviceImage;

	// 关于
	private RelativeLayout aboutRelativeLayout;
	private TextView aboutTitle;
	private ImageView aboutImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		initView();
	}

	/**
	 * Rows id_more_item_1 to id_more_item_5 are filled in layout order, and onClick switches on
	 * those same ids, so the two must stay in step.
	 */
	private void initView() {
		initTitleAndBackBtn();
		initChangePassword();
		initFeedbackItem();
		initUpdateItem();
		initServiceItem();
		initAboutItem();
	}

	private void initTitleAndBackBtn() throws Resources.NotFoundException {
		title = (TextView) (findViewById(R.id.id_Title));
		title.setText(getResources().getString(R.string.more));
		backButton = (ImageView) findViewById(R.id.id_title_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
	}

	private void initChangePassword() throws Resources.NotFoundException {
		// Every row reuses the same child ids (id_more_title, id_more_image_tag), so the lookups
		// go through the row view rather than the activity; an activity-wide findViewById would
		// always return the first row's child.
		changePasswordRelativeLayout = (RelativeLayout) (findViewById(R.id.id_more_item_1));
		changePasswordTitle = (TextView) (changePasswordRelativeLayout
				.findViewById(R.id.id_more_title));
		changePasswordTitle.setText(getResources().getString(
				R.string.changePassword));
		changePasswordImage = (ImageView) (changePasswordRelativeLayout
				.findViewById(R.id.id_more_image_tag));
		changePasswordImage
				.setImageResource(R.drawable.ic_more_change_password);
		changePasswordRelativeLayout.setOnClickListener(this);
	}

	private void initFeedbackItem() throws Resources.NotFoundException {
		feedbackRelativeLayout = (RelativeLayout) (findViewById(R.id.id_more_item_2));
		feedbackTitle = (TextView) (feedbackRelativeLayout
				.findViewById(R.id.id_more_title));
		feedbackTitle.setText(getResources().getString(R.string.feedback));
		feedbackImage = (ImageView) (feedbackRelativeLayout
				.findViewById(R.id.id_more_image_tag));
		feedbackImage.setImageResource(R.drawable.ic_more_change_feedback);
		feedbackRelativeLayout.setOnClickListener(this);
	}

	private void initUpdateItem() throws Resources.NotFoundException {
		updateRelativeLayout = (RelativeLayout) (findViewById(R.id.id_more_item_3));
		updateTitle = (TextView) (updateRelativeLayout
				.findViewById(R.id.id_more_title));
		updateTitle.setText(getResources().getString(R.string.update));
		updateImage = (ImageView) (updateRelativeLayout
				.findViewById(R.id.id_more_image_tag));
		updateImage.setImageResource(R.drawable.ic_more_change_update);
		// Only the update row fills its id_more_content text, with the installed version name
		// behind a "v", so a version name of 1.2.0 shows as "v1.2.0".
		updateContent = (TextView) (updateRelativeLayout
				.findViewById(R.id.id_more_content));
		updateContent.setText("v" + MemberTools.getVersionName(this));
		updateRelativeLayout.setOnClickListener(this);
	}

	private void initServiceItem() throws Resources.NotFoundException {
		serviceRelativeLayout = (RelativeLayout) (findViewById(R.id.id_more_item_4));
		serviceTitle = (TextView) (serviceRelativeLayout
				.findViewById(R.id.id_more_title));
		serviceTitle.setText(getResources().getString(R.string.service));
		serviceImage = (ImageView) (serviceRelativeLayout
				.findViewById(R.id.id_more_image_tag));
		serviceImage.setImageResource(R.drawable.ic_more_change_server);
		serviceRelativeLayout.setOnClickListener(this);
	}

	private void initAboutItem() throws Resources.NotFoundException {
		aboutRelativeLayout = (RelativeLayout) (findViewById(R.id.id_more_item_5));
		aboutTitle = (TextView) (aboutRelativeLayout
				.findViewById(R.id.id_more_title));
		aboutTitle.setText(getResources().getString(R.string.about));
		aboutImage = (ImageView) (aboutRelativeLayout
				.findViewById(R.id.id_more_image_tag));
		aboutImage.setImageResource(R.drawable.ic_more_change_about);
		aboutRelativeLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One listener serves all five rows and the back button; any other id falls through the
		// switch and does nothing.
		switch (v.getId()) {
		// 修改密码
		case R.id.id_more_item_1:
			resetPassWord();
			break;
		// 应用反馈
		case R.id.id_more_item_2:
			Intent intent = new Intent(this, FeedbackActivity.class);
			startActivity(intent);
			break;
		// 应用更新
		case R.id.id_more_item_3:
			update();
			break;
		// 客户服务协议
		case R.id.id_more_item_4:
			// The URL is built on each tap from a new UrlManager instance, so a changed base URL
			// takes effect without recreating the screen.
			UrlManager urlManager = UrlManager.newInstance(this);
			String url = urlManager.getTCMMemberUrl() + AGREEMENT_POSTFIX;
			MemberTools.goToWebViewActivity(this, url);
			break;
		// 关于
		case R.id.id_more_item_5:
			UrlManager urlManagerAbout = UrlManager.newInstance(this);
			String urlAbout = urlManagerAbout.getTCMMemberUrl() + ABOUT_TCM;
			MemberTools.goToWebViewActivity(this, urlAbout);
			break;
		// 后退
		case R.id.id_title_back:
			// The activity is popped from MyFragmentActivityManager before finish(), so the
			// manager and the platform drop this instance together.
			MyFragmentActivityManager manager = MyFragmentActivityManager
					.newInstance(this);
			manager.popOneActivity(this);
			finish();
			break;
		}
	}

	private void resetPassWord() {
		Intent intent = new Intent(this, ResetPasswordActivity.class);
		startActivity(intent);
	}

	/**
	 * Reads the cached upgrade data from UpdateDataManager, and opens UpgradeDialog only when the
	 * server version compares as newer than the running one; otherwise it shows an "already
	 * latest" toast.
	 */
	private void update() throws Resources.NotFoundException {
		UpgradeEntity upgradeEntity = UpdateDataManager.getUpdateData(this);
		String newVersion = upgradeEntity.getVersion();// version
		// A null or empty server version is handled like an equal or older one: no dialog, just
		// the toast.
		if (newVersion != null && !newVersion.equals("")) {
			// 对比版本信息
			if (UpdateUtils.compareVersion2(newVersion,
					MemberTools.getVersionName(this)) > 0) {
				// 如果有新版本就提示升级
				Logcat.i(TAG, "有新版本");
				Intent intent = new Intent(getApplicationContext(),
						UpgradeDialog.class);
				startActivity(intent);
			} else {
				MyToast.showToast(this, "已是最新版本");
			}
		} else {
			MyToast.showToast(this, "已是最新版本");
		}
	}

}
