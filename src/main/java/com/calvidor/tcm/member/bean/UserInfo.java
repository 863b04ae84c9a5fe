/*
 * Holds one member's profile and account data in plain fields, filled through the 21-argument
 * constructor or through setters and read back through getters. equals and hashCode are not
 * overridden, so two instances count as equal only when they are the same object.
 */
package com.calvidor.tcm.member.bean;

import java.util.Date;

public class UserInfo {

	private int id;

	private String XYSAccount;
	private int AutoLoad;
	private int Bind;
	private int XYSToken;
	private int UserID;// 用户id

	private String MemberAccount;// 用户账号
	private String Password;// 用户的密码
	private String MemberName; // 用户名称
	private int SexCode;// 用户的性别
	/**
	 * Both the setter and the constructor keep the caller's Date object itself, so later changes
	 * to that object show through getBirthday.
	 */
	private Date Birthday;// 用户的生日
	private String PidCode;// 用户的身份证号
	private String Phone;// 用户的手机
	private String EMail;// 电子邮箱
	private String SubSysID;
	private String EmergencyContact;// 紧急联系人
	private String EmergencyPhone;// 紧急联系电话
 
	/**
	 * An int here, while HospitalInfo keeps its hospital identifier as a String, so matching the
	 * two needs a conversion.
	 */
	private int HospitalID;// 用户所属的医院ID

	private String PicturePath;// 用户头像
	private String NickName;// 昵称
	private String UserPhone;
	private String Address;// 地址

	/**
	 * All reference fields start null and all int fields start at 0.
	 */
	public UserInfo() {
		
	}
	
	/**
	 * Arguments are positional, with many neighbouring Strings and ints, so swapping two of the
	 * same type still compiles; id is not among them and the constructor leaves it at 0.
	 */
	public UserInfo(String xYSAccount, int autoLoad, int bind, int xYSToken, int userID, String strMemberAccount,
			String password, String memberName, int sexCode, Date birthday, String pidCode, String phone, String eMail,
			String subSysID, String emergencyContact, String emergencyPhone,  int hospitalID, String picturePath,
			String nickName, String userPhone, String address) {
		super();
		XYSAccount = xYSAccount;
		AutoLoad = autoLoad;
		Bind = bind;
		XYSToken = xYSToken;
		UserID = userID;
		MemberAccount = strMemberAccount;
		Password = password;
		MemberName = memberName;
		SexCode = sexCode;
		Birthday = birthday;
		PidCode = pidCode;
		Phone = phone;
		EMail = eMail;
		SubSysID = subSysID;
		EmergencyContact = emergencyContact;
		EmergencyPhone = emergencyPhone;
		HospitalID = hospitalID;
		PicturePath = picturePath;
		NickName = nickName;
		UserPhone = userPhone;
		Address = address;
	}

	public String getXYSAccount() {
		return XYSAccount;
	}

	public void setXYSAccount(String xYSAccount) {
		XYSAccount = xYSAccount;
	}

	public int getAutoLoad() {
		return AutoLoad;
	}

	public void setAutoLoad(int autoLoad) {
		AutoLoad = autoLoad;
	}

	public int getBind() {
		return Bind;
	}

	public void setBind(int bind) {
		Bind = bind;
	}

	public int getXYSToken() {
		return XYSToken;
	}

	public void setXYSToken(int xYSToken) {
		XYSToken = xYSToken;
	}

	public int getUserID() {
		return UserID;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}

	/**
	 * Bean tools that map properties through getters and setters see this property as
	 * strMemberAccount, even though the field is MemberAccount.
	 */
	public String getStrMemberAccount() {
		return MemberAccount;
	}

	public void setStrMemberAccount(String strMemberAccount) {
		MemberAccount = strMemberAccount;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public String getMemberName() {
		return MemberName;
	}

	public void setMemberName(String memberName) {
		MemberName = memberName;
	}

	

	public int getSexCode() {
		return SexCode;
	}

	public void setSexCode(int sexCode) {
		SexCode = sexCode;
	}

	public Date getBirthday() {
		return Birthday;
	}

	public void setBirthday(Date birthday) {
		Birthday = birthday;
	}

	public String getPidCode() {
		return PidCode;
	}

	public void setPidCode(String pidCode) {
		PidCode = pidCode;
	}



	
	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getEMail() {
		return EMail;
	}

	public void setEMail(String eMail) {
		EMail = eMail;
	}

	public String getSubSysID() {
		return SubSysID;
	}

	public void setSubSysID(String subSysID) {
		SubSysID = subSysID;
	}

	public String getEmergencyContact() {
		return EmergencyContact;
	}

	public void setEmergencyContact(String emergencyContact) {
		EmergencyContact = emergencyContact;
	}

	public String getEmergencyPhone() {
		return EmergencyPhone;
	}

	public void setEmergencyPhone(String emergencyPhone) {
		EmergencyPhone = emergencyPhone;
	}

	public int getHospitalID() {
		return HospitalID;
	}

	public void setHospitalID(int hospitalID) {
		HospitalID = hospitalID;
	}

	public String getPicturePath() {
		return PicturePath;
	}

	public void setPicturePath(String picturePath) {
		PicturePath = picturePath;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getUserPhone() {
		return UserPhone;
	}

	public void setUserPhone(String userPhone) {
		UserPhone = userPhone;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	

	/**
	 * Prints all 22 fields in declaration order, id included; Birthday prints through
	 * Date.toString, and null fields print as the text null.
	 */
	@Override
	public String toString() {
		return "UserInfo [id=" + id + ", XYSAccount=" + XYSAccount + ", AutoLoad=" + AutoLoad + ", Bind=" + Bind
				+ ", XYSToken=" + XYSToken + ", UserID=" + UserID + ", strMemberAccount=" + MemberAccount
				+ ", Password=" + Password + ", MemberName=" + MemberName + ", SexCode=" + SexCode + ", Birthday="
				+ Birthday + ", PidCode=" + PidCode + ", Phone=" + Phone + ", EMail=" + EMail + ", SubSysID="
				+ SubSysID + ", EmergencyContact=" + EmergencyContact + ", EmergencyPhone=" + EmergencyPhone
				+ ", HospitalID=" + HospitalID + ", PicturePath=" + PicturePath + ", NickName=" + NickName
				+ ", UserPhone=" + UserPhone + ", Address=" + Address + "]";
	}

	

}
