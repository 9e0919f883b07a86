/*
 * Holds the constants for TFTP transfers: user-facing error texts, protocol opcodes, transfer mode
 * names, a block size of 1024, server port 69, a socket timeout of 5*1000 (5000), and the option
 * names blksize and tsize. Upload parameters take their default port and mode from here; the
 * default mode is the same "octet" as the octet mode constant.
 */
package com.cynonex.common.Load.tftp;

public class TFtpConst {


    // 错误信息
    public static final String      ERROR_MSG_ILLEGAL_TFTP_OPT  = "非法的TFTP操作";
    /**
     * The error texts are user-facing strings in Chinese covering client, socket, first-packet and
     * block-send failures.
     */
    public static final String      ERROR_MSG_CLIENT_INIT_FAIL  = "CLIENT初始化失败";
    public static final String      ERROR_MSG_SOCKET_INIT_FAIL  = "SOCKET初始化失败";
    public static final String      ERROR_MSG_SEND_FIRST_DP_FAIL = "请求连接包发送失败";
    public static final String      ERROR_MSG_SEND_BLOCK_FAIL   = "文件块发送失败";
    /**
     * The stop and success texts also carry the ERROR_MSG_ prefix, so that prefix alone does not
     * mean a failure.
     */
    public static final String      ERROR_MSG_SEND_CANCEL       = "操作终止";
    public static final String      ERROR_MSG_SEND_FINISH       = "文件操作成功";
    public static final String      ERROR_MSG_FILE_NOT_FOUND    = "文件不存在";

    // tftp协议操作码定义
    public static final short       TFTP_OPCODE_0               = 0;

    /**
     * tftp 请求读
     */
    public static final short       TFTP_OPCODE_1               = 1;

    /**
     * tftp 请求写
     */
    public static final short       TFTP_OPCODE_2               = 2;

    /**
     * tftp 数据
     */
    public static final short       TFTP_OPCODE_3               = 3;

    /**
     * Opcode 4 is defined without a description.
     */
    public static final short       TFTP_OPCODE_4               = 4;

    /**
     * tftp 确认
     */
    public static final short       TFTP_OPCODE_ACK             = 6;

    /**
     * tftp 错误
     */
    public static final short       TFTP_OPCODE_ERROR           = 5;

    // tftp协议模式
    /**
     * tftp回显模式
     */
    public static final String      TFTP_MODE_NETASCII          = "netascii";
    /**
     * tftp文件模式
     */
    public static final String      TFTP_MODE_OCTET             = "octet";
    /**
     * tftp邮件模式
     */
    public static final String      TFTP_MODE_MAIL              = "mail";

    /**
     * 默认TFTP模式为OCTET.
     * OCTET模式支持二进制文件，NETASCII模式只支持文本文件
     */
    public static final String      DEFAULT_TFTP_MODE           = "octet";

    /**
     * TFTP默认收发包块大小定义
     */
    public static final int         TFTP_BLOCK_SIZE             = 1024;

    /**
     * 默认端口号
     */
    public static final int         DEFAULT_TFTP_PORT           = 69;

    /**
     * socket默认超时时间
     */
    public static final int          DEFAULT_SOCKET_TIMEOUT     = 5*1000;

    /**
     * tftp扩展块选项
     */
    public static final String           CONST_STR_BLKSIZE          = "blksize";

    /**
     * tftp扩展选项--文件大小
     */
    public static final String           CONST_STR_TSIZE            = "tsize";

}
