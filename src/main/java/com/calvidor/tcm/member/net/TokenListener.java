package com.calvidor.tcm.member.net;

/**
 * token监听
 */
public interface TokenListener {

    /**
     * token相关的回调
     * @param token 取得的token，失败时为空串，接入方根据此进行相应的逻辑处理
     */
    public void getToken(String token);

}
