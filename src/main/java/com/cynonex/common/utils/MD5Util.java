/*
 * Computes MD5 digests of strings, byte arrays and files, and renders each one through the shared
 * newDigest and toHex helpers as 32 lower-case hex digits.
 */
package com.cynonex.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 as 32 lower-case hex digits.
 */
public class MD5Util {

    public static String getMD5String(String s) {
        // A string is hashed as its UTF-8 bytes, so the result does not depend on the platform
        // charset.
        return getMD5String(s.getBytes(StandardCharsets.UTF_8));
    }

    public static String getMD5String(byte[] bytes) {
        MessageDigest digest = newDigest();
        digest.update(bytes);
        return toHex(digest.digest());
    }

    public static String getFileMD5String(File file) throws IOException {
        MessageDigest digest = newDigest();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            // The file is streamed in 8 KB chunks, so a large file is never held in memory whole.
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return toHex(digest.digest());
    }

    /** null when the file can't be read */
    public static String getMD5WithFilePath(String filePath) {
        try {
            return getFileMD5String(new File(filePath));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this branch only rethrows the
            // exception unchecked.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking after the shift removes sign extension: byte -1 gives "ff", and byte 10
            // gives "0a" with its leading zero kept, so a 16-byte digest always yields 32
            // characters.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
