/*
 * Asks the server, in a single request, which city a device address lies in and whether booking
 * and member cards are offered there, and returns the answer as a CityInfo. requestCityInfo fills
 * a RequestParam from the Address and sends it through DataProxy. It then reads the city name, id
 * and two support flags from the reply's body attributes, turning each flag into a boolean with
 * CheckBookSupported. Coordinates come from the Address, not from the reply.
 */
package com.cynonex.MobileKTV.book;

import android.location.Address;

import com.cynonex.common.data.DataProxy;
import com.cynonex.common.data.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.xml.PacketInfo;

public class CityInfo {
    private static final boolean DEBUG = BookConfig.DEBUG;
    private static final String TAG = CityInfo.class.getSimpleName();
    
    /**
     * Returns null unless the reply exists, has error code 0 and carries XML. A null address still
     * sends the request with only the message id, and then latitude and longitude stay 0.0.
     */
    public static CityInfo requestCityInfo(Address address) {
        CityInfo info = null;
        RequestParam rp = new RequestParam();
        rp.mMsgID = "D568";
        if (address != null) {
            rp.mRequestMap.put("country", address.getCountryName());
            rp.mRequestMap.put("province", address.getAdminArea());
            rp.mRequestMap.put("locality", address.getLocality());
            rp.mRequestMap.put("sublocality", address.getSubLocality());
            rp.mRequestMap.put("lat", String.valueOf(address.getLatitude()));
            rp.mRequestMap.put("lon", String.valueOf(address.getLongitude()));
        }
        ResultPacket result = DataProxy.getInstance().requestDataSync(rp);
        if ((result != null) && (result.mErrorCode == 0) && (result.mXmlInfo != null)) {
            info = new CityInfo();
            if (address != null) {
                info.latitude = address.getLatitude();
                info.longitude = address.getLongitude();
            }
            PacketInfo pi = result.mXmlInfo;
            info.cityName = pi.getBodyAttribute("city");
            info.cityId = pi.getBodyAttribute("cityid");
            info.bookSupported = CheckBookSupported(pi.getBodyAttribute("booking"));
            info.memcardSupported = CheckBookSupported(pi.getBodyAttribute("membercard"));
        }
        return info;
    }
    
    /**
     * True only for exactly "1"; null, empty, "0" or " 1" all give false.
     */
    private static boolean CheckBookSupported(String bookstring) {
        boolean ret = false;
        if ((bookstring != null) && (bookstring.length() != 0)) {
            ret = bookstring.equals("1");
        }
        return ret;
    }
    
    public String cityName;
    public String cityId;
    public double latitude;
    public double longitude;
    public boolean bookSupported = false;
    public boolean memcardSupported = false;
    
    // 是否在KTV内定位
    public boolean isInKTV = false;
    public String companyId = null;
    public String companyName = null;
    
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append("cityName = ").append(cityName)
        .append(", cityId = ").append(cityId)
        .append(", latitude = ").append(latitude)
        .append(", longitude = ").append(longitude)
        .append("]");
        return sb.toString();
    }
}
