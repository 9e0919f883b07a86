/*
 * Tests of the offline box's remote, a photo sent to its screen, and the dice game. Most tests
 * pick the box with OfflineBoxTest.OFFLINE_CODE, act through the pages and wait for the box state
 * map in StandIns to change. One test runs EvTFtpClient against a loopback UDP socket that answers
 * the request but never the data block. udpSockets counts this process's open UDP sockets through
 * /proc, so socket leaks can be detected.
 */
package com.cynonex.MobileKTV.Stb;

import static com.cynonex.MobileKTV.AppStarter.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import com.cynonex.EvFramework.util.EvPage;
import com.cynonex.EvFramework.util.EvPageBase;
import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.PickSong.OfflineBoxTest;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Stb.Interaction.InteractionUtil;
import com.cynonex.MobileKTV.activity.HomeActivity;
import com.cynonex.MobileKTV.game.DiceGame.EvGameDicePage;
import com.cynonex.common.Load.tftp.EvTFtpClient;
import com.cynonex.common.utils.EvAppState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import standin.StandIns;

/** The offline box's remote (the home's second LAN tab), a photo to its screen, and the dice game. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {
    @After
    public void unbind() {
        // The room bind code lives in the EvAppState singleton and would otherwise carry into the
        // next test.
        EvAppState.getInstance().getStbState().clearRoomBindCode();
    }

    @Test
    public void controlsTheBoxSendsWordsAndAPhotoToItsScreen() {
        HomeActivity home = start();
        pickBox(home, OfflineBoxTest.OFFLINE_CODE);
        View root = root(home.getForegroundPage());
        tapText(root, "遥控");
        // A snapshot taken before the three taps: mute and ori must then differ from it, and
        // micvol must be higher.
        Map<String, String> before = StandIns.boxState();

        tapText(root, "静音");
        tapText(root, "原唱/伴唱");
        tapText(root, "麦克风＋");
        AppStarter.waitUntil(() -> !before.get("mute").equals(StandIns.boxState().get("mute"))
                && !before.get("ori").equals(StandIns.boxState().get("ori"))
                && Integer.parseInt(StandIns.boxState().get("micvol")) > Integer.parseInt(before.get("micvol")));

        ((EditText) root.findViewById(R.id.msg_edit_text)).setText("生日快乐");
        tapText(root, "发送");                                  // E408 blessing on the screen
        AppStarter.waitUntil(() -> "生日快乐".equals(StandIns.boxState().get("interact")));

        // The count taken before the photo is sent; the last wait needs the count to fall back to
        // at most this figure.
        long sockets = udpSockets();
        boolean[] done = {false, false};                       // as the remote sends a picked photo
        // A 64 by 48 ARGB bitmap; done[0] marks that onFinish ran and done[1] keeps its ok flag.
        new InteractionUtil.UploadPictureTask(home, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), false, "1")
                .start(new InteractionUtil.UploadPictureTask.UploadPictrueListener() {
                    public void onStart() {
                    }

                    public void onFinish(boolean ok, String err) {
                        done[0] = true;
                        done[1] = ok;
                    }

                    public void onCanceled() {
                    }

                    public void onProgressUpdate(long cur, long total) {
                    }
                });
        AppStarter.waitUntil(() -> done[0]);
        assertTrue(done[1]);
        assertTrue(StandIns.boxState().get("picture").startsWith("pic/"));   // E416 target, TFTP, E418
        AppStarter.waitUntil(() -> udpSockets() <= sockets);  // the phone's TFTP socket (and the box's) closed
    }

    @Test
    public void aPhotoWhoseLastBlockIsLostIsNotReportedSent() throws Exception {
        // Binding to port 0 lets the system pick a free port, read back with getLocalPort. Closing
        // the socket at the end of the try makes any receive still waiting throw, and that
        // IOException is ignored.
        try (DatagramSocket box = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {                                 // the box takes the request; the photo's one block never reaches it
                try {
                    DatagramPacket request = new DatagramPacket(new byte[1100], 1100);
                    box.receive(request);
                    // The thread sends a single reply to the request's address and then ends, so
                    // nothing ever answers the data block.
                    box.send(new DatagramPacket(new byte[] {0, 4, 0, 0}, 4, request.getSocketAddress()));
                } catch (IOException closed) {
                }
            }).start();
            EvTFtpClient.EvTFtpClientParam param = new EvTFtpClient.EvTFtpClientParam();
            param.address = InetAddress.getLoopbackAddress();
            param.port = box.getLocalPort();
            // 100 bytes is less than one 512-byte TFTP block, so the only data block is also the
            // last.
            param.srcBytes = new byte[100];
            param.remoteFilename = "pic/lost.jpg";
            EvTFtpClient client = new EvTFtpClient(param);
            // One timeout of 500 ms keeps the failing send short.
            client.setMaxTimeouts(1);
            client.setDefaultTimeout(500);
            assertFalse(client.Send(null, false));             // no ack for the last block
        }
    }

    @Test
    public void joinsTheDiceGameAndOpens() {
        HomeActivity home = start();
        pickBox(home, OfflineBoxTest.OFFLINE_CODE);
        EvPageBase dice = open(home, EvGameDicePage.class, new EvPage.EvPageParam(0));
        waitText(root(dice), "=开");                            // joined on opening (E500, E504): "开盅" becomes "开"
        tapText(root(dice), "=开");                             // E510: the dice open on the room's screen
        AppStarter.waitUntil(() -> StandIns.boxState().get("dice") != null);
    }

    /** The UDP sockets that this process holds open. */
    private static long udpSockets() {
        // mine collects the inode numbers from this process's socket links; for example,
        // socket:[12345] gives 12345, since substring drops the 8 characters of socket:[ and the
        // closing bracket.
        Set<String> mine = new HashSet<>();
        long n = 0;
        try {
            try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
                for (Path fd : fds) {
                    try {
                        String link = Files.readSymbolicLink(fd).toString();
                        if (link.startsWith("socket:["))
                            mine.add(link.substring(8, link.length() - 1));
                    } catch (IOException closedMeanwhile) {
                    }
                }
            }
            // In each trimmed line of the IPv4 and IPv6 UDP tables, column 9 is the socket's
            // inode, and a line counts only when that inode belongs to this process; the header
            // line never matches.
            for (String table : new String[] {"/proc/net/udp", "/proc/net/udp6"}) {
                for (String line : Files.readAllLines(Paths.get(table))) {
                    String[] cols = line.trim().split("\\s+");
                    if (cols.length > 9 && mine.contains(cols[9]))
                        n++;
                }
            }
        } catch (IOException e) {
            // Any other read failure fails the test, as there is no count to compare.
            throw new AssertionError(e);
        }
        return n;
    }
}
