/*
 * Application entry point that, after the logging base class starts, sets up the shared
 * ImageLoader and the chat SDK helper. It exposes the application context and one shared set of
 * image display options to the app.
 */
package com.calvidor.tcm.member;

import android.content.Context;
import android.graphics.Bitmap;

import com.calvidor.tcm.member.log.BaseLogApplication;
import com.calvidor.tcm.member.log.Logcat;
import com.calvidor.tcm.member.manager.HuanXinHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 程序入口：日志与异常捕获(BaseLogApplication)、图片加载、环信初始化
 */
public class MemberApplication extends BaseLogApplication {

	private static final String TAG = "MemberApplication";

	public static Context applicationContext;

	private static DisplayImageOptions mDisplayImageOptions;

	@Override
	public void onCreate() {
		// Assigned before super.onCreate, so the static context is already set while the base
		// class initialises.
		applicationContext = getApplicationContext();
		super.onCreate();
		initImageLoader();
		initHuanXin();
	}

	/**
	 * 图片加载初始化
	 */
	private void initImageLoader() {
		// Uses three loader threads, keeps one cached size per image in memory, and makes the
		// shared options the default for displayImage calls that pass none.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory()
				.defaultDisplayImageOptions(getDisplayImageOptions())
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 环信初始化：按当前模式的appkey初始化，并监听连接状态
	 */
	private void initHuanXin() {
		HuanXinHelper helper = HuanXinHelper.newInstance(this);
		helper.init(BuildConfig.DEBUG);
		helper.setHuanXinConnectionListener();
		Logcat.i(TAG, "环信初始化完成");
	}

	/**
	 * 头像等网络图片的显示配置
	 */
	public static DisplayImageOptions getDisplayImageOptions() {
		if (mDisplayImageOptions == null) {
			// Built on the first call and reused afterwards. RGB_565 stores 2 bytes per pixel
			// without alpha.
			mDisplayImageOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_default_user)
					.showImageForEmptyUri(R.drawable.ic_default_user)
					.showImageOnFail(R.drawable.ic_default_user)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return mDisplayImageOptions;
	}
}
