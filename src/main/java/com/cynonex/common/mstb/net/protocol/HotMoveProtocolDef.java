/*
 * Gives the hot-move message IDs as request/feedback pairs. Each pair is built by UDPPacket.SetID
 * from a group number and a sub-number, where the request uses an even sub-number and its feedback
 * the next one. HotMoveRequestPackage sends the request IDs, and HotMoveDataParser registers
 * handlers under the feedback IDs.
 */
package com.cynonex.common.mstb.net.protocol;

public class HotMoveProtocolDef {

    public final static int SERVER_LIST_R = UDPPacket.SetID((short) 9, (short) 0);// 搜索可用的点Server
    public final static int SERVER_LIST_FB = UDPPacket.SetID((short) 9, (short) 1);
//    声明可用的点Server，参数：ip  nNum * 4byte

    public final static int ROOM_LIST_R = UDPPacket.SetID((short) 0x10, (short) 0);// 获取房间信息
    public final static int ROOM_LIST_FB = UDPPacket.SetID((short) 0x10, (short) 1);

    public final static int STB_IDENTY_CHECK_R = UDPPacket.SetID((short) 0x0F, (short) 0);// stb身份校验
    public final static int STB_IDENTY_CHECK_FB = UDPPacket.SetID((short) 0x0F, (short) 1);

    public final static int SERVER2STB_AUTH_CHECK_R = UDPPacket.SetID((short) 0x0F, (short) 2);// 服务器发送请求，stb回复stb是否有权限
    public final static int SERVER2STB_AUTH_CHECK_FB = UDPPacket.SetID((short) 0x0F, (short) 3);

    public final static int SERVER2STB_AUTH_CHECK_NOTICE = UDPPacket.SetID((short) 0x0F, (short) 4);// 服务器单方面通知

    public final static int STB_AUTH_R = UDPPacket.SetID((short) 0x0F, (short) 5);
    public final static int STB_AUTH_FB = UDPPacket.SetID((short) 0x0F, (short) 6);

    public final static int LRCSEARCH_R = UDPPacket.SetID((short) 0x0D, (short) 0);// 歌词搜索请求
    public final static int LRCSEARCH_FB = UDPPacket.SetID((short) 0x0D, (short) 1);

    public final static int LRCSEARCH_CONTENT_R = UDPPacket.SetID((short) 0x0D, (short) 2);// 歌词打开请求
    public final static int LRCSEARCH_CONTENT_FB = UDPPacket.SetID((short) 0x0D, (short) 3);

    public final static int LRCSEARCH_PREVIEW_R = UDPPacket.SetID((short) 0x0D, (short) 4);// 歌词预览请求
    public final static int LRCSEARCH_PREVIEW_FB = UDPPacket.SetID((short) 0x0D, (short) 5);

    /**
     * Index of the byte in the auth payload that getStbAuthPacket writes and the auth reply
     * handler reads.
     */
    public final static int AUTH_BIT_POS = 2;

}
