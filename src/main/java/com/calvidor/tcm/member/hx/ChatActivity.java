/*
 * Hosts one ChatFragment in R.id.container and hands the launching intent's extras straight
 * through as the fragment's arguments, so the keys the caller puts in the intent are the ones the
 * fragment reads.
 */
package com.calvidor.tcm.member.hx;

import android.os.Bundle;

import com.calvidor.tcm.member.R;
import com.calvidor.tcm.member.base.BaseActivity;

/**
 * 聊天页面，承载ChatFragment，intent的参数即fragment的参数
 */
public class ChatActivity extends BaseActivity {

	private ChatFragment chatFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_chat);
		chatFragment = new ChatFragment();
		// getExtras() returns null when the intent carries no extras, and the fragment then gets
		// null arguments.
		chatFragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
	}
}
