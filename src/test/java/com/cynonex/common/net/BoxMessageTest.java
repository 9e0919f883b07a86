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

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Box messages: routing by id, XML packing, KM framing, and an E400 round trip with a box on loopback
 * (the app sends to the box on port 9392; skipped when another box already listens there).
 */
@RunWith(RobolectricTestRunner.class)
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

        NetSendPacket e402 = packer.getBasePacket("E402");
        assertEquals(EvNetworkConst.DestType.DEST_STB, e402.mDestType);
        assertEquals("E403", e402.mRetID);
        PacketInfo xml = parse(e402.mXmlInfo.toString());
        assertEquals("32", xml.getHeadAttribute("packtype"));
        assertEquals("127.0.0.1", xml.getHeadAttribute("toip"));
        assertEquals(e402.mSessionID, xml.getHeadAttribute("sessionid"));
        assertEquals("E402", xml.getBodyAttribute("cmdid"));
        assertEquals(BIND_CODE, xml.getBodyAttribute("roombindingcode"));

        assertEquals("31", packer.getBasePacket("MG02").mXmlInfo.getHeadAttribute("packtype"));
        assertEquals(EvNetworkConst.DestType.DEST_DC, packer.getBasePacket("D544").mDestType);
        assertNull(packer.getBasePacket("X123"));
    }

    @Test
    public void kmFrameHoldsLengthAndUtf8Body() {
        EvAppState.getInstance().getStbState().setRoomBindCode(BIND_CODE);
        NetSendPacket p = MsgPacker.getInstance().getBasePacket("E408");
        p.mXmlInfo.setBodyAttribute("blessingstring", "生日快乐");
        byte[] frame = p.getPacketByte();
        assertEquals('K', frame[0]);
        assertEquals('M', frame[1]);
        int len = ByteBuffer.wrap(frame, 2, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        assertEquals(frame.length - 8, len);
        assertEquals(1, frame[6]);
        assertEquals(1, frame[7]);
        String body = new String(frame, 8, len, StandardCharsets.UTF_8);
        assertTrue(body.startsWith("<message>"));
        assertEquals("生日快乐", parse(body).getBodyAttribute("blessingstring"));
    }

    @Test
    public void stbCtrlSyncRequestSendsE400ToTheBox() throws Exception {
        EvAppContext.setAppContext(RuntimeEnvironment.getApplication());
        EvAppState.getInstance().getStbState().setRoomBindCode(BIND_CODE);
        NetState.getInstance().setInternalMode(NetState.InternalMode.IM_INTERNAL);
        final AtomicReference<PacketInfo> received = new AtomicReference<PacketInfo>();
        final ServerSocket server;
        try {
            server = new ServerSocket(9392, 1, InetAddress.getByName("127.0.0.1"));
        } catch (BindException e) {
            Assume.assumeNoException("a box already listens on 9392", e);
            return;
        }
        Thread box = new Thread(new Runnable() {
            public void run() {
                try {
                    Socket s = server.accept();
                    PacketInfo req = parse(readFrame(s.getInputStream()));
                    received.set(req);
                    writeFrame(s.getOutputStream(), "<message><head sessionid=\"" + req.getHeadAttribute("sessionid")
                            + "\"/><body cmdid=\"E401\" errorcode=\"0\" errormessage=\"\" controltype=\"40\" controlvalue=\"1001,1002\"/></message>");
                    s.close();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        box.start();
        try {
            ResultPacket reply = EvStbMsg.sendStbCtrlSyncRequest("E400", "40", "1001,1002");
            assertNotNull(reply);
            assertEquals(0, reply.mErrorCode);
            assertEquals("1001,1002", reply.mXmlInfo.getBodyAttribute("controlvalue"));
        } finally {
            box.join(5000);
            server.close();
        }
        PacketInfo req = received.get();
        assertEquals("E400", req.getBodyAttribute("cmdid"));
        assertEquals("40", req.getBodyAttribute("controltype"));
        assertEquals("1001,1002", req.getBodyAttribute("controlvalue"));
        assertEquals(BIND_CODE, req.getBodyAttribute("roombindingcode"));
    }

    private static PacketInfo parse(String xml) {
        XmlParseHelper helper = new XmlParseHelper();
        assertTrue(helper.readXmlString(xml));
        return helper.getPacketInfo();
    }

    private static String readFrame(InputStream in) throws Exception {
        DataInputStream din = new DataInputStream(in);
        byte[] head = new byte[8];
        din.readFully(head);
        byte[] body = new byte[ByteBuffer.wrap(head, 2, 4).order(ByteOrder.LITTLE_ENDIAN).getInt()];
        din.readFully(body);
        return new String(body, StandardCharsets.UTF_8);
    }

    private static void writeFrame(OutputStream out, String xml) throws Exception {
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(8 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.put((byte) 'K').put((byte) 'M').putInt(body.length).put((byte) 1).put((byte) 1).put(body);
        out.write(frame.array());
        out.flush();
    }
}
