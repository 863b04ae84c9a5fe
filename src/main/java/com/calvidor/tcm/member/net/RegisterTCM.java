/*
 * Posts a registration form (Account, Password, Verification) through HttpRequest and turns the
 * asynchronous reply into one registerResponse call on the caller's RegisterTCMListener. register
 * stores the listener in a field and hands a new RegisterResponse handler to postRequest. The
 * handler, an inner class, reads that field only when the reply arrives. A reply counts as success
 * when its ReturnMsg has an ErrorCode of 0 and the body holds a non-empty ReturaData string, which
 * becomes the payload. Other replies are failures carrying ErrorMsg, the raw body or null.
 */
package com.calvidor.tcm.member.net;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calvidor.tcm.member.log.Logcat;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

public class RegisterTCM {

     private static final String TAG="RegisterTCM";
     private Context mContext;
     private RegisterTCMListener mRegisterTCMListener;


    public RegisterTCM(Context context) {
        mContext=context;
    }

    /**
     * Overwrites the stored listener, so if a second call is made before an earlier reply arrives,
     * both replies are reported to the newer listener.
     */
    public void register(String url,String Account,String Password,String Verification,RegisterTCMListener registerTCMListener){
        this.mRegisterTCMListener=registerTCMListener;
        HashMap<String, String> hashMap = new HashMap<String, String>();
        HttpRequest request=new HttpRequest(mContext);

        hashMap.put("Account",Account);
        hashMap.put("Password",Password);
        hashMap.put("Verification",Verification);
        RegisterResponse responseHandler = new RegisterResponse();
        request.postRequest(url,hashMap,responseHandler);
    }

    class RegisterResponse extends AsyncHttpResponseHandler{
        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            // Without a body the failure carries null; otherwise the raw body text is passed on as
            // the data, not parsed.
            if (arg2 == null) {

                mRegisterTCMListener.registerResponse(false,null);
            } else {
                String onFailureString = new String(arg2);
                Logcat.i(TAG, "onFailure:" + onFailureString);

                mRegisterTCMListener.registerResponse(false,onFailureString);
            }
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            if (arg2 == null) {
                // A successful status with no body is reported as success with null data.
                mRegisterTCMListener.registerResponse(true,null);
            } else {
                String responseString = new String(arg2);
                Logcat.e(TAG, "responseString:" + responseString);

                JSONObject jsonObject=null;
                try {
                    jsonObject=JSONObject.parseObject(responseString);
                } catch (JSONException e) {
                    Logcat.i(TAG, "not JSON");
                }

                // An empty or non-JSON body has no ReturnMsg either.
                JSONObject ReturnMsg=jsonObject==null ? null : jsonObject.getJSONObject("ReturnMsg");
                if(null != ReturnMsg){
                    // fastjson's getIntValue yields 0 for a missing key, so a ReturnMsg without
                    // ErrorCode is handled as success.
                    int ErrorCode=ReturnMsg.getIntValue("ErrorCode");
                    String ErrorMsg=ReturnMsg.getString("ErrorMsg");
                    if(0!=ErrorCode){
                        Logcat.i(TAG,"errorCode:"+ErrorMsg);
                        mRegisterTCMListener.registerResponse(false,ErrorMsg);
                    }else{
                        // The payload is read from the top-level key ReturaData, not from
                        // ReturnMsg; an empty or missing value turns an ErrorCode of 0 into a
                        // failure carrying ErrorMsg.
                        String ReturnData=jsonObject.getString("ReturaData");
                        if(ReturnData==null||ReturnData.equals("")){
                            mRegisterTCMListener.registerResponse(false,ErrorMsg);
                        }else{
                            Logcat.i(TAG,ReturnData);
                            mRegisterTCMListener.registerResponse(true,ReturnData);
                        }
                    }
                }else{
                    // Reported as a failure with null data, after the toast.
                    Toast.makeText(mContext,"ReturnMsg is null",Toast.LENGTH_SHORT).show();
                    mRegisterTCMListener.registerResponse(false,null);
                }

            }
        }
    }
}
