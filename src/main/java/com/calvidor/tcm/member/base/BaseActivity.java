/*
 * Keeps MyFragmentActivityManager's record in step with activity lifecycles: each subclass is
 * pushed during creation and popped on destruction, through the manager obtained with the
 * application context.
 */
package com.calvidor.tcm.member.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.calvidor.tcm.member.manager.MyFragmentActivityManager;

/**
 * 所有界面的基础类: 创建时登记到MyFragmentActivityManager，销毁时移除
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyFragmentActivityManager.newInstance(getApplicationContext()).pushOneActivity(this);
	}

	@Override
	protected void onDestroy() {
		MyFragmentActivityManager.newInstance(getApplicationContext()).popOneActivity(this);
		super.onDestroy();
	}
}
