/*
 * Keeps an access token and its save time in the shared-preferences file sp_token, and fetches new
 * tokens through Checker from a URL stored in the same file. A token counts as valid for 30
 * minutes after its save time. getToken() returns a valid token at once; otherwise it starts a
 * request and polls in 200 ms sleeps until a token arrives, 4000 ms have passed or four requests
 * have been sent. initToken() starts a Timer that posts to a Handler every 25 minutes, and the
 * Handler requests a new token.
 */
package com.calvidor.tcm.member.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.calvidor.tcm.member.log.Logcat;
import com.calvidor.tcm.member.net.Checker;
import com.calvidor.tcm.member.net.TokenListener;

import java.util.Timer;
import java.util.TimerTask;

public class TokenManager {

	private static final String TAG = "TokenManager";

	private static final String TOKEN_FILE_NAME = "sp_token";

	private static final String TOKEN = "token";

	private static final String SAVE_TIME = "save_time";

	public static final String URL = "url";

	private static TokenManager mTokenManager;

	private static Context mContext;

	private static Checker mChecker = new Checker();

	// 30分钟
	private static final long TIME = 1000 * 60 * 30;

	/**
	 * Shared between the request starter and its callback; a new request is sent only after the
	 * previous one has answered.
	 */
	private static volatile boolean isFinished = true;

	private static int requestCount = 0;

	private TokenManager() {
	}

	public static TokenManager newInstance(Context context) {
		mContext = context;
		if (TokenManager.instanceIsNull()) {
			synchronized (instanceLock) {
				if (TokenManager.instanceIsNull()) {
					mTokenManager = new TokenManager();
				}
			}
		}
		return mTokenManager;
	}

	/**
	 * 获取保存token时的时间
	 * 
	 * @throws NumberFormatException
	 */
	private long getCreatTime() throws NumberFormatException {
		// With no saved time this returns 0, so the token's age equals the full current epoch
		// millis and it counts as expired. A non-numeric value throws NumberFormatException.
		String creatTimeString = getValue(mContext, SAVE_TIME);
		return TextUtils.isEmpty(creatTimeString) ? 0 : Long.parseLong(creatTimeString);
	}

	private static void getTokenFromServer() {
		isFinished = false;
		if (!TextUtils.isEmpty(getValue(mContext, URL))) {
			mChecker.getToken(getValue(mContext, URL), new TokenListener() {
				@Override
				public void getToken(String token) {
					isFinished = true;
					// An empty or null answer still clears isFinished but keeps the old token and
					// save time.
					if (!TextUtils.isEmpty(token)) {
						saveToken(mContext, token);
					}
				}
			});
		}
	}

	/**
	 * save token and save time when saving
	 * 
	 * @param context
	 * @param token
	 */
	private static synchronized void saveToken(Context context, String token) {
		save(context, SAVE_TIME, String.valueOf(System.currentTimeMillis()));
		save(context, TOKEN, token);
	}

	private static synchronized void save(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(TOKEN_FILE_NAME, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();

	}

	public static String getValue(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(TOKEN_FILE_NAME, Context.MODE_MULTI_PROCESS);
		String value = sp.getString(key, null);
		return value;
	}

	/**
	 * Determine whether the token is available
	 * 
	 * @return
	 */
	private boolean isAvailableToken() {
		long creatTime = getCreatTime();
		return System.currentTimeMillis() - creatTime < TIME;
	}
	
	/**
	 * 保存TokenUrl
	 * 
	 * @param tokenUrl
	 */
	public static void saveTokenUrl(Context context, String tokenUrl) {
		mContext = context;
		save(context, TokenManager.URL, tokenUrl);
		getTokenFromServer();
	}

	/**
	 * time and requestCount are static and shared by all callers of getToken(); reInit() resets
	 * both whenever getToken() returns.
	 */
	private static long time = 0;

	// 等待token的最长时间（毫秒）
	private static long OUT_TIME = 4000;

	/**
	 * get token
	 * @return
	 */
	public String getToken() {
		if (isAvailableToken()) {
			reInit();
			return getValue(mContext, TOKEN);
		} else if (time >= OUT_TIME) {
			reInit();
			return null;
		} else {
			// Example with no answer from the server: the first pass sends request 1 and waits 200
			// ms. Later passes only wait while isFinished is false, so after 20 waits time reaches
			// 4000 and null is returned. If answers do come back but are empty, each pass sends a
			// new request until requestCount is 4, and the next pass returns null.
			if (requestCount <= 3) {
				if (isFinished) {
					requestCount++;
					getTokenFromServer();
				}
				time += 200;
				threadSleep(200);
			} else {
				reInit();
				return null;
			}
			// Each retry recurses; since every pass adds 200 to time, the depth stays near 20.
			return getToken();
		}
	}
	
	
	private void reInit() {
		time = 0;
		requestCount = 0;
	}

	private void threadSleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// Static, so the timer stays reachable from the instance that newInstance returns after initToken.
	private static Timer mTimer = null;
	private TimerTask mTimerTask = new TimerTask() {
		public void run() {
			Logcat.i(TAG, "mTimerTask执行");
			mHandler.sendEmptyMessage(0);

		}
	};

	// 定时任务通过Handler在其所在线程中请求token
	private static Handler mHandler = new Handler() {
		// The message content is ignored; any message sent to this Handler triggers a request.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			getTokenFromServer();
		}
	};

	/**
	 * 停止定时发送并释放当前实例
	 */
	public void stop() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mTokenManager = null;
	}

	private static Object instanceLock = new Object();

	public static long timerTime = 1000 * 60 * 25;

	/**
	 * 初始化token，定时发送
	 */
	public synchronized void initToken() {
		// stop() cancels the running timer and drops the singleton, so repeated calls leave only
		// one timer scheduled.
		stop();
		if (mTokenManager == null) {
			mTokenManager = newInstance(mContext);
		}

		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();

		// The task posts to mHandler, so the token request runs on the handler's looper thread and
		// not on the timer thread. It is the new instance's task, which no timer has scheduled yet.
		mTimer.schedule(mTokenManager.mTimerTask, 0, timerTime);// 立即开始，间隔timerTime

	}

	private static boolean instanceIsNull() {
		return mTokenManager == null;
	}

}
