/*
 * Validates room bind codes and extracts them from scanned QR text. A code's first digit selects
 * one of four layouts, each a fixed-length all-digit string. isValid checks the whole string
 * against that layout's pattern, then cuts an address field of 6 or 12 digits at a fixed offset
 * and checks its three-digit groups with isIpVaild. getCodeValue and isValidWithHead locate the
 * code after a "barcode=" marker.
 */
package com.cynonex.common.utils;

import java.security.InvalidParameterException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RoomBindCode
{
	private static final String KEY = "barcode=";
	private static final String URL_HEAD = "http://m.host.example/";
	/**
	 * Each version number equals the leading digit of the code, from 0 to 3.
	 */
	public static final int VERSION1 = 0;
	public static final int VERSION2 = 1;
	public static final int VERSION3 = 2;
	public static final int VERSION4 = 3;
	
	public static final String DEMO_CODE = "6666";
	
	public static final Pattern VERSION1_PATTERN = Pattern.compile("0[0-9]{11}");
	public static final Pattern VERSION2_PATTERN = Pattern.compile("1[0-9]{13}");
	public static final Pattern VERSION3_PATTERN = Pattern.compile("2[0-9]{19}");
	public static final Pattern VERSION4_PATTERN = Pattern.compile("3[0-9]{21}");
	
	public static final int VERSION_UNKNOW = -1;
	/**
	 * Offset and length of the address digits inside each layout; the lengths must be 6 or 12, the
	 * only values isIpVaild accepts.
	 */
	public static final int VERSION1_IP_OFFSET = 4;
	public static final int VERSION1_IP_LEN = 6;
	public static final int VERSION1_LEN = 12;
	public static final int VERSION2_IP_OFFSET = 6;
	public static final int VERSION2_IP_LEN = 6;
	public static final int VERSION2_LEN = 14;
	public static final int VERSION3_IP_OFFSET = 6;
	public static final int VERSION3_IP_LEN = 12;
	public static final int VERSION3_LEN = 20;
	public static final int VERSION4_IP_OFFSET = 8;
	public static final int VERSION4_IP_LEN = 12;
	public static final int VERSION4_LEN = 22;

	/**
	 * 判断绑定码是否有效
	 * @param roomBindCode
	 * @return
	 */
	public static boolean isValid(String roomBindCode)
	{
		boolean isValid = false;
		if (roomBindCode == null || roomBindCode.length() == 0)
		{
			isValid = false;
			return isValid;
		}
		// getVersion throws on empty input, so the empty check above must come first.
		int version = getVersion(roomBindCode);
		if (version == VERSION1)
		{
			Matcher matcher = VERSION1_PATTERN.matcher(roomBindCode);
			if (matcher == null || !matcher.matches())
			{
				isValid = false;
			}
			else
			{
				// Example: for a 12-digit code starting with 0, digits 4 to 9 form two groups, so
				// 192168 gives 192 and 168.
				String ipStr = roomBindCode.substring(VERSION1_IP_OFFSET, VERSION1_IP_OFFSET+VERSION1_IP_LEN);
				isValid = isIpVaild(ipStr, VERSION1_IP_LEN);
			}
		}
		else if (version == VERSION2)
		{
			Matcher matcher = VERSION2_PATTERN.matcher(roomBindCode);
			if (matcher == null || !matcher.matches())
			{
				isValid = false;
			}
			else 
			{
				// These 6 digits are checked by the same two-group rule as version 1, because
				// isIpVaild branches on length alone.
				String ipStr = roomBindCode.substring(VERSION2_IP_OFFSET, VERSION2_IP_OFFSET+VERSION2_IP_LEN);
				isValid = isIpVaild(ipStr, VERSION2_IP_LEN);
			}
		}
		else if (version == VERSION3)
		{
			Matcher matcher = VERSION3_PATTERN.matcher(roomBindCode);
			if (matcher == null || !matcher.matches())
			{
				isValid = false;
			}
			else 
			{
				String ipStr = roomBindCode.substring(VERSION3_IP_OFFSET, VERSION3_IP_OFFSET+VERSION3_IP_LEN);
				isValid = isIpVaild(ipStr, VERSION3_IP_LEN);
			}
		}
		else if (version == VERSION4)
		{
			Matcher matcher = VERSION4_PATTERN.matcher(roomBindCode);
			if (matcher == null || !matcher.matches())
			{
				isValid = false;
			}
			else 
			{
				String ipStr = roomBindCode.substring(VERSION4_IP_OFFSET, VERSION4_IP_OFFSET+VERSION4_IP_LEN);
				isValid = isIpVaild(ipStr, VERSION4_IP_LEN);
			}
		}
		else
		{
			// Leading digits 4 to 9 and non-digits yield no known layout.
			isValid = false;
		}
		return isValid;
	}
	
	/**
	 * 获取绑定码的版本号（由首位数字决定），无法识别时返回VERSION_UNKNOW
	 * @param roomBindCode
	 * @return
	 */
	public static int getVersion(String roomBindCode)
	{
		if (roomBindCode == null || roomBindCode.length() == 0)
		{
			throw new InvalidParameterException("roomBindCode cannot be null or empty");
		}
		// Only the first character decides: "2..." gives 2, while a letter or a lone sign fails
		// parsing and gives VERSION_UNKNOW.
		String versionStr = roomBindCode.substring(0, 1);
		int version = VERSION_UNKNOW;
		if (versionStr == null)
		{
			
		}
		else
		{
			try
			{
				 version = Integer.valueOf(versionStr);
			}
			catch (NumberFormatException e)
			{
				version = VERSION_UNKNOW;
			}
		}
		return version;
	}
	
	private static boolean isIpVaild(String ipAddress, int len)
	{
		boolean isIpVaild = false;
		if (ipAddress == null || ipAddress.length() != len)
		{
			isIpVaild = false;
			return isIpVaild;
		}
		
		int ipPart1 = 0;
		int ipPart2 = 0;
		int ipPart3 = 0;
		int ipPart4 = 0;
		isIpVaild = true;
		try
		{
			ipPart1 = Integer.valueOf(ipAddress.substring(0, 3));
			ipPart2 = Integer.valueOf(ipAddress.substring(3, 6));
			
			// Six digits: the first group must be 0 to 254 and the second 1 to 254, and the method
			// returns before the four-group rules below.
			if (len == VERSION1_IP_LEN)
			{
				if (ipPart1 < 0 || ipPart1 > 254 || ipPart2 < 1 || ipPart2 > 254)
				{
					isIpVaild = false;
				}
				else
				{
					isIpVaild = true;
				}
				return isIpVaild;
			}
			else if (len == VERSION3_IP_LEN)
			{
				ipPart3 = Integer.valueOf(ipAddress.substring(6, 9));
				ipPart4 = Integer.valueOf(ipAddress.substring(9, 12));
			}
			else
			{
				// Any length other than 6 or 12 is rejected.
				isIpVaild = false;
				return isIpVaild;
			}
		}
		catch (NumberFormatException e)
		{
			isIpVaild = false;
			return isIpVaild;
		}
		
		// Twelve digits: the first group must be 1 to 254 but not 127, the second 0 to 254, the
		// third 0 to 254 and the fourth 1 to 254, and 001001001001 is rejected; for example,
		// 192168001010 splits into 192, 168, 1 and 10 and passes.
		if (ipPart1 <= 0 || ipPart1 == 127 || ipPart1 == 255 || ipPart1 > 255)
		{
			isIpVaild = false;
		}
		else
		{
			if (ipPart2 < 0 || ipPart2 >= 255)
			{
				isIpVaild = false;
			}
			else
			{
				if (ipPart3 < 0 || ipPart3 > 254)
				{
					isIpVaild = false;
				}
				else
				{
					if (ipPart4 < 1 || ipPart4 > 254)
					{
						isIpVaild = false;
					}
					else
					{
						if (ipPart1 == 1 && ipPart2 == 1 && ipPart3 == 1 && ipPart4 == 1)
						{
							isIpVaild = false;
						}
						
					}
				}
			}
		}
		
		return isIpVaild;
	}
	
	public static boolean isValidWithHead(String qrCode)
	{
		// True if the marker appears anywhere; the text after it is not checked.
		return qrCode.indexOf(KEY) != -1;
	}
	
	public static String getCodeValue(String qrCode)
	{
		int index = qrCode.indexOf(KEY);
		if (index == -1)
		{
			return null;
		}
		// Returns everything after the first marker, so "x?barcode=012345678901" gives
		// "012345678901"; returns null when the marker is absent.
		return qrCode.substring(index+KEY.length());
	}
	
}
