/*
 * Builds a GET URL from a base address and a consultation id, sends it through HttpRequest with
 * this object as the response handler, and turns the reply into one DoctorInformation for the
 * listener. A reply passes three checks in order: it has a JSON body, it has the ErrorCode,
 * ErrorMsg and ReturnData fields, and its ErrorCode is 0; a failed check or an HTTP failure hands
 * the listener null. obtain stores the listener in a field, so it must run before any callback,
 * and a second obtain on the same object replaces the listener that a pending reply will reach.
 */
package com.calvidor.tcm.member.net;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.calvidor.tcm.member.bean.DoctorInformation;
import com.calvidor.tcm.member.log.Logcat;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one doctor record for a consultation and reports it through the listener, where null
 * means failure, as it does when a field is missing.
 */
public class ObtainDoctorInformation extends JsonHttpResponseHandler {
	
	private static final String TAG = "ObtainDoctorInformation";
	
	/**
	 * String.format fills the %s with the consultation id; for example, base B and id 7 give
	 * B/inquiry/Medical/get?id=7.
	 */
	private static final String REQUEST_POSTFIX = "/inquiry/Medical/get?id=%s";

	private Context mContext;
	
	private ObtainDoctorInformationListener mObtainDoctorInformationListener;

	public ObtainDoctorInformation(Context context) {
		mContext = context;
	}
	
	public void obtain(String url, String consultId, ObtainDoctorInformationListener obtainDoctorInformationListener){
		
		mObtainDoctorInformationListener = obtainDoctorInformationListener;
		
		String requestUrl = intiRequestUrl(url, consultId);
		
		HttpRequest request = new HttpRequest(mContext);
		request.getRequest(requestUrl, this);
		
	}
	
	private String intiRequestUrl(String url, String consultId){
		// The postfix is appended before formatting, so the whole string, base included, serves as
		// the format pattern, and the id fills its single %s.
		return String.format(url + REQUEST_POSTFIX, consultId);
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		// The parent handler runs first; the listener then gets null whether or not the server
		// sent an error body.
		super.onFailure(statusCode, headers, throwable, errorResponse);
		
		if(errorResponse == null) {
			Logcat.i(TAG, "onFailure::errorResponse==null");
		}else {
			Logcat.i(TAG, "onFailure::"+errorResponse);
		}
		
		mObtainDoctorInformationListener.obtainDoctorInformationRespond(null);
	}

	/** A body that is not JSON, on an error status or on success, is reported as null too. */
	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		onFailure(statusCode, headers, throwable, (JSONObject) null);
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		parseSuccessResponse(response);
	}
	
	private void parseSuccessResponse(JSONObject jsonObject){
		if(jsonObject == null) {
			mObtainDoctorInformationListener.obtainDoctorInformationRespond(null);
		}else {
			parseSuccessData(jsonObject);
		}
	}
	
	private void parseSuccessData(JSONObject jsonObject){
		try {
			// getInt and getString throw JSONException for an absent key, so even ErrorMsg, which
			// a successful reply never uses, must be present for a record to come through.
			int errorCode = jsonObject.getInt("ErrorCode");
			String errorMsg = jsonObject.getString("ErrorMsg");
			String returaDataString = jsonObject.getString("ReturnData");
			
			// Only ErrorCode 0 yields a record; for example, ErrorCode 3 logs ErrorMsg and reports
			// null.
			if(errorCode == 0) {
				parseDoctorInformation(returaDataString);
			}else {
				parseError(errorMsg);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			mObtainDoctorInformationListener.obtainDoctorInformationRespond(null);
		}
		
	}
	
	private void parseDoctorInformation(String returaDataString){
		// ReturnData is taken as text and parsed a second time by fastjson, which maps its fields
		// by name onto DoctorInformation.
		DoctorInformation doctorInformation = com.alibaba.fastjson.JSONObject.parseObject(returaDataString, DoctorInformation.class);
		mObtainDoctorInformationListener.obtainDoctorInformationRespond(doctorInformation);
	}

	
	private void parseError(String errorMsg){
		// An empty or missing message is not logged, but the listener is still told null.
		if(!TextUtils.isEmpty(errorMsg)) {
			Logcat.i(TAG, errorMsg);
		}
		mObtainDoctorInformationListener.obtainDoctorInformationRespond(null);
	}
	
	/**
	 * The caller implements this; it receives the parsed record, or null on every failure path.
	 */
	public static interface ObtainDoctorInformationListener{
		public void obtainDoctorInformationRespond(DoctorInformation doctorInformation);
	}
}
