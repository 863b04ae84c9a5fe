/*
 * Receives one registration outcome: a success flag plus data or error text.
 */
package com.calvidor.tcm.member.net;

public interface RegisterTCMListener {
    /**
     * 注册请求的结果回调
     */
    void registerResponse(boolean success,String ReturnData);

}
