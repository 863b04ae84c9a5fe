/*
 * Hosts the three main tabs in the pager that AbstractTableActivity supplies and restyles a tab's
 * icon and text when the selection moves. It shows the unread badge that the message fragment
 * reports through MessageFragmentCallBack. While alive it listens for chat-SDK message events and
 * forwards them as a refresh event on the default EventBus. Logout, reached through quitApp's
 * dialog, shuts down the session services before returning to the login page.
 */
package com.calvidor.tcm.member;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvidor.tcm.member.base.AbstractTableActivity;
import com.calvidor.tcm.member.base.AdapterItemListener;
import com.calvidor.tcm.member.hx.HuanXinLogin;
import com.calvidor.tcm.member.log.Logcat;
import com.calvidor.tcm.member.manager.MyFragmentActivityManager;
import com.calvidor.tcm.member.manager.TcmDaoManager;
import com.calvidor.tcm.member.manager.TokenManager;
import com.calvidor.tcm.member.push.PushMessageManager;
import com.calvidor.tcm.member.view.DialogBox;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 主页面：消息、看中医、我的 三个标签
 */
public class MainActivity extends AbstractTableActivity implements MessageFragmentCallBack, EMEventListener {

	private static final String TAG = "MainActivity";

	/**
	 * mTabs, mTabIcons, mTabTexts and both icon arrays share one index order (msg, tcm, me, as in
	 * their view ids), because selectedView indexes them all with the same position.
	 */
	private List<View> mTabs;
	private ImageView[] mTabIcons;
	private TextView[] mTabTexts;
	private TextView mRedPoint;

	private static final int[] ICON_DEFAULT = {R.drawable.ic_tab_msg_default, R.drawable.ic_tab_doctor_default, R.drawable.ic_tab_me_default};
	private static final int[] ICON_SELECTED = {R.drawable.ic_tab_msg_selected, R.drawable.ic_tab_doctor_selected, R.drawable.ic_tab_me_selected};
	/**
	 * ARGB colours for unselected and selected tab text.
	 */
	private static final int COLOR_DEFAULT = 0xff8a8a8a;
	private static final int COLOR_SELECTED = 0xff2f9a6a;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		EMChatManager.getInstance().registerEventListener(this);
	}

	@Override
	protected void initTableView() {
		mTabs = new ArrayList<View>();
		mTabs.add(findViewById(R.id.id_main_tab_msg));
		mTabs.add(findViewById(R.id.id_main_tab_tcm));
		mTabs.add(findViewById(R.id.id_main_tab_me));
		mTabIcons = new ImageView[]{(ImageView) findViewById(R.id.iv_main_tab_msg),
				(ImageView) findViewById(R.id.iv_main_tab_tcm), (ImageView) findViewById(R.id.iv_main_tab_me)};
		mTabTexts = new TextView[]{(TextView) findViewById(R.id.id_main_message),
				(TextView) findViewById(R.id.id_main_see_the_doctor), (TextView) findViewById(R.id.id_main_my)};
		mRedPoint = (TextView) findViewById(R.id.id_main_redPoint_msg);
	}

	@Override
	protected AdapterItemListener getAdapterItemListener() {
		return new AdapterItemListener() {
			@Override
			public Fragment getItemFragment(int position) {
				// Any position other than 0 or 1 gives MineFragment.
				switch (position) {
				case 0:
					return new MessageFragment();
				case 1:
					return TCMFragment.newInstance(position);
				default:
					return new MineFragment();
				}
			}
		};
	}

	@Override
	protected List<View> getTableList() {
		return mTabs;
	}

	@Override
	protected int getViewPagerId() {
		return R.id.id_main_viewpager;
	}

	@Override
	protected void selectedView(int lastPosition, int selectedPosition) {
		// The previous tab is reset before the new one is styled, so when both positions are equal
		// the tab still ends up selected.
		mTabIcons[lastPosition].setImageResource(ICON_DEFAULT[lastPosition]);
		mTabTexts[lastPosition].setTextColor(COLOR_DEFAULT);
		mTabs.get(lastPosition).setSelected(false);
		mTabIcons[selectedPosition].setImageResource(ICON_SELECTED[selectedPosition]);
		mTabTexts[selectedPosition].setTextColor(COLOR_SELECTED);
		mTabs.get(selectedPosition).setSelected(true);
	}

	@Override
	public void initFinish(String value) {
		Logcat.i(TAG, "消息加载完成:" + value);
	}

	/**
	 * 消息标签上的未读数
	 */
	@Override
	public void unReadMsgCount(int count) {
		if (count > 0) {
			// Counts above 99 show as 99+, e.g. 150; zero or negative counts hide the badge.
			mRedPoint.setText(count > 99 ? "99+" : String.valueOf(count));
			mRedPoint.setVisibility(View.VISIBLE);
		} else {
			mRedPoint.setVisibility(View.GONE);
		}
	}

	/**
	 * 环信新消息：刷新消息列表
	 */
	@Override
	public void onEvent(EMNotifierEvent event) {
		switch (event.getEvent()) {
		case EventNewMessage:
		case EventOfflineMessage:
			Logcat.i(TAG, "收到环信新消息");
			// The plain string itself is the event, so only EventBus subscribers that take a
			// String receive it, and they must compare its value.
			EventBus.getDefault().post("eventbus_refresh_msg");
			break;
		default:
			break;
		}
	}

	/**
	 * 退出登录：确认后注销环信、停止token定时、解绑推送、关闭数据库，回到登录页面
	 */
	public void quitApp() {
		final DialogBox dialog = new DialogBox(this, DialogBox.TYPE_DEFAILT);
		dialog.setTitle(getResources().getString(R.string.prompt));
		dialog.setMessage(getString(R.string.quit_tips_main));
		dialog.getClickedState(new DialogBox.OnStateListener() {
			@Override
			public void OnClick(String which) {
				if (DialogBox.Key_POSITIVE_BUTTON.equals(which)) {
					logout();
				} else {
					dialog.Close();
				}
			}
		});
		// Hides the neutral button; only the positive choice logs out, and any other closes the
		// dialog.
		dialog.setBtnVisible(DialogBox.INDEX_NEUTRAL, View.GONE);
		dialog.show();
	}

	private void logout() {
		// Chat logout, token timer stop, push unbinding and database close all run before the
		// login page starts and this activity is removed from the manager and finished.
		HuanXinLogin.newInstance(getApplicationContext()).logout();
		TokenManager.newInstance(getApplicationContext()).stop();
		PushMessageManager.newInstance(getApplicationContext()).unBindForApp();
		TcmDaoManager.newInstance(getApplicationContext()).close();
		Logcat.i(TAG, "退出登录");
		startActivity(new Intent(getApplicationContext(), LoginActivity.class));
		MyFragmentActivityManager.newInstance(this).popOneActivity(this);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy so no further chat events reach a destroyed activity;
		// this pairs with the registration in onCreate.
		EMChatManager.getInstance().unregisterEventListener(this);
		super.onDestroy();
	}
}
