/*
 * Checks how packets for the box are built and sent. The first two tests bind a fixed code and
 * inspect MsgPacker output: the destination and reply id chosen by message id, the XML head and
 * body attributes, and the KM byte frame around the UTF-8 body. The third starts StandIns, marks
 * the network internal and sends E400 synchronously, expecting song 103 to reach the box. The bind
 * code, net mode and reconnect flag outlive a test, so unbind resets all three.
 */
package com.cynonex.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cynonex.EvFramework.util.EvAppContext;
import com.cynonex.common.net.EvTcp.TcpSyncCommu;
import com.cynonex.common.net.Format.Xml.XmlParseHelper;
import com.cynonex.common.net.Msg.MsgPacker;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStbMsg;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandIns;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Box messages: routing by id, XML packing, KM framing, and an E400 round trip with the box stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BoxMessageTest {
    // format 3, online TCP box, company 12345, box 127.0.0.1
    private static final String BIND_CODE = "3001234512700000000199";

    @After
    public void unbind() {
        EvAppState.getInstance().getStbState().clearRoomBindCode();
        NetState.getInstance().setInternalMode(NetState.InternalMode.IM_EXTERNAL);
        TcpSyncCommu.getInstance().setReconnectFlag();
    }

    @Test
    public void msgPackerRoutesByIdAndPacksXml() {
        EvAppState.getInstance().getStbState().setRoomBindCode(BIND_CODE);
        MsgPacker packer = MsgPacker.getInstance();

        // E402 goes to the box and expects E403 back. Its head carries the bound box address as
        // toip and the session id generated for this packet.
        NetSendPacket e402 = packer.getBasePacket("E402");
        assertEquals(EvNetworkConst.DestType.DEST_STB, e402.mDestType);
        assertEquals("E403", e402.mRetID);
        PacketInfo xml = parse(e402.mXmlInfo.toString());
        assertEquals("32", xml.getHeadAttribute("packtype"));
        assertEquals("127.0.0.1", xml.getHeadAttribute("toip"));
        assertEquals(e402.mSessionID, xml.getHeadAttribute("sessionid"));
        assertEquals("E402", xml.getBodyAttribute("cmdid"));
        assertEquals(BIND_CODE, xml.getBodyAttribute("roombindingcode"));

        // MG02 packs with packtype 31 rather than 32, and D544 routes to the data centre. An id
        // the packer does not know yields null rather than a packet.
        assertEquals("31", packer.getBasePacket("MG02").mXmlInfo.getHeadAttribute("packtype"));
        assertEquals(EvNetworkConst.DestType.DEST_DC, packer.getBasePacket("D544").mDestType);
        assertNull(packer.getBasePacket("X123"));
    }

    @Test
    public void kmFrameHoldsLengthAndUtf8Body() {
        EvAppState.getInstance().getStbState().setRoomBindCode(BIND_CODE);
        NetSendPacket p = MsgPacker.getInstance().getBasePacket("E408");
        p.mXmlInfo.setBodyAttribute("blessingstring", "生日快乐");
        // The frame is K, M, a 4-byte little-endian length, two bytes each set to 1, then the
        // body. The length is therefore the frame length minus 8: a 100-byte body makes a 108-byte
        // frame.
        byte[] frame = p.getPacketByte();
        assertEquals('K', frame[0]);
        assertEquals('M', frame[1]);
        int len = ByteBuffer.wrap(frame, 2, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        assertEquals(frame.length - 8, len);
        assertEquals(1, frame[6]);
        assertEquals(1, frame[7]);
        // Reading len bytes from offset 8 as UTF-8 and getting the Chinese text back intact shows
        // the length counts bytes, not characters.
        String body = new String(frame, 8, len, StandardCharsets.UTF_8);
        assertTrue(body.startsWith("<message>"));
        assertEquals("生日快乐", parse(body).getBodyAttribute("blessingstring"));
    }

    @Test
    public void stbCtrlSyncRequestOrdersASongOnTheBox() {
        StandIns.start();
        EvAppContext.setAppContext(RuntimeEnvironment.getApplication());
        EvAppState.getInstance().getStbState().setRoomBindCode(StandIns.BIND_CODE_LOOPBACK);
        // Internal mode is set so the request is sent with the phone treated as on the box's own
        // network.
        NetState.getInstance().setInternalMode(NetState.InternalMode.IM_INTERNAL);

        ResultPacket reply = EvStbMsg.sendStbCtrlSyncRequest("E400", "40", "103");
        assertNotNull(reply);
        assertEquals(0, reply.mErrorCode);
        // Song 103 may be found either waiting in the box's queue or as its current song; either
        // passes.
        assertTrue(StandIns.boxQueue().contains("103") || "103".equals(StandIns.boxState().get("current")));
    }

    /**
     * Fails the calling test if the XML does not parse, then returns its head and body as a
     * PacketInfo.
     */
    private static PacketInfo parse(String xml) {
        XmlParseHelper helper = new XmlParseHelper();
        assertTrue(helper.readXmlString(xml));
        return helper.getPacketInfo();
    }
}
