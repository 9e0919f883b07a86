/*
 * Sends requests to the data centre on this machine after a normal start, which runs D000 first.
 * One test renews the validate code on the server, then sends D544 through DataProxy. Success
 * together with a changed local code shows the stale code was refreshed and the request resent.
 * The other test points a D008 packet at a one-off HTTP server that answers valid JSON with
 * Content-Type text/plain, and expects error code -1.
 */
package com.cynonex.common.net.EvHttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.common.net.DataProxy;
import com.cynonex.common.net.NetSendPacket;
import com.cynonex.common.net.RequestParam;
import com.cynonex.common.net.ResultPacket;
import com.cynonex.common.net.Msg.MsgPacker;
import com.cynonex.common.utils.EvAppState;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import standin.StandIns;

/** The app's own request and reply handling against the data centre on this machine. */
@RunWith(RobolectricTestRunner.class)
public class HttpSendCoreTest {

    @Test
    public void startSetsTheDcUrlAndAStaleCodeIsRenewedAndTheRequestRetried() {
        AppStarter.start();
        // the start's D000 hands out the validate code and the data centre's URL
        assertEquals("http://127.0.0.1:" + StandIns.HTTP_PORT, EvAppState.getInstance().getDCIP());
        // The code from start is kept so the check after the request can show it changed.
        String code = EvAppState.getInstance().getValidCode();

        // After renewal the app's code is stale. A reply with errorcode 0 then means the first
        // refusal was handled by fetching the new code and retrying.
        StandIns.renewValidateCode();
        RequestParam param = new RequestParam();
        param.mMsgID = "D544";
        param.mRequestMap.put("keyword", "qt");
        ResultPacket reply = DataProxy.getInstance().requestDataSync(param);
        assertEquals(0, reply.mErrorCode);
        assertNotEquals(code, EvAppState.getInstance().getValidCode());
    }

    @Test
    public void aReplyThatIsNotTextJsonIsAnError() throws Exception {
        AppStarter.start();
        // a well-formed success reply, sent as text/plain
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 1);
        server.createContext("/", x -> {
            byte[] body = "{\"cmdid\":\"D009\",\"errorcode\":0,\"errormessage\":\"\"}".getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().set("Content-Type", "text/plain");
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        try {
            NetSendPacket packet = MsgPacker.getInstance().getBasePacket("D008");
            // mDestAddr is replaced so the packet goes to this server. The JSON itself reports
            // errorcode 0, so -1 can come only from the text/plain content type.
            packet.mDestAddr = "http://127.0.0.1:" + server.getAddress().getPort();
            assertEquals(-1, new HttpSendCore().syncSendPacket(packet).mErrorCode);
        } finally {
            // stop(0) sits in finally, so the server closes at once even when the assertion fails.
            server.stop(0);
        }
    }
}
