/*
 * Plain holder for the values sent when an IM account is registered: user id, user name, type
 * code, nickname and the endpoint to post to. It has only getters and setters, and every field
 * stays null until it is set.
 */
package com.calvidor.tcm.member.bean;

/**
 * 注册IM账号的请求数据
 */
public class RegisterHuanXinData {
	private String userId;
	private String userName;
	/** 用户类型，"0"：患者 */
	private String userType;
	private String nickName;
	/** 注册接口地址 */
	private String registerUrl;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getRegisterUrl() {
		return registerUrl;
	}

	public void setRegisterUrl(String registerUrl) {
		this.registerUrl = registerUrl;
	}
}
