/*
 * Validates numeric room binding codes and extracts them from scanned QR text. A code's first
 * digit selects one of four layouts, each with a fixed total length and a fixed digit window
 * holding an address. isValid calls getVersion, matches that layout's pattern, cuts out the window
 * and passes it to isIpVaild for range checks. isValidWithHead and getCodeValue work on the raw
 * scan text, finding the marker and returning what follows it.
 */
package com.cynonex.common.net.RoomBind;

import java.security.InvalidParameterException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 绑房间码
public class EvRoomBindCode {

	public static final String DEMO_CODE = "6666";

	// barcode=URL_HEAD + 房间码
	private static final String KEY = "barcode=";

	private static final String URL_HEAD = "http://m.roombind.example/";

	public static final int VERSION1 = 0;
	public static final int VERSION2 = 1;
	public static final int VERSION3 = 2;
	public static final int VERSION4 = 3;

	public static final int VERSION_UNKNOW = -1;

	/**
	 * Total length, window offset and window length for each layout. Each pattern below is its
	 * version digit followed by LEN minus one digits, so a matched code always contains its whole
	 * window.
	 */
	public static final int VERSION1_LEN = 12;

	public static final int VERSION1_IP_OFFSET = 4;
	public static final int VERSION1_IP_LEN = 6;

	public static final int VERSION2_LEN = 14;

	public static final int VERSION2_IP_OFFSET = 6;
	public static final int VERSION2_IP_LEN = 6;

	public static final int VERSION3_LEN = 20;

	public static final int VERSION3_IP_OFFSET = 6;
	public static final int VERSION3_IP_LEN = 12;

	public static final int VERSION4_LEN = 22;

	public static final int VERSION4_IP_OFFSET = 8;
	public static final int VERSION4_IP_LEN = 12;

	public static final Pattern VERSION1_PATTERN = Pattern
			.compile("0[0-9]{11}");

	public static final Pattern VERSION2_PATTERN = Pattern
			.compile("1[0-9]{13}");

	public static final Pattern VERSION3_PATTERN = Pattern
			.compile("2[0-9]{19}");

	public static final Pattern VERSION4_PATTERN = Pattern
			.compile("3[0-9]{21}");

	/**
	 * Returns false for null, empty, an unknown leading digit or a code that fails its layout
	 * pattern; only after that is the window checked. Example: "012319216800" has version 0 and
	 * length 12, and its window substring(4, 10) is "192168", which gives 192 and 168 and passes.
	 */
	public static boolean isValid(String roomBindCode) {
		boolean bSuccess = false;
		if (null == roomBindCode || 0 == roomBindCode.length()) {
			bSuccess = false;
		} else {
			int version = getVersion(roomBindCode);
			Matcher m = null;
			if (VERSION1 == version) {
				m = VERSION1_PATTERN.matcher(roomBindCode);
				if (null != m && m.matches()) {
					String segment = roomBindCode.substring(VERSION1_IP_OFFSET,
							VERSION1_IP_OFFSET + VERSION1_IP_LEN);
					bSuccess = isIpVaild(segment, VERSION1_IP_LEN);
				}
			} else if (VERSION2 == version) {
				m = VERSION2_PATTERN.matcher(roomBindCode);
				if (null != m && m.matches()) {
					String segment = roomBindCode.substring(VERSION2_IP_OFFSET,
							VERSION2_IP_OFFSET + VERSION2_IP_LEN);
					bSuccess = isIpVaild(segment, VERSION2_IP_LEN);
				}
			} else if (VERSION3 == version) {
				m = VERSION3_PATTERN.matcher(roomBindCode);
				if (null != m && m.matches()) {
					String segment = roomBindCode.substring(VERSION3_IP_OFFSET,
							VERSION3_IP_OFFSET + VERSION3_IP_LEN);
					bSuccess = isIpVaild(segment, VERSION3_IP_LEN);
				}
			} else if (VERSION4 == version) {
				m = VERSION4_PATTERN.matcher(roomBindCode);
				if (null != m && m.matches()) {
					String segment = roomBindCode.substring(VERSION4_IP_OFFSET,
							VERSION4_IP_OFFSET + VERSION4_IP_LEN);
					bSuccess = isIpVaild(segment, VERSION4_IP_LEN);
				}
			}
		}
		return bSuccess;
	}

	/**
	 * Reads only the first character: a digit yields that number, and anything else yields
	 * VERSION_UNKNOW. A leading 5 yields 5, which isValid treats like any unmatched version.
	 * Unlike isValid, this throws InvalidParameterException on null or empty input.
	 */
	public static int getVersion(String roomBindCode) {
		if (null == roomBindCode || 0 == roomBindCode.length()) {
			throw new InvalidParameterException(
					"roomBindCode cannot be null or empty");
		} else {
			String versionStr = roomBindCode.substring(0, 1);
			int version = VERSION_UNKNOW;
			if (null != versionStr) {
				try {
					version = Integer.valueOf(versionStr);
				} catch (NumberFormatException e) {
					version = VERSION_UNKNOW;
				}
			}
			return version;
		}
	}

	/**
	 * A 6-digit window (versions 1 and 2) is read as two 3-digit numbers, which must fall in 0 to
	 * 254 and 1 to 254. A 12-digit window (versions 3 and 4) is read as four 3-digit numbers: the
	 * first may not be 0, 127 or 255, the others must fall in their ranges, and 001001001001 is
	 * refused, while "192168001010" passes. Non-digits return false.
	 */
	private static boolean isIpVaild(String ipAddress, int ipLen) {
		boolean bSuccess = true;
		if (null == ipAddress) {
			bSuccess = false;
		} else if (ipLen != ipAddress.length()) {
			bSuccess = false;
		} else {
			int ip1 = 0;
			int ip2 = 0;
			int ip3 = 0;
			int ip4 = 0;
			try {
				ip1 = Integer.valueOf(ipAddress.substring(0, 3));
				ip2 = Integer.valueOf(ipAddress.substring(3, 6));
				if (ipLen == VERSION1_IP_LEN) {
					if ((ip1 < 0) || (ip1 > 254)) {
						return false;
					}
					if ((ip2 < 1) || (ip2 > 254)) {
						return false;
					}
					return true;
				}
				if (ipLen != VERSION3_IP_LEN) {
					return false;
				}
				ip3 = Integer.valueOf(ipAddress.substring(6, 9));
				ip4 = Integer.valueOf(ipAddress.substring(9, 12));
			} catch (NumberFormatException e) {
				return false;
			}
			if ((0 == ip1) || (127 == ip1) || (255 == ip1)) {
				bSuccess = false;
			} else {
				if (ip1 < 0 || ip1 > 255) {
					bSuccess = false;
				} else if (ip2 < 0 || ip2 >= 255) {
					bSuccess = false;
				} else if (ip3 < 0 || ip3 > 254) {
					bSuccess = false;
				} else if (ip4 < 1 || ip4 > 254) {
					bSuccess = false;
				} else if (ip1 == 1 && ip2 == 1 && ip3 == 1 && ip4 == 1) {
					bSuccess = false;
				}
			}
		}
		return bSuccess;
	}

	/** 扫描的二维码的是否有前缀 */
	public static boolean isValidWithHead(String qrCode) {
		// Throws NullPointerException when qrCode is null, as getCodeValue does.
		return (qrCode.indexOf(KEY) != -1);
	}

	/**
	 * Returns everything after the first marker, or null when there is none; "x?barcode=0123"
	 * gives "0123".
	 */
	public static String getCodeValue(String qrCode) {
		int index = qrCode.indexOf(KEY);
		if (index == -1) {
			return null;
		} else {
			return qrCode.substring(index + KEY.length());
		}
	}
}
