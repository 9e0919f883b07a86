package com.cynonex.common.net;

import com.cynonex.EvFramework.util.EvLog;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES (DESede) in ECB mode with PKCS5 padding, for the song-order session the box returns in E406.
 */
public class SecretUtils {
	/** 24-byte key shared with the box. */
	private static final byte[] KEY = "MobileKTVStbSessionKey24".getBytes();

	/**
	 * Decodes the session; null when the bytes don't decode.
	 */
	public static byte[] ees3DecodeECB(byte[] data) {
		// Any failure, including null input or a length that isn't a multiple of 8, is logged and
		// gives null, so callers must check.
		try {
			// Mode and padding have to match what the box used to encode, or doFinal fails.
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "DESede"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			EvLog.w("SecretUtils", "session decode failed: " + e);
			return null;
		}
	}
}
