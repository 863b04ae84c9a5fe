package com.calvidor.tcm.member.net;

/**
 * token监听
 */
public interface TokenListener {

    /**
     * token相关的回调
     * @param errorMessage 错误信息，接入方根据此进行相应的逻辑处理
     */
    public void getToken(String errorMessage);

}
