/*
 * Holds fifteen text values describing a hospital's setup, filled either all at once through the
 * constructor or one at a time through setters, and read back through getters. Nothing is checked
 * or normalised, so each value is stored and returned exactly as given, null included. equals and
 * hashCode both use every one of the fifteen fields and treat nulls alike, so two instances
 * holding the same values act as one key in hash-based collections.
 */
package com.calvidor.tcm.member.bean;

/**
 * Mutable value holder: no method keeps the fields consistent with one another, and any field may
 * be null at any time.
 */
public class HospitalInfo {
	/**
	 * Fields keep capitalised names; the accessors expose them under the usual bean property
	 * names, while equals, hashCode and toString read the fields directly rather than through the
	 * getters.
	 */
	private String EnglishHospitalName;
	private String HospitalId;
	private String DoctorUrl;
	private String ShowOrder;
	private String MessageTypeUrl;
	private String DoctorAppUrl;
	private String HospitalName;
	private String Advertisement;
	private String MobileSiteUrl;
	private String HealthFunUrl;
	private String HealthHouseAppUrl;
	private String ServiceTip;
	private String MonitorAppProjectCode;
	private String OrgId;
	private String JyFunUrl;
	/**
	 * Leaves all fifteen fields null until setters fill them.
	 */
	public HospitalInfo(){}

	/**
	 * All fifteen arguments are Strings passed by position, so putting two in the wrong order
	 * still compiles and stores values in the wrong fields; this order also differs from the
	 * alphabetical order that equals and hashCode use.
	 */
	public HospitalInfo(String englishHospitalName, String hospitalId,
			String doctorUrl, String showOrder, String messageTypeUrl,
			String doctorAppUrl, String hospitalName, String advertisement,
			String mobileSiteUrl, String healthFunUrl,
			String healthHouseAppUrl, String serviceTip,
			String monitorAppProjectCode, String orgId , String jyFunUrl) {
		super();
		EnglishHospitalName = englishHospitalName;
		HospitalId = hospitalId;
		DoctorUrl = doctorUrl;
		ShowOrder = showOrder;
		MessageTypeUrl = messageTypeUrl;
		DoctorAppUrl = doctorAppUrl;
		HospitalName = hospitalName;
		Advertisement = advertisement;
		MobileSiteUrl = mobileSiteUrl;
		HealthFunUrl = healthFunUrl;
		HealthHouseAppUrl = healthHouseAppUrl;
		ServiceTip = serviceTip;
		MonitorAppProjectCode = monitorAppProjectCode;
		OrgId = orgId;
		JyFunUrl = jyFunUrl;
	}
	
	public String getOrgId() {
		return OrgId;
	}

	public void setOrgId(String orgId) {
		OrgId = orgId;
	}

	public String getJyFunUrl() {
		return JyFunUrl;
	}
	
	
	public void setJyFunUrl(String jyFunUrl) {
		JyFunUrl = jyFunUrl;
	}

	public String getEnglishHospitalName() {
		return EnglishHospitalName;
	}
	public void setEnglishHospitalName(String englishHospitalName) {
		EnglishHospitalName = englishHospitalName;
	}
	public String getHospitalId() {
		return HospitalId;
	}
	public void setHospitalId(String hospitalId) {
		HospitalId = hospitalId;
	}
	public String getDoctorUrl() {
		return DoctorUrl;
	}
	public void setDoctorUrl(String doctorUrl) {
		DoctorUrl = doctorUrl;
	}
	public String getShowOrder() {
		return ShowOrder;
	}
	public void setShowOrder(String showOrder) {
		ShowOrder = showOrder;
	}
	public String getMessageTypeUrl() {
		return MessageTypeUrl;
	}
	public void setMessageTypeUrl(String messageTypeUrl) {
		MessageTypeUrl = messageTypeUrl;
	}
	public String getDoctorAppUrl() {
		return DoctorAppUrl;
	}
	public void setDoctorAppUrl(String doctorAppUrl) {
		DoctorAppUrl = doctorAppUrl;
	}
	public String getHospitalName() {
		return HospitalName;
	}
	public void setHospitalName(String hospitalName) {
		HospitalName = hospitalName;
	}
	public String getAdvertisement() {
		return Advertisement;
	}
	public void setAdvertisement(String advertisement) {
		Advertisement = advertisement;
	}
	public String getMobileSiteUrl() {
		return MobileSiteUrl;
	}
	public void setMobileSiteUrl(String mobileSiteUrl) {
		MobileSiteUrl = mobileSiteUrl;
	}
	public String getHealthFunUrl() {
		return HealthFunUrl;
	}
	public void setHealthFunUrl(String healthFunUrl) {
		HealthFunUrl = healthFunUrl;
	}
	public String getHealthHouseAppUrl() {
		return HealthHouseAppUrl;
	}
	public void setHealthHouseAppUrl(String healthHouseAppUrl) {
		HealthHouseAppUrl = healthHouseAppUrl;
	}
	public String getServiceTip() {
		return ServiceTip;
	}
	public void setServiceTip(String serviceTip) {
		ServiceTip = serviceTip;
	}
	public String getMonitorAppProjectCode() {
		return MonitorAppProjectCode;
	}
	public void setMonitorAppProjectCode(String monitorAppProjectCode) {
		MonitorAppProjectCode = monitorAppProjectCode;
	}
	/**
	 * Starts at 1 and, for each field in alphabetical order, computes result = 31 * result + that
	 * field's hash, with a null field adding 0 and int arithmetic wrapping on overflow. Each
	 * earlier field is multiplied by 31 once more for every later field, so swapping two fields'
	 * values usually changes the hash. With every field null the result is 31 to the 15th power,
	 * wrapped to int. A field added to the class has to be added here and in equals together, or
	 * equal objects could hash differently.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((Advertisement == null) ? 0 : Advertisement.hashCode());
		result = prime * result
				+ ((DoctorAppUrl == null) ? 0 : DoctorAppUrl.hashCode());
		result = prime * result
				+ ((DoctorUrl == null) ? 0 : DoctorUrl.hashCode());
		result = prime
				* result
				+ ((EnglishHospitalName == null) ? 0 : EnglishHospitalName
						.hashCode());
		result = prime * result
				+ ((HealthFunUrl == null) ? 0 : HealthFunUrl.hashCode());
		result = prime
				* result
				+ ((HealthHouseAppUrl == null) ? 0 : HealthHouseAppUrl
						.hashCode());
		result = prime * result
				+ ((HospitalId == null) ? 0 : HospitalId.hashCode());
		result = prime * result
				+ ((HospitalName == null) ? 0 : HospitalName.hashCode());
		result = prime * result
				+ ((JyFunUrl == null) ? 0 : JyFunUrl.hashCode());
		result = prime * result
				+ ((MessageTypeUrl == null) ? 0 : MessageTypeUrl.hashCode());
		result = prime * result
				+ ((MobileSiteUrl == null) ? 0 : MobileSiteUrl.hashCode());
		result = prime
				* result
				+ ((MonitorAppProjectCode == null) ? 0 : MonitorAppProjectCode
						.hashCode());
		result = prime * result + ((OrgId == null) ? 0 : OrgId.hashCode());
		result = prime * result
				+ ((ServiceTip == null) ? 0 : ServiceTip.hashCode());
		result = prime * result
				+ ((ShowOrder == null) ? 0 : ShowOrder.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		// The same reference returns true before any field is compared.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class rather than instanceof, so a subclass instance never
		// equals a plain HospitalInfo, which keeps equals symmetric.
		if (getClass() != obj.getClass())
			return false;
		HospitalInfo other = (HospitalInfo) obj;
		// Every field follows this pattern: two nulls match, null against a value does not, and
		// otherwise String.equals decides, so comparison is case-sensitive; the first mismatch
		// returns false at once.
		if (Advertisement == null) {
			if (other.Advertisement != null)
				return false;
		} else if (!Advertisement.equals(other.Advertisement))
			return false;
		if (DoctorAppUrl == null) {
			if (other.DoctorAppUrl != null)
				return false;
		} else if (!DoctorAppUrl.equals(other.DoctorAppUrl))
			return false;
		if (DoctorUrl == null) {
			if (other.DoctorUrl != null)
				return false;
		} else if (!DoctorUrl.equals(other.DoctorUrl))
			return false;
		if (EnglishHospitalName == null) {
			if (other.EnglishHospitalName != null)
				return false;
		} else if (!EnglishHospitalName.equals(other.EnglishHospitalName))
			return false;
		if (HealthFunUrl == null) {
			if (other.HealthFunUrl != null)
				return false;
		} else if (!HealthFunUrl.equals(other.HealthFunUrl))
			return false;
		if (HealthHouseAppUrl == null) {
			if (other.HealthHouseAppUrl != null)
				return false;
		} else if (!HealthHouseAppUrl.equals(other.HealthHouseAppUrl))
			return false;
		if (HospitalId == null) {
			if (other.HospitalId != null)
				return false;
		} else if (!HospitalId.equals(other.HospitalId))
			return false;
		if (HospitalName == null) {
			if (other.HospitalName != null)
				return false;
		} else if (!HospitalName.equals(other.HospitalName))
			return false;
		if (JyFunUrl == null) {
			if (other.JyFunUrl != null)
				return false;
		} else if (!JyFunUrl.equals(other.JyFunUrl))
			return false;
		if (MessageTypeUrl == null) {
			if (other.MessageTypeUrl != null)
				return false;
		} else if (!MessageTypeUrl.equals(other.MessageTypeUrl))
			return false;
		if (MobileSiteUrl == null) {
			if (other.MobileSiteUrl != null)
				return false;
		} else if (!MobileSiteUrl.equals(other.MobileSiteUrl))
			return false;
		if (MonitorAppProjectCode == null) {
			if (other.MonitorAppProjectCode != null)
				return false;
		} else if (!MonitorAppProjectCode.equals(other.MonitorAppProjectCode))
			return false;
		if (OrgId == null) {
			if (other.OrgId != null)
				return false;
		} else if (!OrgId.equals(other.OrgId))
			return false;
		if (ServiceTip == null) {
			if (other.ServiceTip != null)
				return false;
		} else if (!ServiceTip.equals(other.ServiceTip))
			return false;
		if (ShowOrder == null) {
			if (other.ShowOrder != null)
				return false;
		} else if (!ShowOrder.equals(other.ShowOrder))
			return false;
		// Reached only when all fifteen fields matched.
		return true;
	}

	@Override
	public String toString() {
		// Lists every field as name=value in the same order as the constructor's parameters, and a
		// null field prints as the text null.
		return "AppConfigData [EnglishHospitalName=" + EnglishHospitalName
				+ ", HospitalId=" + HospitalId + ", DoctorUrl=" + DoctorUrl
				+ ", ShowOrder=" + ShowOrder + ", MessageTypeUrl="
				+ MessageTypeUrl + ", DoctorAppUrl=" + DoctorAppUrl
				+ ", HospitalName=" + HospitalName + ", Advertisement="
				+ Advertisement + ", MobileSiteUrl=" + MobileSiteUrl
				+ ", HealthFunUrl=" + HealthFunUrl + ", HealthHouseAppUrl="
				+ HealthHouseAppUrl + ", ServiceTip=" + ServiceTip
				+ ", MonitorAppProjectCode=" + MonitorAppProjectCode
				+ ", OrgId=" + OrgId + ", JyFunUrl=" + JyFunUrl + "]";
	}
}
