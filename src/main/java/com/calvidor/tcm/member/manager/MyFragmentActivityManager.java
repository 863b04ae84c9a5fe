/*
 * Tracks open activities in one process-wide list so they can all be closed together. Screens add
 * themselves with pushOneActivity and remove themselves with popOneActivity, and finishAllActivity
 * closes whatever remains. All list access is synchronized on the singleton.
 */
package com.calvidor.tcm.member.manager;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的Activity管理类: 打开时入栈，关闭时出栈，退出时全部关闭
 */
public class MyFragmentActivityManager {

	private static MyFragmentActivityManager mManager;

	/** 当前打开的Activity */
	private final List<Activity> mActivities = new ArrayList<Activity>();

	/**
	 * The context argument is unused, and every call returns the same instance.
	 */
	public static synchronized MyFragmentActivityManager newInstance(Context context) {
		if (mManager == null) {
			mManager = new MyFragmentActivityManager();
		}
		return mManager;
	}

	private MyFragmentActivityManager() {
	}

	/**
	 * 添加一个打开的Activity(已存在时不重复添加)
	 */
	public synchronized void pushOneActivity(Activity activity) {
		if (activity != null && !mActivities.contains(activity)) {
			mActivities.add(activity);
		}
	}

	/**
	 * 移除一个Activity(由调用者自行finish)
	 */
	public synchronized void popOneActivity(Activity activity) {
		mActivities.remove(activity);
	}

	/**
	 * 关闭所有打开的Activity
	 */
	public synchronized void finishAllActivity() {
		// Copies and clears the list before finishing, so an activity that pops itself during
		// finish() on this thread does not change the list being iterated. The synchronized lock
		// is reentrant, so that pop would otherwise raise a ConcurrentModificationException.
		List<Activity> list = new ArrayList<Activity>(mActivities);
		mActivities.clear();
		for (Activity activity : list) {
			// Activities that are already finishing are skipped, so none gets a second finish
			// call.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
