/*
 * Mutable holder for eleven string fields, with an empty constructor, a full constructor, one
 * getter and setter per field, and a toString that lists every field. It has no equals or hashCode
 * override, so two instances with identical fields are still unequal.
 */
package com.calvidor.tcm.member.bean;

public class DoctorInformation {
	/**
	 * The fields are capitalised while the parameters are lowercase, so assignments such as HxId =
	 * hxId need no this prefix.
	 */
	private String	HxId;
	private String	ConsultId;
	private String	PrescriptionId;
	private String	PrescriptionName;
	private String	DoctorId;
	private String	DoctorName;
	private String	Depart;
	private String	HeadImg;
	private String	HistoryPreUrl;
	private String	DoctorInfoUr;
	private String	Status;
	
	/**
	 * Leaves every field null until the setters fill it.
	 */
	public DoctorInformation() {
	}

	/**
	 * Takes all eleven values positionally and all as String, so two swapped arguments compile
	 * without error.
	 */
	public DoctorInformation(String hxId, String consultId, String prescriptionId,
			String prescriptionName, String doctorId, String doctorName, String depart,
			String headImg, String historyPreUrl, String doctorInfoUr, String status) {
		super();
		HxId = hxId;
		ConsultId = consultId;
		PrescriptionId = prescriptionId;
		PrescriptionName = prescriptionName;
		DoctorId = doctorId;
		DoctorName = doctorName;
		Depart = depart;
		HeadImg = headImg;
		HistoryPreUrl = historyPreUrl;
		DoctorInfoUr = doctorInfoUr;
		Status = status;
	}

	public String getHxId() {
		return HxId;
	}

	public void setHxId(String hxId) {
		HxId = hxId;
	}

	public String getConsultId() {
		return ConsultId;
	}

	public void setConsultId(String consultId) {
		ConsultId = consultId;
	}

	public String getPrescriptionId() {
		return PrescriptionId;
	}

	public void setPrescriptionId(String prescriptionId) {
		PrescriptionId = prescriptionId;
	}

	public String getPrescriptionName() {
		return PrescriptionName;
	}

	public void setPrescriptionName(String prescriptionName) {
		PrescriptionName = prescriptionName;
	}

	
	public String getDoctorId() {
		return DoctorId;
	}

	public void setDoctorId(String doctorId) {
		DoctorId = doctorId;
	}

	public String getDoctorName() {
		return DoctorName;
	}

	public void setDoctorName(String doctorName) {
		DoctorName = doctorName;
	}

	public String getDepart() {
		return Depart;
	}

	public void setDepart(String depart) {
		Depart = depart;
	}

	public String getHeadImg() {
		return HeadImg;
	}

	public void setHeadImg(String headImg) {
		HeadImg = headImg;
	}

	public String getHistoryPreUrl() {
		return HistoryPreUrl;
	}

	public void setHistoryPreUrl(String historyPreUrl) {
		HistoryPreUrl = historyPreUrl;
	}

	/**
	 * The accessors keep the DoctorInfoUr spelling, so callers must use getDoctorInfoUr and
	 * setDoctorInfoUr exactly as written.
	 */
	public String getDoctorInfoUr() {
		return DoctorInfoUr;
	}

	public void setDoctorInfoUr(String doctorInfoUr) {
		DoctorInfoUr = doctorInfoUr;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	@Override
	public String toString() {
		// A null field prints as the text null, and the labels are the capitalised field names
		// rather than the accessor names.
		return "DoctorInformation [HxId=" + HxId + ", ConsultId=" + ConsultId + ", PrescriptionId="
				+ PrescriptionId + ", PrescriptionName=" + PrescriptionName + ", DoctorId="
				+ DoctorId + ", DoctorName=" + DoctorName + ", Depart=" + Depart + ", HeadImg="
				+ HeadImg + ", HistoryPreUrl=" + HistoryPreUrl + ", DoctorInfoUr=" + DoctorInfoUr
				+ ", Status=" + Status + "]";
	}
	
}
