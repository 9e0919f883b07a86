/*
 * Shared constants for the FTP upload code: the encodings for commands and for strings, the
 * default port and anonymous login, error texts, and switches for command logging, resumed upload
 * and creating parent folders.
 */
package com.cynonex.common.Load.Ftp;

public class FtpUtil {
    public static final String CHARSET = "iso-8859-1"; // 登录等命令使用的编码
    public static final String STRING_ENCODING = "GBK"; // 字符串编码

    public static final int DEFAULT_FTP_PORT = 21;

    public static final String DEFAULT_USERNAME = "anonymous";
    public static final String DEFAULT_PASSWORD = "anonymous";

    public static final boolean ENABLE_FTP_CMD_LOG_OUT = true; // FTP Command 日志输出开关

    public static final boolean ENABLE_CONTINUE_UPLOAD = false; // FTP 续传开关

    public static final String ERROR_CONNECT_FAIL = "连接失败";
    public static final String ERROR_REMOTE_PATH_NOT_FOUND = "远程文件路径找不到";
    public static final String ERROR_UPLOAD_FAIL = "上传失败";

    public static final boolean ENABLE_CREATE_DIR_WHEN_FIND_SLASH_IN_PATH = false; // FTP 上层文件夹不存在是否需要自动创建的开关
}
