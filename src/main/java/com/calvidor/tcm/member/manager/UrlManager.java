/*
 * Returns three API base URLs read from a WebApiConfig loaded through ConfigDataManager. The
 * config is static. When it is null, each getter calls initInstance(), which builds a new instance
 * whose constructor loads the config again, and then calls itself again until a config is loaded.
 */
package com.calvidor.tcm.member.manager;

import android.content.Context;

import com.calvidor.tcm.member.bean.WebApiConfig;

/**
 * Description: get url from WebApi configuration
 */
public class UrlManager {

	private static UrlManager mUrlManager;

	private static WebApiConfig mWebApiConfig;

	private static Context mContext;

	public static UrlManager newInstance(Context context) {
		mContext = context;
		initInstance();
		return mUrlManager;
	}

	private UrlManager() {
		// Get WebApi Configuration data
		ConfigDataManager configDataManager = ConfigDataManager.newInstance(mContext);
		mWebApiConfig = configDataManager.getWebApiConfig();
	}

	/**
	 * getTCMMemberUrl
	 * 
	 * @return String
	 */
	public String getTCMMemberUrl() {
		
		if(mWebApiConfig != null) {
			return mWebApiConfig.getTCMMemberUrl();
		}else {
			initInstance();
			return getTCMMemberUrl();
		}
	}

	/**
	 * getTCMIMAPI
	 * 
	 * @return String
	 */
	public String getTCMIMAPI() {
		
		if(mWebApiConfig != null) {
			return mWebApiConfig.getTCMIMAPI();
		}else {
			initInstance();
			return getTCMIMAPI();
		}
	}

	/**
	 * getTCMOAuthAPI
	 * 
	 * @return String
	 */
	public String getTCMOAuthAPI() {
		
		if(mWebApiConfig != null) {
			return mWebApiConfig.getTCMOAuthAPI();
		}else {
			initInstance();
			return getTCMOAuthAPI();
		}
	}
	
	private static void initInstance() {
		// A new instance is built when none exists and also when the config is still null, so the
		// load is retried.
		if (UrlManager.instanceIsNull() || mWebApiConfig == null) {
			mUrlManager = new UrlManager();
		}
	}
	
	private static boolean instanceIsNull() {
		return mUrlManager == null;
	}

}
