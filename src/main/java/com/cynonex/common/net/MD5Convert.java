/*
 * Computes the MD5 digest of a string or byte array and returns it as lowercase hex. It returns
 * null for a null string or when MD5 is unavailable.
 */
package com.cynonex.common.net;

import com.cynonex.EvFramework.util.EvLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Convert {
	public static String toMd5(String plainText) {
		return (plainText == null) ? null : toMd5(plainText.getBytes());
	}

	public static String toMd5(byte[] bytes) {
		String md5 = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(bytes);
			md5 = toHexString(digest.digest(), "");
		} catch (NoSuchAlgorithmException nsae) {
			EvLog.w("没有转换md5算法");
		}
		return md5;
	}

	private static String toHexString(byte[] bytes, String separator) {
		StringBuilder buffer = new StringBuilder();
		// Example: byte -1 gives ffffffff, cut to ff; byte 10 gives ffffff0a, cut to 0a.
		for (byte b : bytes) {
			// pad to 8 hex digits so the last two are always the byte value
			buffer.append(Integer.toHexString(b & 0xff | 0xffffff00).substring(6));
			if (separator != null) {
				buffer.append(separator);
			}
		}
		return buffer.toString();
	}

}
