/*
 * Holds one member's profile as an ORMLite-mapped row of the userInformation table, with a
 * database-generated integer key and eleven string columns named after their fields. Daohelper
 * lists the class for table creation, so the table appears when the member database is first
 * built. ORMLite fills instances through the no-argument constructor and field mapping, while app
 * code can use the full constructor or the setters.
 */
package com.calvidor.tcm.member.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Daohelper drops no tables on upgrade, and creation skips tables that already exist, so column
 * changes here do not reach a database that already holds this table.
 */
@DatabaseTable(tableName = "userInformation")
public class UserInformation implements Serializable{

	/**
	 * A fixed serialization version: changing it makes earlier serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1851769569264220908L;

	/**
	 * SQLite gives each new row its key; an object made with the no-argument constructor holds 0
	 * until then.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	
	@DatabaseField(columnName = "UserId")
	private String UserId;

	/**
	 * 家庭健康账号
	 */
	@DatabaseField(columnName = "MemberAccount")
	private String MemberAccount;

	/**
	 * 姓名
	 */
	@DatabaseField(columnName = "MemberName")
	private String MemberName;

	/**
	 * 昵称
	 */
	@DatabaseField(columnName = "NickName")
	private String NickName;

	/**
	 * 用户头像路径
	 */

	@DatabaseField(columnName = "PicturePath")
	private String PicturePath;

	/**
	 * 性别
	 */
	@DatabaseField(columnName = "Sex")
	private String Sex;
	
	/**
	 * Email
	 */
	@DatabaseField(columnName = "Email")
	private String Email;
	
	/**
	 * 身份证号码
	 */
	@DatabaseField(columnName = "IdCard")
	private String IdCard;
	
	/**
	 * 家庭住址
	 */
	@DatabaseField(columnName = "Address")
	private String Address;
	
	/**
	 * IM服务 用户ID
	 */
	@DatabaseField(columnName = "ImId")
	private String ImId;
	
	/**
	 * IM服务 用户昵称
	 */
	@DatabaseField(columnName = "ImName")
	private String ImName;

	/**
	 * ORMLite needs this to build an instance before it sets the mapped fields.
	 */
	public UserInformation() {

	}

	/**
	 * Stores every argument as given, id included, with no null or format checks.
	 */
	public UserInformation(int id, String userId, String memberAccount, String memberName,
			String nickName, String picturePath, String sex, String email,
			String idCard, String address, String imId, String imName) {
		super();
		this.id = id;
		UserId = userId;
		MemberAccount = memberAccount;
		MemberName = memberName;
		NickName = nickName;
		PicturePath = picturePath;
		Sex = sex;
		Email = email;
		IdCard = idCard;
		Address = address;
		ImId = imId;
		ImName = imName;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getMemberAccount() {
		return MemberAccount;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMemberAccount(String memberAccount) {
		MemberAccount = memberAccount;
	}

	public String getMemberName() {
		return MemberName;
	}

	public void setMemberName(String memberName) {
		MemberName = memberName;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getPicturePath() {
		return PicturePath;
	}

	public void setPicturePath(String picturePath) {
		PicturePath = picturePath;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getIdCard() {
		return IdCard;
	}

	public void setIdCard(String idCard) {
		IdCard = idCard;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getImId() {
		return ImId;
	}

	public void setImId(String imId) {
		ImId = imId;
	}

	public String getImName() {
		return ImName;
	}

	public void setImName(String imName) {
		ImName = imName;
	}

	@Override
	public String toString() {
		// A null field is printed as the text null.
		return "UserInformation [id=" + id + ", UserId=" + UserId
				+ ", MemberAccount=" + MemberAccount + ", MemberName="
				+ MemberName + ", NickName=" + NickName + ", PicturePath="
				+ PicturePath + ", Sex=" + Sex + ", Email=" + Email
				+ ", IdCard=" + IdCard + ", Address=" + Address + ", ImId="
				+ ImId + ", ImName=" + ImName + "]";
	}

}
