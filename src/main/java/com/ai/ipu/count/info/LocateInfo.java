/*
 * Mutable holder for one location result, with twelve string fields and a plain getter and setter
 * for each. They cover the administrative names from country to district, two area codes, a
 * description, and the coordinates with accuracy, provider and altitude. Nothing here checks or
 * converts a value, so each field stays null until its setter runs.
 */
package com.ai.ipu.count.info;

/**
 * 定位信息
 */
public class LocateInfo {
	/**
	 * These four run from the coarsest area to the finest.
	 */
	private String country;
	private String province;
	private String city;
	private String district;
	/**
	 * Both codes are kept exactly as set, with no format check.
	 */
	private String adCode;
	private String city_Code;
	private String locate_desc;
	/**
	 * The coordinates, accuracy and altitude are text rather than numbers, so any rounding or
	 * formatting is up to whoever calls the setters.
	 */
	private String longitude;
	private String latitude;
	private String accuracy;
	private String provider;
	private String altitude;

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAdCode() {
		return adCode;
	}

	public void setAdCode(String adCode) {
		this.adCode = adCode;
	}

	public String getCity_Code() {
		return city_Code;
	}

	public void setCity_Code(String city_Code) {
		this.city_Code = city_Code;
	}

	public String getLocate_desc() {
		return locate_desc;
	}

	public void setLocate_desc(String locate_desc) {
		this.locate_desc = locate_desc;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(String accuracy) {
		this.accuracy = accuracy;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getAltitude() {
		return altitude;
	}

	public void setAltitude(String altitude) {
		this.altitude = altitude;
	}
}
