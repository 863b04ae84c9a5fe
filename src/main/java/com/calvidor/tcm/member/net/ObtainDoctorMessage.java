/*
 * Fetches consult messages for one id as a single page of up to Integer.MAX_VALUE records of types
 * 0, 1 and 4, and hands them to the listener as a list of DoctorMessage. Every failure path (an
 * HTTP error, a non-JSON body, a null body or a missing RecordList) delivers a new empty ArrayList
 * rather than null, so the listener sees failure and no messages alike. obtain stores the listener
 * in a field before sending, with this object as the response handler.
 */
package com.calvidor.tcm.member.net;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.calvidor.tcm.member.bean.DoctorMessage;
import com.calvidor.tcm.member.log.Logcat;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ObtainDoctorMessage extends JsonHttpResponseHandler {
	
	private static final String TAG = "ObtainDoctorMessage";

	/**
	 * pageSize 2147483647 equals Integer.MAX_VALUE, so page 1 is asked to hold every record; the
	 * id fills the %s.
	 */
	public static final String DOCTOR_MSG_POSTFIX = "/inquiry/UserConsult/Get?Type=0,1,4&pageIndex=1&id=%s&pageSize=2147483647";
	private Context mContext;
	
	private ObtainDoctorMessageListener mObtainDoctorMessageListener;
	
	public ObtainDoctorMessage(Context context) {
		mContext = context;
	}
	
	public void obtain(String url, String uerId, ObtainDoctorMessageListener obtainDoctorMessageListener){
		mObtainDoctorMessageListener = obtainDoctorMessageListener;
		String requestUrl = String.format(url + DOCTOR_MSG_POSTFIX, uerId);
		HttpRequest request = new HttpRequest(mContext);
		request.getRequest(requestUrl, this);
		
	}
	

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		// The listener is called before logging, and an empty list, not null, marks the failure.
		mObtainDoctorMessageListener.responseMsg(new ArrayList<DoctorMessage>());
		Logcat.i(TAG, "onFailure::"+errorResponse);
	}

	/** A body that is not JSON, such as an error page, fails the same way. */
	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		onFailure(statusCode, headers, throwable, (JSONObject) null);
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		if(response == null) {
			mObtainDoctorMessageListener.responseMsg(new ArrayList<DoctorMessage>());
			Logcat.i(TAG, "onSuccess::JSONObject response==null");
		}else{
			try {
				Logcat.i(TAG, "obtain onSuccess::" + response.toString());
				// If RecordList is missing, this throws a JSONException, and the listener gets an
				// empty list as on a failure.
				String string = response.getString("RecordList");
				// RecordList is read as raw text and parsed a second time by fastjson into
				// DoctorMessage beans, which go to the listener unchanged.
				List<DoctorMessage> parseArray = com.alibaba.fastjson.JSONObject.parseArray(string, DoctorMessage.class);
				mObtainDoctorMessageListener.responseMsg(parseArray);
			} catch (JSONException e) {
				e.printStackTrace();
				mObtainDoctorMessageListener.responseMsg(new ArrayList<DoctorMessage>());
			}
		}
	}
	
	
	/**
	 * Receives the messages; on the failure paths the list is a new empty list.
	 */
	public static interface ObtainDoctorMessageListener{
		public void responseMsg(List<DoctorMessage> msgs);
	}

}
