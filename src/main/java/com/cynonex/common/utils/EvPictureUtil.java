/*
 * Checks pictures two ways: by the file name suffix, and by the first bytes of the file itself.
 */
package com.cynonex.common.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片格式
 */
public class EvPictureUtil {

    /** 文件名是否以图片后缀结尾 */
    public static boolean isPicNameFormat(String filePath) {
        // Lowercases first, so "A.JPG" matches. filePath must not be null.
        return filePath.toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|bmp)$");
    }

    /** 按文件头判断图片实际格式: jpg, png, gif, bmp; 不是图片或读不了为 null */
    public static String getPicType(String filePath) {
        byte[] head = new byte[4];
        try {
            InputStream in = new FileInputStream(filePath);
            try {
                // A file shorter than 4 bytes, or one that cannot be opened, gives null. The
                // stream is closed in either case.
                if (in.read(head) < 4) {
                    return null;
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
        // Signatures are checked in order, and the first match decides the type.
        if ((head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8) return "jpg";
        if ((head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') return "png";
        if (head[0] == 'G' && head[1] == 'I' && head[2] == 'F') return "gif";
        if (head[0] == 'B' && head[1] == 'M') return "bmp";
        return null;
    }
}
