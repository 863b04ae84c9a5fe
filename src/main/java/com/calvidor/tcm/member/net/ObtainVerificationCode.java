/*
 * Posts the mobile number as form field Mobile to the given URL, with an inner handler that turns
 * the reply into one listener call. getCode sets the mobile and listener fields, and the handler
 * reads both when the reply arrives, so a second getCode before the first reply changes what that
 * reply reports. On failure the listener's message is either the server's body text or a fixed
 * failure text with the status code; success needs a JSON body whose ReturnMsg has ErrorCode 0.
 */
package com.calvidor.tcm.member.net;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calvidor.tcm.member.log.Logcat;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

/**
 * Requests a verification code for a mobile number. The code goes to the phone by SMS only; the
 * listener receives (the mobile it was sent to, message), and an empty mobile signals failure.
 */
public class ObtainVerificationCode {

	private static final String TAG = "ObtainVerificationCode";
	private Context mContext;
	private ObtainListener mObtainListener;
	private String mMobile;
	
	public ObtainVerificationCode(Context context){
		mContext = context;
	}
	public void getCode(String url,String Mobile,ObtainListener listener){
		mObtainListener = listener;
		mMobile = Mobile;
		HttpRequest httpRequest = new HttpRequest(mContext);
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("Mobile",Mobile);
		ObtainVerificationCodeResponse asycnHttpResponseHandler = new ObtainVerificationCodeResponse();
		httpRequest.postRequest(url, params, asycnHttpResponseHandler);
	}
	
	/**
	 * Called exactly once per reply, with an empty mobile on every failure path.
	 */
	public interface ObtainListener{
		public void obtain(String mobile, String msg);
	}
	class ObtainVerificationCodeResponse extends AsyncHttpResponseHandler{

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			if (responseBody == null) {
				Logcat.i(TAG, "onFailResponse   byte[] arg2==null");
			
				// For example, status 500 with no body sends the fixed failure text followed by
				// 500.
				mObtainListener.obtain("","获取验证码失败，err:"+ statusCode);
			} else {
				// The raw body is decoded in the platform default charset and becomes the message
				// without being parsed.
				String responseString = new String(responseBody);
				mObtainListener.obtain("",responseString);
				
			}
		
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			
			if (responseBody == null) {
				Logcat.i(TAG, "onSuccessResponse  byte[] arg2==null");
				// An empty body on success reports both an empty mobile and an empty message.
				mObtainListener.obtain("","");
			} else {
				String responseString = new String(responseBody);
			
				JSONObject jsonObject = JSONObject.parseObject(responseString);
				if(jsonObject == null){
					mObtainListener.obtain("","获取验证码失败");
					return;
				}
				
				JSONObject ReturnMsg = jsonObject.getJSONObject("ReturnMsg");
				
				if(ReturnMsg==null){
					Logcat.i(TAG, "onSuccessResponse  ReturnMsg==null");
					mObtainListener.obtain("","获取验证码失败");
				}else{
					
					// getIntValue yields 0 when ErrorCode is absent, so a ReturnMsg without
					// ErrorCode passes this check.
					int erroCode = ReturnMsg.getIntValue("ErrorCode");
					String erroMsg = ReturnMsg.getString("ErrorMsg");
					if(erroCode!=0){
						mObtainListener.obtain("","获取验证码失败");
						Logcat.i(TAG, "onSuccessResponse  ReturnMsg errorCode!=0");
					}else{
							// Success needs ErrorCode 0 under ReturnMsg and the key "ReturaData",
							// not "ReturnData"; whatever that holds is not read.
							JSONObject returnData = jsonObject.getJSONObject("ReturaData");
							if(returnData==null){
								mObtainListener.obtain("","获取验证码失败");
								Logcat.i(TAG, "onSuccessResponse  ReturaData==0");
								
							}else{
								Logcat.i(TAG, "onSuccessResponse  ReturaData received");
								// The mobile comes from the field set in getCode, and the message
								// is ReturnMsg's ErrorMsg, which may be null.
								mObtainListener.obtain(mMobile,erroMsg);
							}
					}
				}
				
			}
			
		}}


}
