/*
 * Starts and stops the stand-ins of this machine: the data centre (the product's backend, DataCentre)
 * and the room's set-top box with its gateway (Box), all on 127.0.0.1 at the ports the app's code fixes.
 * One way for the start command, the tests and manual runs (main). Host names reach them through the
 * JVM hosts file stubs/hosts (-Djdk.net.hosts.file=stubs/hosts).
 */
package standin;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import com.sun.net.httpserver.HttpServer;

public final class StandIns {
    /** D000 goes to http://mobile.ktvservice.example:8100; its serverip names this same server for all other messages. */
    public static final int HTTP_PORT = 8100, GW_PORT = 9391, BOX_PORT = 9392, BOX_HTTP_PORT = 9166, TFTP_PORT = 6969, FTP_PORT = 2121;
    /** A box that speaks UDP takes the app's packets on UDP_PORT and sends to the phone's UDP_PHONE_PORT (both fixed in the app). */
    public static final int UDP_PORT = 5901, UDP_PHONE_PORT = 5900;
    public static final String FTP_PASSIVE_PORTS = "2130-2139";
    /**
     * Bind codes of the stand-in box's room (venue 10001, TCP box; char 1 is the system type: 0 online,
     * 1 offline, so "31..." makes the app load the offline song.db). BIND_CODE carries a documentation
     * address (192.0.2.10) and passes EvRoomBindCode.isValid: bound on a mobile network, the app reaches the
     * box only through the gateway address of D400 (127.0.0.1:9391). BIND_CODE_LOOPBACK carries 127.0.0.1 as
     * the box announces itself on the room's network (mDNS roombindingcode); given to the bind entry that
     * discovery uses (EvRoomBindManager.startBind / BindProcessor.startBinding) on Wi-Fi, the app reaches the
     * box directly at 127.0.0.1:9392 and its song.db at 127.0.0.1:9166.
     */
    public static final String BIND_CODE = "3001000119200000201000", BIND_CODE_LOOPBACK = "3001000112700000000100";
    /** The same room's box as an offline standalone box (system type 3) that speaks UDP (net type 1), at 127.0.0.1. */
    public static final String BIND_CODE_UDP = "3311000112700000000100";
    /** The JVM hosts file mapping the app's host names to 127.0.0.1 (path from the project root). */
    public static final String HOSTS_FILE = "stubs/hosts";
    /** Hooks of the running stand-ins in the system properties, typed by java.* only, so a test in any class loader can use them. */
    private static final String HOOKS = "standin.hooks";

    private static DataCentre sDc;
    private static Box sBox;
    private static final List<AutoCloseable> sOpen = new ArrayList<>();

    interface Task {
        void run() throws Exception;
    }

    private StandIns() {
    }

    /**
     * Starts every stand-in once per JVM (also when another class loader, e.g. a Robolectric sandbox,
     * started them already). A port that can't be had fails with IllegalStateException.
     */
    public static synchronized void start() {
        if (sDc != null || hooks() != null)
            return;
        try {
            File dir = new File(System.getProperty("standin.dir", "stubs/server"));
            File data = new File(dir, "data/dc.json");
            if (!data.isFile())
                throw new IllegalStateException("data set not found: " + data.getAbsolutePath() + " (run from the project root or set -Dstandin.dir)");
            InetAddress lo = InetAddress.getLoopbackAddress();
            sDc = new DataCentre(data, "http://127.0.0.1:" + HTTP_PORT);
            sBox = new Box(sDc);
            sDc.mBox = sBox;
            HttpServer http = HttpServer.create(bindCheck(new InetSocketAddress(lo, HTTP_PORT)), 16);
            http.createContext("/", sDc);
            http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "dc-http");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            sOpen.add(() -> http.stop(0));
            for (int port : new int[] {BOX_PORT, GW_PORT}) {
                ServerSocket ss = new ServerSocket();
                ss.setReuseAddress(true);
                bind(() -> ss.bind(new InetSocketAddress(lo, port)), port);
                sOpen.add(ss);
                sBox.serve(ss);
            }
            File tmp = java.nio.file.Files.createTempDirectory("standin-box").toFile();
            sBox.buildSongDb(tmp);
            HttpServer boxHttp = HttpServer.create(bindCheck(new InetSocketAddress(lo, BOX_HTTP_PORT)), 8);
            boxHttp.createContext("/", sBox::http);
            boxHttp.setExecutor(http.getExecutor());
            boxHttp.start();
            sOpen.add(() -> boxHttp.stop(0));
            DatagramSocket udp = new DatagramSocket(null);
            bind(() -> udp.bind(new InetSocketAddress(lo, UDP_PORT)), UDP_PORT);
            sOpen.add(udp);
            sBox.udp(udp);
            DatagramSocket tftp = new DatagramSocket(null);
            bind(() -> tftp.bind(new InetSocketAddress(lo, TFTP_PORT)), TFTP_PORT);
            sOpen.add(tftp);
            sBox.tftp(tftp);
            sBox.mFtpRoot = new File(tmp, "ftp");
            new File(sBox.mFtpRoot, "fullsong").mkdirs();
            FtpServer ftp = ftp(sBox.mFtpRoot);
            bind(ftp::start, FTP_PORT);
            sOpen.add(ftp::stop);
            Map<String, Object> h = new ConcurrentHashMap<>();
            DataCentre dc = sDc;
            Box box = sBox;
            h.put("renew", (Runnable) dc::renewValidateCode);
            h.put("sms", (Function<String, String>) dc::smsCode);
            h.put("relay", (Consumer<Boolean>) on -> dc.mCenterSendFlag = on ? "1" : "0");
            h.put("version", (Consumer<String>) v -> dc.publishVersion(v, "新版本 " + v));
            h.put("table", (Function<String, List<String>>) dc::table);
            h.put("inapp", (Consumer<String>) dc::inAppMsg);
            h.put("queue", (Supplier<List<String>>) box::queue);
            h.put("state", (Supplier<Map<String, String>>) box::state);
            h.put("announce", (Consumer<String>) code -> {
                try {
                    box.announce(code);
                } catch (java.io.IOException e) {
                    throw new IllegalStateException("box can't announce itself: " + e, e);
                }
            });
            h.put("stop", (Runnable) StandIns::stop);
            System.getProperties().put(HOOKS, h);
            System.out.println("[stand-ins] DC http://127.0.0.1:" + HTTP_PORT + ", box 127.0.0.1:" + BOX_PORT + ", gateway :" + GW_PORT
                    + ", box http :" + BOX_HTTP_PORT + ", box udp :" + UDP_PORT + ", tftp :" + TFTP_PORT + ", ftp :" + FTP_PORT);
        } catch (IllegalStateException e) {
            stop();
            throw e;
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("stand-ins failed to start: " + e, e);
        }
    }

    public static synchronized void stop() {
        if (sDc == null && hooks() != null) {
            // started by another class loader (another Robolectric sandbox): stop them there
            StandIns.<Runnable>hook("stop").run();
            return;
        }
        for (AutoCloseable c : sOpen)
            try {
                c.close();
            } catch (Exception e) {
                // already closed
            }
        sOpen.clear();
        if (sBox != null && sBox.mMdns != null)
            try {
                sBox.mMdns.close();
            } catch (java.io.IOException e) {
                // already closed
            }
        if (sDc != null)
            System.getProperties().remove(HOOKS);
        sDc = null;
        sBox = null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> hooks() {
        return (Map<String, Object>) System.getProperties().get(HOOKS);
    }

    @SuppressWarnings("unchecked")
    private static <T> T hook(String name) {
        if (hooks() == null)
            throw new IllegalStateException("stand-ins not started");
        return (T) hooks().get(name);
    }

    /** Makes the DC's validate code stale: the app's next D or P request gets -99. */
    public static void renewValidateCode() {
        StandIns.<Runnable>hook("renew").run();
    }

    /** The last SMS code the DC "sent" to a phone (D004, D120). */
    public static String smsCode(String phone) {
        return StandIns.<Function<String, String>>hook("sms").apply(phone);
    }

    /** D400 centersendflag: true makes the app relay its box messages through the DC (D998). */
    public static void relayBoxThroughDc(boolean on) {
        StandIns.<Consumer<Boolean>>hook("relay").accept(on);
    }

    /** Makes the DC offer a newer app version (D008); by default it offers the app's own, 1.0, so none. */
    public static void publishAppVersion(String version) {
        StandIns.<Consumer<String>>hook("version").accept(version);
    }

    /** Makes the DC carry an in-app message ({"type":"hint"|"web","data":{...}}) on its next reply to the app. */
    public static void sendInAppMsg(String json) {
        StandIns.<Consumer<String>>hook("inapp").accept(json);
    }

    /** The DC's records of a table (orders, favourites, friends, feeds, comments, records, uploads, members...) as JSON texts. */
    public static List<String> dcTable(String name) {
        return StandIns.<Function<String, List<String>>>hook("table").apply(name);
    }

    /** The ids of the songs queued on the box, in play order (the playing one not included). */
    public static List<String> boxQueue() {
        return StandIns.<Supplier<List<String>>>hook("queue").get();
    }

    /** The box's room state: current, playstatus, mute, ori, micvol, musicvol, tonevol, light, effect, service, picture, magicface (E434 zipfolder/image), dice (E510), sung... */
    public static Map<String, String> boxState() {
        return StandIns.<Supplier<Map<String, String>>>hook("state").get();
    }

    /** The box announces itself on the room's network (mDNS, 127.0.0.1) with the bind code, as the app's discovery on Wi-Fi finds it. */
    public static void announceBox(String code) {
        StandIns.<Consumer<String>>hook("announce").accept(code);
    }

    private static InetSocketAddress bindCheck(InetSocketAddress a) {
        bind(() -> new ServerSocket(a.getPort(), 1, a.getAddress()).close(), a.getPort());
        return a;
    }

    private static void bind(Task t, int port) {
        try {
            t.run();
        } catch (Exception e) {
            throw new IllegalStateException("port " + port + " on 127.0.0.1 can't be had: " + e, e);
        }
    }

    private static FtpServer ftp(File root) throws Exception {
        FtpServerFactory f = new FtpServerFactory();
        ListenerFactory l = new ListenerFactory();
        l.setServerAddress("127.0.0.1");
        l.setPort(FTP_PORT);
        DataConnectionConfigurationFactory d = new DataConnectionConfigurationFactory();
        d.setPassivePorts(FTP_PASSIVE_PORTS);
        d.setPassiveExternalAddress("127.0.0.1");
        l.setDataConnectionConfiguration(d.createDataConnectionConfiguration());
        f.addListener("default", l.createListener());
        ConnectionConfigFactory c = new ConnectionConfigFactory();
        c.setAnonymousLoginEnabled(true);
        f.setConnectionConfig(c.createConnectionConfig());
        BaseUser u = new BaseUser();
        u.setName("anonymous");
        u.setHomeDirectory(root.getAbsolutePath());
        u.setAuthorities(List.of(new WritePermission()));
        f.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        f.getUserManager().save(u);
        return f.createServer();
    }

    static void thread(String name, Task t) {
        Thread th = new Thread(() -> {
            try {
                t.run();
            } catch (java.io.EOFException | java.net.SocketException e) {
                // peer or server closed
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, name);
        th.setDaemon(true);
        th.start();
    }

    /** Manual run: mvn -q test-compile, then java -cp target/test-classes:<test classpath> standin.StandIns */
    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }
}
