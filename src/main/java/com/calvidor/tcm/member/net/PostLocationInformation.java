/*
 * Posts a patient's position, a city name plus a "latitude,longitude" text, as form fields to the
 * base URL with a fixed path appended, using this object as the response handler. The reply is
 * reduced to one boolean for the listener: true only when the body is JSON whose ReturnMsg holds
 * ErrorCode "0", and false for an HTTP failure, an empty body, a null parse, or a missing or
 * nonzero code. startPost stores the listener in a field, so it must run before the callback, and
 * a later call replaces it.
 */
package com.calvidor.tcm.member.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calvidor.tcm.member.log.Logcat;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

public class PostLocationInformation extends AsyncHttpResponseHandler {

	private static final String TAG = "PostLocationInformation";
	private static final String URL_POSTFIX = "/user/Patient/AddPatientAddress";
	private Context mContext;
	private PostLocationListener mPostLocationListener;
	
	public interface PostLocationListener {
		public void postLocation(boolean result);
	}

	public PostLocationInformation(Context context) {
		mContext = context;
	}

	public void startPost(String url, String id, String cityName,
			double latitude, double longitude, PostLocationListener listener){
		mPostLocationListener = listener;
		String cloudUrl = url + URL_POSTFIX;
		HttpRequest request = new HttpRequest(mContext);
		HashMap<String, String> params = initRequestParamsMap(id, cityName, latitude, longitude);
		request.postRequest(cloudUrl, params, this);
	}

	private HashMap<String, String> initRequestParamsMap(String id,
			String cityName, double latitude, double longitude) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Patientid", id);
		params.put("Postion", cityName);
		// Doubles are joined in Java's default text form; for example, 31.2 and 121.5 give
		// "31.2,121.5".
		String postionCoordinate = latitude+","+longitude;
		Logcat.i(TAG, postionCoordinate);
		params.put("PostionCoordinate", postionCoordinate);
		return params;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
			Throwable error) {
		// The body, when present, is only logged, and the result is false either way.
		if (responseBody != null) {
			String string = new String(responseBody);
			Logcat.i(TAG, string);
			
			Log.e("dev", "string");
		} else {
			Logcat.i(TAG, "onFailure==null");
			
			Log.e("dev", "onFailure==null");
		}
		
		mPostLocationListener.postLocation(false);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		if (responseBody != null) {
			parseResponse(responseBody);
		} else {
			Log.e("dev", "onSuccess==null:");
			
			Logcat.i(TAG, "onSuccess==null");
			
			mPostLocationListener.postLocation(false);
		}

	}

	private void parseResponse(byte[] responseBody) {
		String string = new String(responseBody);
		Logcat.i(TAG, string);
		Log.e("dev", "string:"+string);
			
			JSONObject response = JSON.parseObject(string);
			
			// A body that parses to null counts as failure.
			if(response == null){
				mPostLocationListener.postLocation(false);
			}else{
				JSONObject returnMsgObject = response.getJSONObject("ReturnMsg");
				if(returnMsgObject != null){
					// ErrorCode is read as text, so a numeric 0 in the JSON also matches "0".
					String errorCode = returnMsgObject.getString("ErrorCode");
					String errorMsg = returnMsgObject.getString("ErrorMsg");
					if(!TextUtils.isEmpty(errorMsg)){
						Logcat.i(TAG, errorMsg);
					}
					
					// For example, ErrorCode 0 gives true, while 1, a missing code or a missing
					// ReturnMsg gives false.
					if(errorCode != null && errorCode.equals("0")){
						
						mPostLocationListener.postLocation(true);
					}else{
						mPostLocationListener.postLocation(false);
					}
				}else{
					mPostLocationListener.postLocation(false);
				}
			}
		
	}

}
