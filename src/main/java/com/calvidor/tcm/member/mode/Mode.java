/*
 * String keys and values for the stored server mode: MODE is the preference key, and TRYOUT,
 * OFFICIAL and TEST are its values.
 */
package com.calvidor.tcm.member.mode;

public class Mode {

    public static final String MODE = "mode"; // 测试模式字段

    public static final String POSITION = "position";// 测试模式从配置列表选择的位置字段信息

    public static final String TRYOUT = "tryout"; // 验证字段信息

    public static final String OFFICIAL = "official"; // 正式字段信息

    public static final String TEST = "test"; // 测试字段信息
}
