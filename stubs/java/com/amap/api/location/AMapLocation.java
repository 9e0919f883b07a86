// Stand-in for AMap's AMapLocation (a located position with its place names), outside code that no registry serves.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private String mProvince;
	private String mCity;
	private String mDistrict;
	private String mCityCode;

	public AMapLocation(String provider) {
		super(provider);
	}

	public String getProvince() {
		return mProvince;
	}

	public void setProvince(String province) {
		mProvince = province;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String city) {
		mCity = city;
	}

	public String getDistrict() {
		return mDistrict;
	}

	public void setDistrict(String district) {
		mDistrict = district;
	}

	public String getCityCode() {
		return mCityCode;
	}

	public void setCityCode(String cityCode) {
		mCityCode = cityCode;
	}
}
