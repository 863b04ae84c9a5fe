/*
 * Sends the hospital-list request and turns its reply into a list of HospitalInfo for one
 * HospitalInformationListener. getHospitalInformation stores the listener and sends the request
 * with this object as both the success and the error listener. onResponse or onErrorResponse then
 * reports the list, or null on any failure or empty result.
 */
package com.calvidor.tcm.member.mode;

import android.content.Context;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.android.szxys.common.request.BytesRequest;
import com.android.szxys.common.request.ErrorListener;
import com.android.szxys.common.request.Listener;
import com.calvidor.tcm.member.bean.HospitalInfo;
import com.calvidor.tcm.member.log.Logcat;

import java.util.List;

public class ObtainHospitalInformation implements ErrorListener, Listener<byte[]> {
    private static final String TAG = "ObtainHospitalInformation";
    private List<HospitalInfo> listData;
    private Context mContext;
    private HospitalInformationListener mListener;

    public ObtainHospitalInformation(Context context) {
        mContext = context;
    }

    public void getHospitalInformation(String serverUrl, HospitalInformationListener listener) {
        // Set before sending, since both reply methods call it; a second call replaces the earlier
        // listener.
        mListener = listener;
        BytesRequest byteRequest = BytesRequest.getBytesRequestInstance();
        // 21003: 获取医院列表
        byteRequest.send(serverUrl + "/services/rpcservice.ashx", 0, 21003, null, this, this);
    }

    @Override
    public void onResponse(byte[] bytes) {
        if (bytes != null) {
            // Decoded with the platform default charset.
            String string = new String(bytes);
            try {
                // 需要解析的数据
                JSONObject jsonObject = JSONObject.parseObject(string);
                // The hospitals arrive as a JSON array string under the ReturnData field of the
                // reply object.
                String returnData = jsonObject.getString("ReturnData");
                // 解析
                listData = JSONObject.parseArray(returnData, HospitalInfo.class);
                // An empty list is reported as null, so callers handle a single failure value.
                if (listData != null && listData.size() > 0) {
                    mListener.getHospitalInformationListener(listData);
                } else {
                    mListener.getHospitalInformationListener(null);
                }
            } catch (JSONException e) {

                // Malformed JSON is also reported as null.
                mListener.getHospitalInformationListener(null);
                e.printStackTrace();
            }

        } else {
            mListener.getHospitalInformationListener(null);

        }

    }

    @Override
    public void onErrorResponse(long errorCode) {
        // Unlike onResponse, this checks for a missing listener and only logs in that case.
        if (mListener != null) {
            mListener.getHospitalInformationListener(null);

        } else {
            Logcat.i(TAG, "mListener==null");
        }
        Logcat.i(TAG, "onErrorResponse：：：" + errorCode);
    }

}
