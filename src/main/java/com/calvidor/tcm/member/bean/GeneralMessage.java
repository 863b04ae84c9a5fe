/*
 * Tracks a per-user message row that has no content, only the owner's id and whether the row has
 * been read.
 */
package com.calvidor.tcm.member.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 通用消息(已弃用，医生消息使用DoctorMessage)，GeneralMessageManager按userId、read查询
 */
@Deprecated
@DatabaseTable(tableName = "GeneralMessage")
public class GeneralMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * ORMLite assigns this on insert, and with no setter it stays 0 on unsaved instances.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName = "userId")
	private String userId;
	/**
	 * Maps to a column named read, which is false for new instances.
	 */
	@DatabaseField(columnName = "read")
	private boolean read;

	public GeneralMessage() {
	}

	public int getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
