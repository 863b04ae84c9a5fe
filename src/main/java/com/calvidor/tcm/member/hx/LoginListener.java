package com.calvidor.tcm.member.hx;

/**
 * 环信登吕监听器
 * 
 *
 */
public interface LoginListener {
		//失败回调
	public void loginFail(String info);

	//成功回调
	public void loginSucceed(boolean loginResult);

}
