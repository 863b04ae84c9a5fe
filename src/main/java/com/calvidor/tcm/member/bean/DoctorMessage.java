/*
 * ORMLite-mapped, Serializable row for the DoctorMessage table, where each field is stored under
 * the column named in its annotation. Equality and hashing use only six fields: ConsultId,
 * DoctorID, DoctorName, HX_UserName, Type and UserId. So two rows that differ only in id, read
 * flag, unread count, last message, times, URLs or titles count as equal, and collections that
 * dedupe by equals keep just one of them.
 */
package com.calvidor.tcm.member.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 本类主要封装了和咨询会话、电子处方的一些基本数据信息，用于存入数据库
 */
@DatabaseTable(tableName = "DoctorMessage")
public class DoctorMessage implements Serializable
{
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long	serialVersionUID	= -6102451754237694490L;
	/**
	 * Stays 0 on a new object until the database assigns the key when the row is created.
	 */
	@DatabaseField(generatedId = true)
	private int					id;
	@DatabaseField(columnName = "MedicalTitle")
	private String				MedicalTitle;
	@DatabaseField(columnName = "UserName")
	private String				UserName;
	@DatabaseField(columnName = "DoctorName")
	private String				DoctorName;
	@DatabaseField(columnName = "HX_UserName")
	private String				HX_UserName;
	/**
	 * The field is named UserId but stored in column UserID; getUserID/setUserID and
	 * getUserId/setUserId all read and write this same field.
	 */
	@DatabaseField(columnName = "UserID")
	private String				UserId;
	@DatabaseField(columnName = "DoctorID")
	private String				DoctorID;
	/**
	 * Holds the primitive default 0 until it is set, and takes part in equals and hashCode by
	 * value.
	 */
	@DatabaseField(columnName = "Type")
	private int					Type;
	@DatabaseField(columnName = "StartTime")
	private String				StartTime;
	@DatabaseField(columnName = "Disease")
	private String				Disease;
	@DatabaseField(columnName = "Depart")
	private String				Depart;
	@DatabaseField(columnName = "MedicalRecordId")
	private String				MedicalRecordId;
	@DatabaseField(columnName = "UserHeaderUrl")
	private String				UserHeaderUrl;
	@DatabaseField(columnName = "DoctorHeaderUrl")
	private String				DoctorHeaderUrl;
	/**
	 * The read flag is not part of equals, so marking a message read does not change its identity
	 * in sets or maps.
	 */
	@DatabaseField(columnName = "read")
	private boolean				read;
	@DatabaseField(columnName = "ConsultId")
	private String				ConsultId;
	/**
	 * The Java name and the column name differ, so raw SQL must use msgCount while code uses
	 * msgUnreadCount.
	 */
	@DatabaseField(columnName = "msgCount")
	private int					msgUnreadCount;
	@DatabaseField(columnName = "lastMsg")
	private String				lastMsg;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getMedicalTitle()
	{
		return MedicalTitle;
	}

	/**
	 * @return the medicalRecordId
	 */
	public String getMedicalRecordId()
	{
		return MedicalRecordId;
	}

	/**
	 * @param medicalRecordId
	 *            the medicalRecordId to set
	 */
	public void setMedicalRecordId(String medicalRecordId)
	{
		MedicalRecordId = medicalRecordId;
	}

	public String getDoctorHeaderUrl()
	{
		return DoctorHeaderUrl;
	}

	public void setDoctorHeaderUrl(String doctorHeaderUrl)
	{
		DoctorHeaderUrl = doctorHeaderUrl;
	}

	public void setMedicalTitle(String medicalTitle)
	{
		MedicalTitle = medicalTitle;
	}

	public String getUserName()
	{
		return UserName;
	}

	public void setUserName(String userName)
	{
		UserName = userName;
	}

	public String getDoctorName()
	{
		return DoctorName;
	}

	public void setDoctorName(String doctorName)
	{
		DoctorName = doctorName;
	}

	public String getHX_UserName()
	{
		return HX_UserName;
	}

	public void setHX_UserName(String hX_UserName)
	{
		HX_UserName = hX_UserName;
	}

	/**
	 * Same value as getUserId below; both names return UserId.
	 */
	public String getUserID()
	{
		return UserId;
	}

	public void setUserID(String userID)
	{
		UserId = userID;
	}

	public String getDoctorID()
	{
		return DoctorID;
	}

	public void setDoctorID(String doctorID)
	{
		DoctorID = doctorID;
	}

	public int getType()
	{
		return Type;
	}

	public void setType(int type)
	{
		Type = type;
	}

	public String getStartTime()
	{
		return StartTime;
	}

	public void setStartTime(String startTime)
	{
		StartTime = startTime;
	}

	public String getDisease()
	{
		return Disease;
	}

	public void setDisease(String disease)
	{
		Disease = disease;
	}

	/**
	 * @return the userHeaderUrl
	 */
	public String getUserHeaderUrl()
	{
		return UserHeaderUrl;
	}

	/**
	 * @param userHeaderUrl
	 *            the userHeaderUrl to set
	 */
	public void setUserHeaderUrl(String userHeaderUrl)
	{
		UserHeaderUrl = userHeaderUrl;
	}

	public boolean isRead()
	{
		return read;
	}

	public void setRead(boolean read)
	{
		this.read = read;
	}

	public String getUserId()
	{
		return UserId;
	}

	public void setUserId(String userId)
	{
		UserId = userId;
	}

	public int getMsgUnreadCount()
	{
		return msgUnreadCount;
	}

	public void setMsgUnreadCount(int msgUnreadCount)
	{
		this.msgUnreadCount = msgUnreadCount;
	}

	public String getConsultId()
	{
		return ConsultId;
	}

	public void setConsultId(String consultId)
	{
		ConsultId = consultId;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((ConsultId == null) ? 0 : ConsultId.hashCode());
		result = prime * result + ((DoctorID == null) ? 0 : DoctorID.hashCode());
		result = prime * result + ((DoctorName == null) ? 0 : DoctorName.hashCode());
		result = prime * result + ((HX_UserName == null) ? 0 : HX_UserName.hashCode());
		result = prime * result + Type;
		result = prime * result + ((UserId == null) ? 0 : UserId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing classes instead of using instanceof means a subclass instance never equals a
		// DoctorMessage.
		if (getClass() != obj.getClass())
			return false;
		DoctorMessage other = (DoctorMessage) obj;
		// Each string check is null-safe: two nulls count as equal, but a null and a value do not.
		if (ConsultId == null)
		{
			if (other.ConsultId != null)
				return false;
		}
		else if (!ConsultId.equals(other.ConsultId))
			return false;
		if (DoctorID == null)
		{
			if (other.DoctorID != null)
				return false;
		}
		else if (!DoctorID.equals(other.DoctorID))
			return false;
		if (DoctorName == null)
		{
			if (other.DoctorName != null)
				return false;
		}
		else if (!DoctorName.equals(other.DoctorName))
			return false;
		if (HX_UserName == null)
		{
			if (other.HX_UserName != null)
				return false;
		}
		else if (!HX_UserName.equals(other.HX_UserName))
			return false;
		// Type is compared by value, as in hashCode.
		if (Type != other.Type)
			return false;
		if (UserId == null)
		{
			if (other.UserId != null)
				return false;
		}
		else if (!UserId.equals(other.UserId))
			return false;
		return true;
	}

	public String getLastMsg()
	{
		return lastMsg;
	}

	public void setLastMsg(String lastMsg)
	{
		this.lastMsg = lastMsg;
	}

	public String getDepart()
	{
		return Depart;
	}

	public void setDepart(String depart)
	{
		Depart = depart;
	}

	@Override
	public String toString() {
		// Unlike equals, this lists every field including id, so two equal messages can print
		// differently.
		return "DoctorMessage [id=" + id + ", MedicalTitle=" + MedicalTitle + ", UserName="
				+ UserName + ", DoctorName=" + DoctorName + ", HX_UserName=" + HX_UserName
				+ ", UserId=" + UserId + ", DoctorID=" + DoctorID + ", Type=" + Type
				+ ", StartTime=" + StartTime + ", Disease=" + Disease + ", Depart=" + Depart
				+ ", MedicalRecordId=" + MedicalRecordId + ", UserHeaderUrl=" + UserHeaderUrl
				+ ", DoctorHeaderUrl=" + DoctorHeaderUrl + ", read=" + read + ", ConsultId="
				+ ConsultId + ", msgUnreadCount=" + msgUnreadCount + ", lastMsg=" + lastMsg + "]";
	}
	
}
