/*
 * Asks the server for the city that matches a map location and wraps the answer. requestCityInfo
 * fills a RequestParam with message id D568 and the location's province, city, district and
 * coordinates. It sends that through DataProxy.requestDataSync, which hands back the ResultPacket
 * directly, and on a good reply reads the city name, id and booking flag from the XML body
 * attributes. The coordinates are copied from the input location, not from the reply. A null
 * location or any failed reply yields null.
 */
package com.cynonex.MobileKTV.Company;

import com.amap.api.location.AMapLocation;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.PacketInfo;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;

/**
 * 城市信息.
 */
public class CityInfo {

    /**
     * 请求城市信息.
     * 
     * @param location
     *            当前定位信息
     * @return 用户所在城市信息，请求失败或定位为空时返回null
     */
    public static CityInfo requestCityInfo(AMapLocation location) {
        CityInfo cityInfo = null;
        RequestParam requestParam = new RequestParam();
        requestParam.mMsgID = "D568";

        // Without a location nothing is sent over the network.
        if (location != null) {
            requestParam.mRequestMap.put("province", location.getProvince());
            requestParam.mRequestMap.put("locality", location.getCity());
            requestParam.mRequestMap.put("sublocality", location.getDistrict());
            // String.valueOf keeps the full double text, e.g. 31.2304 becomes "31.2304".
            requestParam.mRequestMap.put("lat", String.valueOf(location.getLatitude()));
            requestParam.mRequestMap.put("lon", String.valueOf(location.getLongitude()));

            ResultPacket packet = DataProxy.getInstance().requestDataSync(requestParam);

            // All three conditions are needed: a packet, error code 0 and a parsed XML body. A
            // nonzero code returns null even when a body is present.
            if (packet != null && packet.mErrorCode == 0 && packet.mXmlInfo != null) {
                cityInfo = new CityInfo();
                if (location != null) {
                    cityInfo.latitude = location.getLatitude();
                    cityInfo.longitude = location.getLongitude();
                }

                PacketInfo xmlInfo = packet.mXmlInfo;
                cityInfo.cityName = xmlInfo.getBodyAttribute("city");
                cityInfo.cityId = xmlInfo.getBodyAttribute("cityid");
                // Only the exact text "1" counts as bookable; a missing attribute, "", "0" or
                // "true" all give false.
                cityInfo.bookSupported = CheckBookSupported(xmlInfo.getBodyAttribute("booking"));
            }
        }

        return cityInfo;
    }

    /**
     * 城市是否支持预订.
     * 
     * @param info "1"代表支持，其他值代表不支持
     * @return true代表支持，false代表不支持
     */
    private static boolean CheckBookSupported(String info) {
        boolean supported = false;
        // info is tested for null first because equals is called on it.
        if (info != null && info.length() != 0 && info.equals("1")) {
            supported = true;
        }

        return supported;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Produces e.g. "[cityName = X, cityId = 7, latitude = 31.2, longitude = 121.4]";
        // bookSupported and the company fields are not printed.
        sb.append("[").append("cityName = ").append(cityName)
                .append(", cityId = ").append(cityId)
                .append(", latitude = ").append(latitude)
                .append(", longitude = ").append(longitude)
                .append("]");
        return sb.toString();
    }

    public String cityName;
    public String cityId;
    public double latitude;
    public double longitude;
    /**
     * Starts false, so an instance not filled from a reply reports booking as unsupported.
     */
    public boolean bookSupported = false;

    public String companyId = null;
    public String companyName = null;

    private static final String TAG = CityInfo.class.getSimpleName();
    private static final boolean DEBUG = false;
}
