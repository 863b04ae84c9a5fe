/*
 * Sends an account with its old and new password as a POST through HttpRequest and reports the
 * server's answer to a ResetPasswordListener as an error code and a message. sendData stores the
 * listener and passes a ResetRequestResponse handler to postRequest. Both callbacks read ErrorCode
 * from the top level of the JSON body and ErrorMsg from its ReturnMsg object. A missing body, or
 * one that parses to null, is reported as -1 with a fixed retry message. A missing ReturnMsg gives
 * a null message.
 */
package com.calvidor.tcm.member.net;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calvidor.tcm.member.log.Logcat;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

/**
 * 重置密码的Model类
 *
 */
public class ResetPassword {



    private static final String TAG = "ResetPassword";
    private ResetPasswordListener mResetPasswordListener;
    private Context mContext;

    public ResetPassword(Context context){
        mContext = context;
    }

    /**
     * 重置密码，执行网络请求，将数据传送到服务器
     * @param url 将数据传送到服务器的接口
     * @param Acount 用户名
     * @param oldPassword 原始密码
     * @param newPassword 新密码
     * @param resetPasswordListener 监听器，服务器返回的数据将在此监听器中执行
     */
    public void sendData(String url,String Acount,String oldPassword,String newPassword,ResetPasswordListener resetPasswordListener){
        // The listener lives in a field that the handler reads at reply time, so an overlapping
        // second call redirects the earlier reply to the new listener.
        mResetPasswordListener = resetPasswordListener;
        HttpRequest request = new HttpRequest(mContext);
        HashMap<String, String> hashMap=new HashMap<String, String>();
        // Form keys are sent exactly as Acount, OldPassword and NewPassword.
        hashMap.put("Acount",Acount);
        hashMap.put("OldPassword",oldPassword);
        hashMap.put("NewPassword",newPassword);

        ResetRequestResponse requestResponse = new ResetRequestResponse();
        request.postRequest(url,hashMap,requestResponse);
    }

    class ResetRequestResponse extends AsyncHttpResponseHandler{
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            // With no body there is nothing to parse, so -1 and the fixed retry message are
            // reported directly.
            if (arg2 == null) {
                mResetPasswordListener.resetResponse(-1, "修改密码失败，请重试！");
                Logcat.i(TAG,"onFailure: byte[] arg2==null");
            }else{
                String errorString = new String(arg2);
                JSONObject jsoj=null;
                try {
                    jsoj=JSON.parseObject(errorString);
                } catch (JSONException e) {
                    Logcat.i(TAG, "onFailure: " + errorString);
                }
                // A body that is not JSON or parses to null is reported like a missing body, with -1.
                if(jsoj==null){
                    mResetPasswordListener.resetResponse(-1, "修改密码失败，请重试！");
                    Logcat.i(TAG, "onFailure: errorString=null");
                    return;
                }
                // The listener treats 0 as success, so a failure without ErrorCode is reported as -1.
                int ErrorCode=jsoj.containsKey("ErrorCode") ? jsoj.getIntValue("ErrorCode") : -1;
                // ErrorMsg comes from the nested ReturnMsg object, whereas ErrorCode sits at the
                // top level of the body.
                JSONObject jsonObject=jsoj.getJSONObject("ReturnMsg");
                String ErrorMsg=jsonObject==null ? null : jsonObject.getString("ErrorMsg");
                mResetPasswordListener.resetResponse(ErrorCode, ErrorMsg);
            }
        }
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            if (arg2 == null) {
                mResetPasswordListener.resetResponse(-1, "修改密码失败，请重试！");
                Logcat.i(TAG,"onSuccess: byte[] arg2==null");
            }else{
                String errorString = new String(arg2);
                JSONObject jsoj=JSON.parseObject(errorString);
                if(jsoj==null){
                    mResetPasswordListener.resetResponse(-1, "修改密码失败，请重试！");
                    Logcat.i(TAG, "onSuccess: errorString=null");
                    return;
                }
                // Unlike onFailure, a missing ErrorCode here becomes 0 through getIntValue, which
                // the listener reads as success; for example a body of {} reports 0 with a null
                // message.
                int ErrorCode=jsoj.getIntValue("ErrorCode");
                JSONObject jsonObject=jsoj.getJSONObject("ReturnMsg");

                String ErrorMsg=jsonObject==null ? null : jsonObject.getString("ErrorMsg");
                mResetPasswordListener.resetResponse(ErrorCode, ErrorMsg);
            }
        }
    }

    /**
     * 重置密码的监听器
     */
    public interface ResetPasswordListener{
        /**
         *当网络请求重置密码的监听
         * @param errorCode 错误码，0成功，非0请求失败
         * @param errorMessage 错误信息
         */
        void resetResponse(int errorCode, String errorMessage);
    }
}
