/*
 * Asks for the server configuration of one hospital and category through the StringRequest RPC
 * client, then splits the ReturnData reply into three results for the listener: web API addresses,
 * hospital info and upgrade settings. obtain builds a JSON body with HospitalId and CategoryId,
 * wraps it with RequestTools, and sends it with a fixed function code; this object serves as both
 * the success callback and the error callback. On success the listener gets three calls, in the
 * order web API, hospital, upgrade; on an error response, an empty reply, a null parse or a
 * missing ReturnData, it gets three nulls. The listener field is set by obtain, which therefore
 * must come before the callbacks.
 */
package com.calvidor.tcm.member.net;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.android.szxys.common.request.ErrorListener;
import com.android.szxys.common.request.Listener;
import com.android.szxys.common.request.StringRequest;
import com.android.szxys.common.utils.RequestTools;
import com.calvidor.tcm.member.bean.HospitalInfo;
import com.calvidor.tcm.member.bean.UpgradeConfig;
import com.calvidor.tcm.member.bean.WebApiConfig;
import com.calvidor.tcm.member.log.Logcat;

/**
 * 获取服务器配置信息的业务类
 *
 */
public class ObtainServerConfig implements ErrorListener,Listener<String>{
	
	private static final String TAG = "ObtainServerConfig";
	//获得服务器配置的请求包号
	private static final int FUNCTION_CODE = 22004;
	private static final int BIZCODE = 0;
	//访问服务器配置信息的后缀
	private static final String SERVER_POSTFIX = "/services/rpcservice.ashx";
	private int categoryId = 2;
	//获得配置信息的监听器
	private ObtainServerConfigListener mObtainServerConfigListener = null;
	/**
	 * Fetched from StringRequest.getStringRequestInstance when this object is built, and used for
	 * every send.
	 */
	private StringRequest mStringRequest = StringRequest.getStringRequestInstance();

	public ObtainServerConfig(Context context){}
	
	/**
	 *  获取服务器的配置信息
	 * @param url   服务器URL
	 * @param categoryId   类别ID
	 * @param hospitalId  机构编码
	 * @param obtainServerConfigListener 侦听器
	 */
	public void obtain(String url, int categoryId, int hospitalId, ObtainServerConfigListener obtainServerConfigListener){
		// The given category replaces the field's default of 2, while the request body takes the
		// parameter directly.
		this.categoryId = categoryId;
		mObtainServerConfigListener = obtainServerConfigListener;
		//获取请求数据的byte[]
		byte[] data = getRequestData(hospitalId,categoryId);
		
		//在Url基础上加上指定后缀
		if(!url.endsWith(SERVER_POSTFIX)){
			// A URL that already ends in the postfix is sent unchanged, so passing the full RPC
			// address still yields a single postfix.
			url = url + SERVER_POSTFIX;
		}
		
		//发送请求
		mStringRequest.send(url, BIZCODE, FUNCTION_CODE, data, this, this);

	}
	
	/**
	 * 获得请求数据的byte[]
	 */
	private byte[] getRequestData(int hospitalId, int categoryId){
		// Stays null if building the JSON throws, and in that case null is passed to send as the
		// body.
		byte[] requestData = null;
		
		try {
			JSONObject data = new JSONObject();
			data.put("HospitalId", Integer.valueOf(hospitalId));
			data.put("CategoryId", Integer.valueOf(categoryId));
			// The JSON text, for example an object holding HospitalId 5 and CategoryId 2, becomes
			// bytes in the platform default charset and is wrapped by RequestTools before sending.
			requestData = RequestTools.getRequestBytesForJava(data.toString().getBytes());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestData;
	}
	
	@Override
	public void onResponse(String response) {
		Logcat.i(TAG, "onResponse请求成功:"+response);
		if((null == response) || (TextUtils.isEmpty(response))) {
			responseError();
		}else{
			Logcat.i(TAG, response);
			parseResponseString(response);
		}
	}
	
	private void parseResponseString(String response){
		JSONObject responseObject = JSONObject.parseObject(response);
		if(responseObject == null) {
			responseError();
		}else {
			// getJSONObject gives null when ReturnData is absent, and that case is reported as the
			// three-null error.
			JSONObject jsonObject = responseObject.getJSONObject("ReturnData");
			if(jsonObject == null) {
				responseError();
			}else {
				// These parses need Settings, HospitalInfo and UpgradeSvr inside ReturnData; they
				// run one at a time, so the web API result reaches the listener before the other
				// two are parsed.
				mObtainServerConfigListener.obtainWebApiConfig(parseWebApiConfig(jsonObject));
				mObtainServerConfigListener.obtainHospitalInfo(parseHospitalInfo(jsonObject));
				mObtainServerConfigListener.obtainUpdateConfig(parseUpgradeConfig(jsonObject));
			}
		}
	}
	
	private HospitalInfo parseHospitalInfo(JSONObject jsoj){
		String string = jsoj.getString("HospitalInfo");
		// HospitalInfo is read as text and parsed again into the bean by fastjson.
		return JSONObject.parseObject(string, HospitalInfo.class);
	}
	
	private WebApiConfig parseWebApiConfig(JSONObject jsoj){
		
		JSONArray settings = jsoj.getJSONArray("Settings");
		WebApiConfig webApiConfig = new WebApiConfig();
		// Each Settings entry is a Key/Value pair; keys match regardless of case, unknown keys are
		// skipped, and a repeated key overwrites the earlier value.
		for(int index=0; index < settings.size(); ++index){
			JSONObject jsonObject = (JSONObject) settings.get(index);
			String key = jsonObject.getString("Key");
			String value = jsonObject.getString("Value");
			
			if(key.equalsIgnoreCase("TCMIMAPI")) {
				webApiConfig.setTCMIMAPI(value);
			}else if(key.equalsIgnoreCase("TCMOAuthAPI")) {
				// For example, value B/OAuth becomes B/OAuth/Issuer, while B/OAuth/Issuer stays as
				// it is.
				if(!value.endsWith("/Issuer")) {
					value += "/Issuer";
				}
				webApiConfig.setTCMOAuthAPI(value);
			}else if(key.equalsIgnoreCase("TCMDoctorUrl")) {
				webApiConfig.setTCMDoctorUrl(value);
			}else if(key.equalsIgnoreCase("TCMMemberUrl")) {
				webApiConfig.setTCMMemberUrl(value);
			}
		}
		
		return webApiConfig;
		
	}
	
	private UpgradeConfig parseUpgradeConfig(JSONObject jsoj){
		
		UpgradeConfig upgradeConfig = new UpgradeConfig();
		JSONObject upgradeSvr = jsoj.getJSONObject("UpgradeSvr");
		
		String updateUrl = upgradeSvr.getString("UpgradeServerUrl");
		// The null check lets a missing UpgradeServerUrl through as null; any other value gets the
		// RPC postfix once, as in obtain.
		if(updateUrl != null && !updateUrl.endsWith(SERVER_POSTFIX)){
			updateUrl = updateUrl + SERVER_POSTFIX;
		}
		upgradeConfig.setUpdateUrl(updateUrl);
		
		String downloadUrl = upgradeSvr.getString("DirServerUrl");
		if(downloadUrl != null && !downloadUrl.endsWith(SERVER_POSTFIX)){
			downloadUrl = downloadUrl + SERVER_POSTFIX;
		}
		
		upgradeConfig.setDownloadUrl(downloadUrl);
		
		String projectCode = upgradeSvr.getString("ProjectCode");
		upgradeConfig.setProjectCode(projectCode);
		
		return upgradeConfig;
	}

	@Override
	public void onErrorResponse(long error) {
		
		Logcat.i(TAG, "onResponse请求失败");
		Logcat.i(TAG, "Error:" + String.valueOf(error));
		responseError();
	}
	
	/**
	 * This order differs from the success path, since hospital info is reported first here.
	 */
	private void responseError(){
		mObtainServerConfigListener.obtainHospitalInfo(null);
		mObtainServerConfigListener.obtainWebApiConfig(null);
		mObtainServerConfigListener.obtainUpdateConfig(null);
	}
	
	/**
	 * For each handled reply all three methods are called, each with null on failure.
	 */
	public static interface ObtainServerConfigListener{
		public void obtainWebApiConfig(WebApiConfig webApiConfig);
		public void obtainHospitalInfo(HospitalInfo hospitalInfo);
		public void obtainUpdateConfig(UpgradeConfig updateConfig);
	}
}
