/*
 * Carries four string settings in memory through its constructors, getters and setters; with no
 * ORMLite annotations, it is not stored in the member database.
 */
package com.calvidor.tcm.member.bean;

public class WebApiConfig {

	/**
	 * Each setting starts empty, so a getter returns an empty string rather than null unless null
	 * is passed in.
	 */
	private String TCMOAuthAPI = "";
	private String TCMIMAPI = "";
	private String TCMDoctorUrl = "";
	private String TCMMemberUrl = "";

	public WebApiConfig() {
		super();
	}

	public WebApiConfig(String tCMOAuthAPI, String tCMIMAPI,
			String tCMDoctorUrl, String tCMMemberUrl) {
		super();
		TCMOAuthAPI = tCMOAuthAPI;
		TCMIMAPI = tCMIMAPI;
		TCMDoctorUrl = tCMDoctorUrl;
		TCMMemberUrl = tCMMemberUrl;
	}

	public String getTCMOAuthAPI() {
		return TCMOAuthAPI;
	}

	public void setTCMOAuthAPI(String tCMOAuthAPI) {
		TCMOAuthAPI = tCMOAuthAPI;
	}

	public String getTCMIMAPI() {
		return TCMIMAPI;
	}

	public void setTCMIMAPI(String tCMIMAPI) {
		TCMIMAPI = tCMIMAPI;
	}

	public String getTCMDoctorUrl() {
		return TCMDoctorUrl;
	}

	public void setTCMDoctorUrl(String tCMDoctorUrl) {
		TCMDoctorUrl = tCMDoctorUrl;
	}

	public String getTCMMemberUrl() {
		return TCMMemberUrl;
	}

	public void setTCMMemberUrl(String tCMMemberUrl) {
		TCMMemberUrl = tCMMemberUrl;
	}

	@Override
	public String toString() {
		return "WebApiConfig [TCMOAuthAPI=" + TCMOAuthAPI + ", TCMIMAPI="
				+ TCMIMAPI + ", TCMDoctorUrl=" + TCMDoctorUrl
				+ ", TCMMemberUrl=" + TCMMemberUrl + "]";
	}

}
