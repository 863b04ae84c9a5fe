/*
 * Registers an account by posting UserId, UserName, UserType and NickName as form fields to the
 * URL carried in the RegisterHuanXinData, and reports the outcome as one boolean to the listener.
 * An inner handler forwards both HTTP outcomes to the outer parse methods, which read the listener
 * field set by register, so register must run before the reply arrives. true is given only for a
 * JSON body whose top-level ErrorCode reads as 0; every other outcome, HTTP failure included,
 * gives false.
 */
package com.calvidor.tcm.member.net;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calvidor.tcm.member.bean.RegisterHuanXinData;
import com.calvidor.tcm.member.log.Logcat;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

public class RegisterHuanXinAccount {

	private static final String TAG = "RegisterTCM";
	private Context mContext;
	private RegisterHuanXinAccountListener mRegisterHuanXinAccountListener;
	public static final String REQISTER_HX_URL_POSTFIX = "/im/TcmUser/Register";
	
	public interface RegisterHuanXinAccountListener{
		public void registerHxResponse(boolean isSucess);
	}
	
	public RegisterHuanXinAccount(Context context){
		mContext = context;
	}
	
	public void register(RegisterHuanXinData registerHuanXinData, RegisterHuanXinAccountListener listener){
		
		mRegisterHuanXinAccountListener = listener;
		HashMap<String, String> hashMap = initRequestParams(registerHuanXinData);
		HttpRequest httpRequest = new HttpRequest(mContext);
		RegisterResponse registerResponse = new RegisterResponse();
		// The URL comes whole from getRegisterUrl, with no postfix added here.
		httpRequest.postRequest(registerHuanXinData.getRegisterUrl(), hashMap, registerResponse);
	}
	
	private HashMap<String, String> initRequestParams(
			RegisterHuanXinData registerHuanXinData) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserId", registerHuanXinData.getUserId());
		params.put("UserName", registerHuanXinData.getUserName());
		params.put("UserType", registerHuanXinData.getUserType());
		params.put("NickName", registerHuanXinData.getNickName());
		return params;
	}
	
	/**
	 * Passes each outcome to the outer parse methods, dropping the status code and headers.
	 */
	private class RegisterResponse extends AsyncHttpResponseHandler {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			parserFailResponse(responseBody);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			parserSuccessResponse(responseBody);
		}
		
	}
	
	private void parserFailResponse(byte[] responseBody) {
		if (responseBody == null) {
			Logcat.i(TAG, "byte[] arg2==null");
		} else {
			Logcat.i(TAG, "byte[] arg2::"+new String(responseBody));
		}
		// A failure body is only logged, and the result is always false.
		mRegisterHuanXinAccountListener.registerHxResponse(false);
	}
	
	
	private void parserSuccessResponse(byte[] responseBody) {
		
		if (responseBody == null) {
			Logcat.i(TAG, "byte[] arg2==null");
			mRegisterHuanXinAccountListener.registerHxResponse(false);
		} else {
			String responString = new String(responseBody);
			Logcat.i(TAG, responString);
			// Unlike the ReturnMsg wrapper checked by the verification and location handlers, the
			// ErrorCode here is read at the top level.
			JSONObject registerJsonObject = JSON.parseObject(responString);
			if(registerJsonObject != null) {
				// getIntValue returns 0 when ErrorCode is absent, so a JSON object without it
				// reports true.
				int erroCode = registerJsonObject.getIntValue("ErrorCode");
				if(erroCode == 0) {
					mRegisterHuanXinAccountListener.registerHxResponse(true);
				}else {
					mRegisterHuanXinAccountListener.registerHxResponse(false);
				}
			}else {
				mRegisterHuanXinAccountListener.registerHxResponse(false);
			}
		}
	}

}
