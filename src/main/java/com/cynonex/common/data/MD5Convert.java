package com.cynonex.common.data;

import com.cynonex.EvFramework.util.EvLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Convert {

    /**
     * 将数据进行md5转换
     * 
     * @param data
     * @return MD5错误为null
     */
    public static String toMd5(String data) {
        if (null == data) {
            return null;
        }

        return toMd5(data.getBytes());
    }

    /**
     * 将数据进行md5转换
     * 
     * @param dataBytes
     * @return MD5错误为null
     */
    public static String toMd5(byte[] dataBytes) {
        String md5 = null;

        MessageDigest md5Digest = null;
        try {
            md5Digest = MessageDigest.getInstance("MD5");
            md5Digest.reset();
            md5Digest.update(dataBytes);
            byte digest[] = md5Digest.digest();
            md5 = toHexString(digest, "");
        } catch (NoSuchAlgorithmException e) {
            EvLog.w("没有转换md5算法");
        }

        return md5;
    }

    /**
     * Turns array of bytes into string representing each byte as unsigned hex number.
     * 
     * @param hash Array of bytes to convert to hex-string
     * @return Generated hex string
     */
    private static String toHexString(byte[] hash, String aSeparator) {
        StringBuilder hexString = new StringBuilder();
        for (byte aHash : hash) {
            // OR with 0xFFFFFF00 forces eight hex digits so substring(6) keeps two, e.g. byte 0x0A
            // gives "ffffff0a" then "0a", keeping the leading zero.
            hexString.append(Integer.toHexString(0xFF & aHash | 0xFFFFFF00).substring(6));

            // A non-null separator is appended after every byte, including the last.
            if (aSeparator != null) {
                hexString.append(aSeparator);
            }
        }
        return hexString.toString();
    }
}
