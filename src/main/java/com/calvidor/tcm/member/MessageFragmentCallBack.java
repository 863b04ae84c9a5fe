/*
 * Contract for the message fragment's host activity, which gets initFinish(DOWNLOAD_FINISH) after
 * each server reply.
 */
package com.calvidor.tcm.member;

/**
 * Description: 管理消息Fragment回调信息类
 */
public interface MessageFragmentCallBack {

    public static String DOWNLOAD_FINISH = "downloadFinish";

    /**
     * 网络数据以及本地数据数据加载完成
     */
    public void initFinish(String value);

    /**
     * 未读信息数
     */
    public void unReadMsgCount(int count);

}
