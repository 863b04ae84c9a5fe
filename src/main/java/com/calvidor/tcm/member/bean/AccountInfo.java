/*
 * Persists one remembered login as an ORMLite row in the AccountInfo table: the account, the
 * encrypted password kept as Base64 text, a key string, the user id and a createTime long. The
 * password setter takes raw encrypted bytes and encodes them, while the getter returns the Base64
 * text, so callers must Base64-decode the value before decrypting it.
 */
package com.calvidor.tcm.member.bean;

import android.util.Base64;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 记住的登录账户: 账号、DES加密后的密码(Base64文本)、加密密钥、用户id、最后登录时间
 */
@DatabaseTable(tableName = "AccountInfo")
public class AccountInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * ORMLite assigns this key on insert, and there is no setter, so an instance that has not been
	 * created in the database has id 0.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName = "account")
	private String account;
	/** 加密后的密码，Base64文本 */
	@DatabaseField(columnName = "password")
	private String password;
	@DatabaseField(columnName = "keyString")
	private String keyString;
	@DatabaseField(columnName = "userId")
	private String userId;
	@DatabaseField(columnName = "createTime")
	private long createTime;

	public AccountInfo() {
	}

	public int getId() {
		return id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * @return 加密后的密码(Base64文本)
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param encrypted 加密后的密码，以Base64文本保存
	 */
	public void setPassword(byte[] encrypted) {
		// Base64.DEFAULT wraps lines at 76 characters and ends the text with a newline, so compare
		// decoded bytes, not strings. A null array stores null and clears the column.
		this.password = encrypted == null ? null : Base64.encodeToString(encrypted, Base64.DEFAULT);
	}

	public String getKeyString() {
		return keyString;
	}

	public void setKeyString(String keyString) {
		this.keyString = keyString;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
