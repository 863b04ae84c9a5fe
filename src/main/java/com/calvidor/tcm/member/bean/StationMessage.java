/*
 * Represents one message row that ORMLite stores in the stationMessage table and fastjson fills
 * from JSON. It carries a local generated key, a server message number, text fields and a read
 * flag. equals and hashCode compare only the content fields and the server number, so reloading a
 * message or marking it read leaves it equal to itself. compareTo orders messages by creation
 * time, which parseString2Long reads as a bare number or from inside a /Date(...)/ wrapper.
 */
package com.calvidor.tcm.member.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "stationMessage")
public class StationMessage implements Serializable,
		Comparable<StationMessage> {

	private static final long serialVersionUID = 4986204943450287482L;

	/**
	 * Local key that ORMLite assigns on insert; it is separate from MessageId and plays no part in
	 * equality.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * The JSON key Id is mapped here through fastjson and stored in column MsgId, so an incoming
	 * Id never reaches the generated id field.
	 */
	@DatabaseField(columnName = "MsgId")
	@JSONField(name = "Id")
	private int MessageId;

	@DatabaseField(columnName = "userId")
	private String userId;

	@DatabaseField(columnName = "MessageTitle")
	private String MessageTitle;
	@DatabaseField(columnName = "messageUrl")
	private String MessageUrl;
	@DatabaseField(columnName = "Content")
	private String Content;
	@DatabaseField(columnName = "MessageType")
	private String MessageType;
	@DatabaseField(columnName = "CreateTime")
	private String CreateTime;
	@DatabaseField(columnName = "imageUrl")
	private String ImageUrl;
	/**
	 * Starts false on new objects; it is left out of equals and hashCode, so flipping it does not
	 * move the object within a hash-based collection.
	 */
	@DatabaseField(columnName = "read")
	private boolean read;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMessageTitle() {
		return MessageTitle;
	}

	public void setMessageTitle(String messageTitle) {
		MessageTitle = messageTitle;
	}

	public String getMessageUrl() {
		return MessageUrl;
	}

	public void setMessageUrl(String messageUrl) {
		MessageUrl = messageUrl;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getMessageType() {
		return MessageType;
	}

	public void setMessageType(String messageType) {
		MessageType = messageType;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Hashes the same eight fields that equals compares, with null strings adding 0 and MessageId
	 * adding its int value.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((Content == null) ? 0 : Content.hashCode());
		result = prime * result
				+ ((CreateTime == null) ? 0 : CreateTime.hashCode());
		result = prime * result
				+ ((ImageUrl == null) ? 0 : ImageUrl.hashCode());
		result = prime * result + MessageId;
		result = prime * result
				+ ((MessageTitle == null) ? 0 : MessageTitle.hashCode());
		result = prime * result
				+ ((MessageType == null) ? 0 : MessageType.hashCode());
		result = prime * result
				+ ((MessageUrl == null) ? 0 : MessageUrl.hashCode());
		result = prime * result + ((userId == null) ? 0 : userId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		StationMessage other = (StationMessage) obj;
		if (Content == null) {
			if (other.Content != null)
				return false;
		} else if (!Content.equals(other.Content))
			return false;
		if (CreateTime == null) {
			if (other.CreateTime != null)
				return false;
		} else if (!CreateTime.equals(other.CreateTime))
			return false;
		if (ImageUrl == null) {
			if (other.ImageUrl != null)
				return false;
		} else if (!ImageUrl.equals(other.ImageUrl))
			return false;
		if (MessageId != other.MessageId)
			return false;
		if (MessageTitle == null) {
			if (other.MessageTitle != null)
				return false;
		} else if (!MessageTitle.equals(other.MessageTitle))
			return false;
		if (MessageType == null) {
			if (other.MessageType != null)
				return false;
		} else if (!MessageType.equals(other.MessageType))
			return false;
		if (MessageUrl == null) {
			if (other.MessageUrl != null)
				return false;
		} else if (!MessageUrl.equals(other.MessageUrl))
			return false;
		if (userId == null) {
			if (other.userId != null)
				return false;
		} else if (!userId.equals(other.userId))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "StationMessage [id=" + id + ", MessageId=" + MessageId
				+ ", userId=" + userId + ", MessageTitle=" + MessageTitle
				+ ", MessageUrl=" + MessageUrl + ", Content=" + Content
				+ ", MessageType=" + MessageType + ", CreateTime=" + CreateTime
				+ ", ImageUrl=" + ImageUrl + ", read=" + read + "]";
	}

	/**
	 * Sorts ascending by creation time, mapping the long difference to -1, 0 or 1 instead of
	 * casting it, since a cast to int could drop high bits and flip the sign. Example: times 1500
	 * and 900 give diff 600 and result 1. Equal times give 0 even when equals says false, and an
	 * unparsable time counts as 0.
	 */
	@Override
	public int compareTo(StationMessage another) {
		long diff = parseString2Long(getCreateTime()) - parseString2Long(another
				.getCreateTime());
		int result = diff > 0 ? 1 : (diff < 0 ? -1 : 0);
		return result;
	}

	public int getMessageId() {
		return MessageId;
	}

	public void setMessageId(int messageId) {
		MessageId = messageId;
	}

	// Accepts plain numbers or the "/Date(millis+zone)/" form; returns 0 if unparsable
	private static long parseString2Long(String src) {
		// src must not be null, because startsWith runs outside the try block and would throw a
		// NullPointerException.
		String result = src;
		if (src.startsWith("/Date(") && src.endsWith(")/")) {
			// Example: "/Date(1500+0800)/" becomes "1500+0800" here and then "1500" after the cut
			// below; an offset written with a minus sign is not cut, so parsing fails and 0 is
			// returned.
			result = src.substring(6, src.length() - 2);
			int index = result.indexOf('+');
			if (index != -1) {
				result = result.substring(0, index);
			}
		}
		long l = 0;
		try {
			l = Long.parseLong(result);
		} catch (Exception e) {
		}
		return l;
	}
}
