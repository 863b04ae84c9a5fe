/*
 * Adds app-specific action names, reserved list-entry ids and a robot message attribute key to the
 * EaseUI constants.
 */
package com.calvidor.tcm.member.hx;

import com.easemob.easeui.EaseConstant;

public class Constant extends EaseConstant {
    public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";
    public static final String ACTION_GROUP_CHANAGED = "action_group_changed";
    
    //聊天机器人ID
    public static final String CHAT_ROBOT = "item_robots";
     //账号在别的设备登录
    public static final String ACCOUNT_CONFLICT = "conflict";
    //账号被移除
    public static final String ACCOUNT_REMOVED = "account_removed";
    //好友邀请
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    //群
    public static final String GROUP_USERNAME = "item_groups";
    //聊天室
    public static final String CHAT_ROOM = "item_chatroom";
    
    /**
     * Attribute key for the message type of robot messages.
     */
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
}
