/*
 * Logs the member into the Easemob chat SDK on a background thread. initHx derives the account and
 * password from the app user id and starts a thread that logs out and logs in again with this
 * object as the callback. onSuccess and onError record the result in a static flag and forward it
 * to the LoginListener given to initHx. newInstance hands out one shared instance.
 */
package com.calvidor.tcm.member.hx;

import android.content.Context;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.calvidor.tcm.member.util.MemberTools;

/**
 * 环信登录
 */
public class HuanXinLogin implements EMCallBack {

	private static HuanXinLogin mHuanXinLogin;

	/** true 为已登吕，flase 没登吕 */
	private static boolean isLogin = false;
	/**
	 * 环信账号
	 */
	private String mHxUserName;
	/**
	 * 环信密码
	 */
	private String mHxPassWord;

	private static Context mContext;

	/**
	 * 监听器
	 */
	private LoginListener mLoginListener;
	/** 后台登吕线程 */
	private Thread mLoginThread;

	/** 登吕线程 */
	private Runnable loginRunnable = new Runnable() {

		@Override
		public void run() {
			login(mLoginListener);

		}
	};

	/**
	 * 获取对象
	 * 
	 * @param mContexts
	 *            ,上下文对象
	 * @return 返回一个实例
	 */
	public static HuanXinLogin newInstance(Context mContexts) {

		// The static context is replaced on every call, even when the instance already exists.
		mContext = mContexts;
		if (HuanXinLogin.instanceIsNull()) {
			synchronized (HuanXinLogin.class) {
				// The null check is repeated inside the lock so two threads cannot both create an
				// instance.
				if (HuanXinLogin.instanceIsNull()) {
					mHuanXinLogin = new HuanXinLogin();
				}
			}
		}
		return mHuanXinLogin;
	}

	/**
	 * 初始化 环信
	 * 
	 * @param userId
	 *            用户id
	 */
	public void initHx(String userId, LoginListener mLoginListener) {

		// Each call replaces the listener and starts a new login thread. The callbacks call the
		// listener without a null check, so it must not be null.
		this.mLoginListener = mLoginListener;
		// 获得环信账号和密码
		mHxUserName = initHxAccount(userId);
		mHxPassWord = initPassword(mHxUserName);
		mLoginThread = new Thread(loginRunnable);
		mLoginThread.start();
	}

	/**
	 * 登吕
	 * 
	 * @param mLoginListener
	 */
	private void login(LoginListener mLoginListener) {

		// Any current session is ended before logging in with the new credentials.
		EMChatManager.getInstance().logout();

		Log.e("ivan", "mHxUserName:" + mHxUserName);

		EMChatManager.getInstance().login(mHxUserName, mHxPassWord, this);

	}

	/**
	 * mHxUserName的密码
	 * 
	 * @param hxUserName
	 * @return hxUserName的密码
	 */
	private String initPassword(String hxUserName) {
		// 获取hx密码:去掉账号前缀后Md5加密
		hxUserName = hxUserName.replace("pat_", "");
		// replace removes every "pat_", not just the prefix. For example, account pat_123 gives
		// the MD5 of 123.
		return MemberTools.getMD5Code(hxUserName);
	}

	/**
	 * 初始化 环信账号
	 * 
	 * @param userId
	 * @return hxUserName
	 */
	private String initHxAccount(String userId) {
		String hxUserName;

		// For example, 123 becomes pat_123, while pat_123 stays unchanged.
		if (userId.startsWith("pat_")) {
			hxUserName = userId;
		} else {
			hxUserName = "pat_" + userId;
		}
		return hxUserName;
	}



	@Override
	public void onError(int errorCode, String errorMsg) {

		// isLogin is static, so every caller of getLoginState sees the last result.
		setLogState(false);

		// 登陆失败 //
		Log.e("ivan", "errorMsg:" + errorMsg);

		mLoginListener.loginFail(errorMsg);

	}

	@Override
	public void onProgress(int process, String status) {

	}

	@Override
	public void onSuccess() {
		setLogState(true);
		mLoginListener.loginSucceed(true);

	}

	/**
	 * 注销
	 */
	public void logout() {

		// Leaves isLogin unchanged; only the login callbacks set it.
		EMChatManager.getInstance().logout();
	}

	/** 返回登录状态 */
	public boolean getLoginState() {
		return HuanXinLogin.isLogin;
	}

	/**
	 * 设置登吕状态
	 * 
	 * @param islogin
	 */
	private static void setLogState(boolean islogin) {
		HuanXinLogin.isLogin = islogin;
	}

	/**
	 * @return 如果 mHuanXinLogin ==null ,返回true
	 */
	private static boolean instanceIsNull() {

		return mHuanXinLogin == null;
	}

}
