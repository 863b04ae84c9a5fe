/*
 * Shared names for the configuration preference files and keys, plus the base server URLs for the
 * three modes. ConfigListActivity starts from the official URL until it reads the configured one.
 */
package com.calvidor.tcm.member.mode;

public class ConfigConstants {
    /** 服务器地址 */
    public static final String CONFIG_KEY = "connectUrl";

    /** 服务器地址关联文件 名称 */
    public static final String CONFIG_FILE_NAME = "config";

    /** 服务器地址关联文件 名称 */
    public static final String UDATE_CONFIG_FILE_NAME = "update_config";
    
    /** 服务器地址关联文件 名称 */
    public static final String WEB_CONFIG_FILE_NAME = "web_config";

    /**
     * Base URLs for the tryout, official and test servers. Request paths beginning with a slash
     * are appended directly to them.
     */
    public static final String TRY_OUT_SERVER_URL = "http://mobiledemo.example:1024"; // 验证地址

    public static final String OFFICIAL_SERVER_URL = "http://mobile.example";// 正式地址

    public static final String TEST_SERVER_URL = "http://203.0.113.10:8082"; // 测试地址

    public static final String HOSPITAL_ID = "hospital_id";// 医院id

    public static final String ACCOUNT = "account";// 账户

    public static final String USER_ID = "userId";// userid
    
    public static final String POSITION = "position";
}
