/*
 * Stand-in for the room's set-top box (KTV box) and its gateway, a device: KM-framed XML over TCP
 * (box 9392, gateway 9391) as the app's EvTcp/PacketInfo/MsgPacker frame it. It keeps the room's queue,
 * sung list, player and sound state and the dice game, names upload targets (E416 over TFTP, MG02 over
 * FTP) and takes the files, and serves on HTTP 9166 offlinepackage.xml and the zipped SQLite song.db of
 * its songs (tables as OfflineDBManager reads them) for an offline box, plus singer/type pictures and MVs.
 * Asked to, it announces itself on the room's network (mDNS _kmbox._tcp.local. on 127.0.0.1) as MDNSService finds boxes.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;

/**
 * Plays the room's box for the app. TCP frames go from serve to handle and on to on, UDP packets
 * go to udpOn, TFTP uploads go to receive, and HTTP requests go to http. The queue, sung list,
 * mState and games are shared by these paths. handle, udpOn and the public readers lock the
 * object's monitor while they use that state. TFTP threads write only mReceived, which is a
 * concurrent map for that reason.
 */
public class Box {
    /** The venue this room belongs to (company code in the room bind code). */
    static final String COMPANY = "10001";
    /**
     * Each entry is "type:name". E500 splits it at the colon into gametype and gamename.
     */
    static final String[] GAMES = {"1:摇骰子"};

    private final DataCentre mDc;
    /**
     * mQueue holds the waiting songs in play order, without the one playing, which is mCurrent.
     * mSung holds finished songs newest first, because next() inserts at index 0.
     */
    private final List<Map<String, String>> mQueue = new ArrayList<>(), mSung = new ArrayList<>();
    /**
     * Sound, light and service settings are kept as strings. The constructor seeds them, and
     * adjust clamps the volume-like ones.
     */
    private final Map<String, String> mState = new HashMap<>();
    /**
     * Games are kept by id in creation order. E504 joins the last open game of the asked type in
     * this order.
     */
    private final Map<String, Map<String, String>> mGames = new LinkedHashMap<>();
    /** Files received over TFTP and FTP, by path. */
    final Map<String, byte[]> mReceived = new ConcurrentHashMap<>();
    /**
     * When this is set, MG00 and MG02 point uploads at FTP instead of TFTP, and received() also
     * accepts files that exist under this folder.
     */
    File mFtpRoot;
    private Map<String, String> mCurrent;
    /**
     * mNext is one counter for songusrid, session tags, game and player ids, picture paths, local
     * song ids and the UDP session field, so each value it issues differs. mTimestamp goes up on
     * each queue change, and page reports it.
     */
    private int mNext = 1, mTimestamp = 1;
    private final Random mRandom = new Random();
    /**
     * buildSongDb fills these. Until then they are null, and http answers 404 for the zip and
     * song.db paths.
     */
    byte[] mSongDb, mSongZip;

    Box(DataCentre dc) {
        mDc = dc;
        // Each "key=value" pair is split at '=' to give the starting state: playing, unmuted, both
        // volumes at 50, tone 0, light 5, power on.
        for (String kv : "playstatus=1,mute=0,ori=0,micvol=50,musicvol=50,tonevol=0,light=5,effect=0,service=0,power=1,interact=0".split(","))
            mState.put(kv.split("=")[0], kv.split("=")[1]);
    }

    // ------------------------------------------------------------------ TCP (KM frame: "KM", int32 LE length, 0x01 0x01, body)
    void serve(ServerSocket ss) {
        // Each server socket gets one accept thread, and each connection gets its own thread.
        // Several connections can therefore reach handle at once, and its lock serialises them.
        StandIns.thread("box-accept-" + ss.getLocalPort(), () -> {
            while (!ss.isClosed()) {
                Socket s = ss.accept();
                StandIns.thread("box-conn", () -> {
                    try (Socket c = s) {
                        DataInputStream in = new DataInputStream(c.getInputStream());
                        OutputStream out = c.getOutputStream();
                        // The header is 8 bytes: 'K', 'M', a little-endian int32 body length, then
                        // two bytes of 1. For example, 4B 4D 10 00 00 00 01 01 announces a 16-byte
                        // body.
                        byte[] head = new byte[8];
                        while (true) {
                            in.readFully(head);
                            int len = ByteBuffer.wrap(head, 2, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                            // A negative length or one over 64 KiB ends the connection instead of
                            // allocating the buffer. The try-with-resources then closes the
                            // socket.
                            if (len < 0 || len > 64 * 1024)
                                return;
                            byte[] body = new byte[len];
                            in.readFully(body);
                            // A null reply means the packet could not be handled. Nothing is sent
                            // and the loop waits for the next frame on the same connection.
                            String reply = handle(new String(body, StandardCharsets.UTF_8));
                            if (reply != null) {
                                out.write(frame(reply));
                                out.flush();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * This mirrors the read side. A 100-byte UTF-8 body becomes 108 bytes: "KM", 100 as
     * little-endian int32, 1, 1, then the body.
     */
    static byte[] frame(String xml) {
        byte[] b = xml.getBytes(StandardCharsets.UTF_8);
        ByteBuffer f = ByteBuffer.allocate(8 + b.length).order(ByteOrder.LITTLE_ENDIAN);
        f.put((byte) 'K').put((byte) 'M').putInt(b.length).put((byte) 1).put((byte) 1).put(b);
        return f.array();
    }

    /**
     * A null element, or one without attributes, gives an empty map. The LinkedHashMap keeps the
     * order the DOM lists the attributes in, and tag writes them back in that order.
     */
    static Map<String, String> attrs(Element e) {
        Map<String, String> m = new LinkedHashMap<>();
        NamedNodeMap a = e == null ? null : e.getAttributes();
        for (int i = 0; a != null && i < a.getLength(); i++)
            m.put(a.item(i).getNodeName(), a.item(i).getNodeValue());
        return m;
    }

    /**
     * '&' is replaced first so that the entities made by the later replacements are not escaped
     * again.
     */
    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * A null inner gives a self-closing element, while "" gives an empty open/close pair. Values
     * pass through String.valueOf, so a null value is written as the text "null".
     */
    static String tag(String name, Map<String, String> a, String inner) {
        StringBuilder b = new StringBuilder("<").append(name);
        a.forEach((k, v) -> b.append(' ').append(k).append("=\"").append(esc(String.valueOf(v))).append('"'));
        return inner == null ? b.append("/>").toString() : b.append('>').append(inner).append("</").append(name).append('>').toString();
    }

    /** One request packet (XML) in, its reply packet out; null when the packet can't be read. */
    synchronized String handle(String xml) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            // Only the first body element counts. If there is none, bodyEl is null, the next call
            // throws, and the catch turns the packet into a null reply.
            Element bodyEl = (Element) root.getElementsByTagName("body").item(0);
            Map<String, String> head = attrs((Element) root.getElementsByTagName("head").item(0)), q = attrs(bodyEl);
            NodeList rs = bodyEl.getElementsByTagName("records");
            // rq holds the attributes of the first records element, or is empty without one. in
            // collects every record element below body, in document order.
            Map<String, String> rq = attrs(rs.getLength() > 0 ? (Element) rs.item(0) : null);
            List<Map<String, String>> in = new ArrayList<>();
            NodeList recs = bodyEl.getElementsByTagName("record");
            for (int i = 0; i < recs.getLength(); i++)
                in.add(attrs((Element) recs.item(i)));
            String id = q.getOrDefault("cmdid", "");
            Map<String, String> b = new LinkedHashMap<>(), ra = new LinkedHashMap<>();
            List<Map<String, String>> out = new ArrayList<>();
            // The reply id is the request id with its last character raised by one, so E406
            // answers as E407 and MG02 as MG03. An empty cmdid makes substring throw, which ends
            // in a null reply.
            b.put("cmdid", id.substring(0, id.length() - 1) + (char) (id.charAt(id.length() - 1) + 1));
            b.put("errorcode", "0");
            b.put("errormessage", "");
            // errorcode and errormessage are preset to success. Each case in on overwrites them
            // only when it fails.
            on(id, q, rq, in, b, ra, out);
            // The UDP push runs after every TCP request, so a phone on UDP also learns of queue
            // changes made over TCP. udpPush sends nothing while the list is unchanged.
            udpPush();
            Map<String, String> h = new LinkedHashMap<>();
            // The reply head swaps fromip and toip and keeps the request's packtype (default 32)
            // and sessionid.
            h.put("fromip", head.getOrDefault("toip", ""));
            h.put("packtype", head.getOrDefault("packtype", "32"));
            h.put("toip", head.getOrDefault("fromip", ""));
            h.put("sessionid", head.getOrDefault("sessionid", "0"));
            h.put("version", "1");
            StringBuilder r = new StringBuilder();
            for (Map<String, String> o : out)
                r.append(tag("record", o, null));
            // A records element is written only when there are records or records attributes, so
            // plain commands reply with an empty body.
            String inner = out.isEmpty() && ra.isEmpty() ? "" : tag("records", ra, r.toString());
            return tag("message", new LinkedHashMap<>(), tag("head", h, null) + tag("body", b, inner));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // ------------------------------------------------------------------ room state
    private Map<String, String> entry(JSONObject s, String usr, String kp) {
        // id and songid both carry the song's id. A non-empty kp overrides the song's own kp.
        // songusrid is drawn from mNext and marks this one queued instance, which find, E430 and
        // E432 look up. sch is fixed at 100.
        Map<String, String> e = new LinkedHashMap<>();
        e.put("id", s.optString("id"));
        e.put("songid", s.optString("id"));
        e.put("s", s.optString("s"));
        e.put("g", s.optString("g"));
        e.put("kp", kp == null || kp.isEmpty() ? s.optString("kp") : kp);
        e.put("songusrid", String.valueOf(mNext++));
        e.put("usr", usr == null ? "" : usr);
        e.put("sch", "100");
        return e;
    }

    /**
     * Linear search of the data centre's song list by id. Gives null when no song matches.
     */
    private JSONObject song(String id) {
        for (JSONObject s : mDc.songList())
            if (s.optString("id").equals(id))
                return s;
        return null;
    }

    /**
     * With a non-empty usrId the queue is searched by songusrid, otherwise by song id. The first
     * match's index is returned, or -1 when none matches.
     */
    private int find(String songId, String usrId) {
        for (int i = 0; i < mQueue.size(); i++)
            if (usrId != null && !usrId.isEmpty() ? mQueue.get(i).get("songusrid").equals(usrId) : mQueue.get(i).get("id").equals(songId))
                return i;
        return -1;
    }

    /**
     * Moves the playing song, if any, to the front of mSung with its result fields, then starts
     * the queue head. Only kp "8" gets a score, which is random in 60..99. The share code is "SC"
     * plus songusrid, so songusrid 7 gives SC7, the key that sung() and E414 look up.
     */
    private void next() {
        if (mCurrent != null) {
            Map<String, String> done = new LinkedHashMap<>(mCurrent);
            done.put("scores", mCurrent.get("kp").equals("8") ? String.valueOf(60 + mRandom.nextInt(40)) : "");
            done.put("sharecode", "SC" + done.get("songusrid"));
            done.put("type", mCurrent.get("kp"));
            done.put("videoid", "mv" + done.get("id"));
            mSung.add(0, done);
        }
        // An empty queue leaves nothing playing. The timestamp still rises, so lists read earlier
        // are marked as old.
        mCurrent = mQueue.isEmpty() ? null : mQueue.remove(0);
        mTimestamp++;
    }

    private void status(Map<String, String> b) {
        b.put("currentsongname", mCurrent == null ? "" : mCurrent.get("s"));
        b.put("nextsongname", mQueue.isEmpty() ? "" : mQueue.get(0).get("s"));
        for (String k : new String[] {"playstatus", "mute", "ori", "micvol", "musicvol", "tonevol"})
            b.put(k, mState.get(k));
        // selectednum counts the playing song as well as the waiting ones, since playlist()
        // includes it.
        b.put("selectednum", String.valueOf(playlist().size()));
        b.put("sungnum", String.valueOf(mSung.size()));
        // recordnum equals sungnum because every finished song is treated as having a recording.
        b.put("recordnum", String.valueOf(mSung.size()));
    }

    private void page(List<Map<String, String>> all, Map<String, String> q, Map<String, String> ra, List<Map<String, String>> out) {
        // startpos below 0, or unreadable, counts as 0. num is read from num, else from
        // requestnum, and defaults to 20. A negative num takes everything from start.
        int start = Math.max(0, parse(q.get("startpos"), 0)), num = parse(q.getOrDefault("num", q.get("requestnum")), 20);
        // For example, 25 entries with startpos 20 and num 20 give entries 20..24 and total 25.
        for (int i = start; i < all.size() && (num < 0 || i < start + num); i++) {
            Map<String, String> e = new LinkedHashMap<>(all.get(i));
            // putIfAbsent keeps the 0-based place playlist() already set. Entries from mSung get
            // 1-based places, so that example yields i 21..25.
            e.putIfAbsent("i", String.valueOf(i + 1));
            out.add(e);
        }
        ra.put("total", String.valueOf(all.size()));
        ra.put("totalnum", String.valueOf(all.size()));
        ra.put("startpos", String.valueOf(start));
        ra.put("downable", "0");
        ra.put("timestamp", String.valueOf(mTimestamp));
    }

    /** The playing song and the queue, each with its place (i: 0 is the playing one). */
    private List<Map<String, String>> playlist() {
        List<Map<String, String>> l = new ArrayList<>();
        if (mCurrent != null)
            l.add(mCurrent);
        l.addAll(mQueue);
        for (int i = 0; i < l.size(); i++) {
            l.set(i, new LinkedHashMap<>(l.get(i)));
            l.get(i).put("i", String.valueOf(i));
        }
        return l;
    }

    /** A song sung in the room, by the share code of its recording; null if none. */
    synchronized Map<String, String> sung(String shareCode) {
        for (Map<String, String> e : mSung)
            if (e.get("sharecode").equals(shareCode))
                return e;
        return null;
    }

    /**
     * Only the waiting songs' ids are returned, not the playing one.
     */
    synchronized List<String> queue() {
        List<String> l = new ArrayList<>();
        for (Map<String, String> e : mQueue)
            l.add(e.get("id"));
        return l;
    }

    /**
     * The result is a copy of the settings with the playing song's id ("" when none) and the
     * number of finished songs added.
     */
    synchronized Map<String, String> state() {
        Map<String, String> m = new HashMap<>(mState);
        m.put("current", mCurrent == null ? "" : mCurrent.get("id"));
        m.put("sung", String.valueOf(mSung.size()));
        return m;
    }

    /**
     * null, empty or non-numeric text gives the default instead of throwing.
     */
    static int parse(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * tonevol is held to -5..5 and every other key to 0..100. For example, musicvol 98 + 5 stays
     * at 100, and tonevol -5 - 1 stays at -5.
     */
    private void adjust(String k, int by) {
        mState.put(k, String.valueOf(Math.max(k.equals("tonevol") ? -5 : 0, Math.min(k.equals("tonevol") ? 5 : 100, parse(mState.get(k), 0) + by))));
    }

    private void on(String id, Map<String, String> q, Map<String, String> rq, List<Map<String, String>> in, Map<String, String> b,
            Map<String, String> ra, List<Map<String, String>> out) {
        String code = q.getOrDefault("roombindingcode", "");
        // An empty code or "6666" passes. Any other code must map through companyOf to COMPANY, or
        // the whole request fails with 199 before any command runs.
        if (!code.isEmpty() && !code.equals("6666") && !companyOf(code).equals(COMPANY)) {
            b.put("errorcode", "199");
            b.put("errormessage", "房间码不属于本包厢");
            return;
        }
        switch (id) {
            // Answers the room's details: local addresses, room A08 / id 8, games enabled and the
            // listed features all 0. The session is the encrypted "room8-N", with N taken from
            // mNext.
            case "E406": {
                b.put("proxyserverinternalip", "127.0.0.1");
                b.put("dbserverip", "127.0.0.1");
                b.put("roomname", "A08");
                b.put("roomid", "8");
                b.put("game", "1");
                for (String k : new String[] {"emoji", "uploadfile", "darenbang", "selectedunique", "myselect", "sync", "recordlist",
                        "supportfullsongdb", "fulldbmp3", "magic", "ltctrl"})
                    b.put(k, "0");
                b.put("version", "3");
                b.put("mp3maxsize", String.valueOf(15 * 1024 * 1024));
                b.put("session", session("room8-" + (mNext++)));
                break;
            }
            case "E400": {
                String type = q.getOrDefault("controltype", ""), value = q.getOrDefault("controlvalue", "");
                b.put("controltype", type);
                b.put("controlvalue", value);
                // v is the control value as a number, 0 when it is not numeric. It picks the
                // sub-action in the branches below.
                int v = parse(value, 0);
                switch (type) {
                    // Type 40 appends a song and 41 puts it first. Type 40 refuses a song that is
                    // unknown (2) or already queued (118). Type 41 moves an already queued entry,
                    // found by songusrid or else by id, to the front, and otherwise makes a new
                    // entry.
                    case "40":
                    case "41": {
                        int at = find(value, q.get("songusrid"));
                        JSONObject s = song(value);
                        if (type.equals("40") && (s == null || at >= 0)) {
                            b.put("errorcode", s == null ? "2" : "118");
                            b.put("errormessage", s == null ? "歌曲不存在" : "该歌曲已点");
                            break;
                        }
                        // A new entry takes its kp from pfflag, else from kp, else from the song.
                        // The customer id becomes its usr, which the "my songs" filters compare.
                        Map<String, String> e = at >= 0 ? mQueue.remove(at) : s == null ? null
                                : entry(s, q.get("customerid"), q.getOrDefault("pfflag", q.get("kp")));
                        if (e == null) {
                            b.put("errorcode", "2");
                            b.put("errormessage", "歌曲不存在");
                        } else if (type.equals("41"))
                            mQueue.add(0, e);
                        else
                            mQueue.add(e);
                        // With nothing playing, next() starts the song at once, so the first
                        // ordered song becomes mCurrent and leaves the queue.
                        if (mCurrent == null)
                            next();
                        mTimestamp++;
                        break;
                    }
                    // Deletes the entry found by songusrid, or else by song id. Error 3 means it
                    // is not queued, and the timestamp rises either way.
                    case "42": {
                        int at = find(value, q.get("songusrid"));
                        if (at < 0) {
                            b.put("errorcode", "3");
                            b.put("errormessage", "歌曲不在已点列表中");
                        } else
                            mQueue.remove(at);
                        mTimestamp++;
                        break;
                    }
                    // Value 1 toggles pause, 2 skips to the next song, 4 toggles original vocals.
                    // Other values change nothing.
                    case "10":
                        if (v == 1)
                            mState.put("playstatus", mState.get("playstatus").equals("1") ? "0" : "1");
                        else if (v == 2)
                            next();
                        else if (v == 4)
                            mState.put("ori", mState.get("ori").equals("1") ? "0" : "1");
                        break;
                    // Values 1/2 move the mic volume ±5. Odd values 3/5 raise the music volume and
                    // even values 4/6 lower it. 7/8 move the tone ±1, 9 resets the tone, 10
                    // toggles mute.
                    case "20":
                        if (v == 1 || v == 2)
                            adjust("micvol", v == 1 ? 5 : -5);
                        else if (v == 3 || v == 4 || v == 5 || v == 6)
                            adjust("musicvol", v % 2 == 1 ? 5 : -5);
                        else if (v == 7 || v == 8)
                            adjust("tonevol", v == 7 ? 1 : -1);
                        else if (v == 9)
                            mState.put("tonevol", "0");
                        else if (v == 10)
                            mState.put("mute", mState.get("mute").equals("1") ? "0" : "1");
                        break;
                    case "21":
                        mState.put("effect", value);
                        break;
                    case "22":
                        mState.put("interact", value);
                        break;
                    // Both light control types, 30 and 31, store into the same light setting.
                    case "30":
                    case "31":
                        mState.put("light", value);
                        break;
                    case "32":
                        mState.put("service", v == 1 ? "1" : "0");
                        break;
                    // Value 2 turns the power off, and any other value turns it on.
                    case "1":
                        mState.put("power", v == 2 ? "0" : "1");
                        break;
                    default:
                        b.put("errorcode", "4");
                        b.put("errormessage", "不支持的控制类型");
                }
                break;
            }
            case "E404": {
                // type 20 asks which light control the room has: statusid 1 new (31), 2 old (30)
                String t = q.getOrDefault("statusid", q.getOrDefault("controltype", "20"));
                // statusid 20 is answered as 1, and other ids are echoed. The value is the light
                // for 20/30/31, the effect for 21, the service flag for 32, and otherwise the play
                // status.
                b.put("statusid", t.equals("20") ? "1" : t);
                b.put("statusvalue", t.equals("20") || t.equals("30") || t.equals("31") ? mState.get("light")
                        : t.equals("21") ? mState.get("effect") : t.equals("32") ? mState.get("service") : mState.get("playstatus"));
                break;
            }
            // Both ids report the status fields. E424 then lists only the waiting songs' names,
            // unpaged and without the playing song, while E402 gives the paged playlist.
            case "E402":
            case "E424":
                status(b);
                if (id.equals("E424"))
                    for (Map<String, String> e : mQueue)
                        out.add(Map.of("songname", e.get("s")));
                else {
                    // the list starts with the playing song (i 0, as the app reads it); records type 1 asks for the songs this customer queued ("my songs")
                    List<Map<String, String>> l = playlist();
                    if ("1".equals(rq.get("type")))
                        l.removeIf(e -> !e.get("usr").equals(q.getOrDefault("customerid", "")));
                    // Paging values come from the records element when it had attributes, and from
                    // the body otherwise.
                    page(l, rq.isEmpty() ? q : rq, ra, out);
                }
                break;
            // Pages through the finished songs, newest first.
            case "E412":
                page(mSung, rq.isEmpty() ? q : rq, ra, out);
                break;
            // Collects the songusrids of the waiting songs, or with type 1 only those of this
            // customer, and returns one page of them joined by commas. A missing requestnum means
            // all.
            case "E430": {
                List<String> ids = new ArrayList<>();
                for (Map<String, String> e : mQueue)
                    if (!"1".equals(q.get("type")) || e.get("usr").equals(q.getOrDefault("customerid", "")))
                        ids.add(e.get("songusrid"));
                int start = Math.max(0, parse(q.get("startpos"), 0)), num = parse(q.get("requestnum"), -1);
                // The bounds are clamped to the list. With 5 ids, startpos 3 and requestnum 4 this
                // gives ids 3 and 4, and a start past the end gives an empty page.
                List<String> page = ids.subList(Math.min(start, ids.size()), num < 0 ? ids.size() : Math.min(ids.size(), start + num));
                ra.put("flowid", String.join(",", page));
                ra.put("totalnum", String.valueOf(ids.size()));
                b.put("flowid", ra.get("flowid"));
                b.put("totalnum", ra.get("totalnum"));
                break;
            }
            // Each comma-separated flow id is looked up by songusrid in the queue. Ids that are
            // not found are skipped, and total counts only the ones found.
            case "E432":
                for (String f : q.getOrDefault("flowid", "").split(","))
                    for (int i = 0; i < mQueue.size(); i++)
                        if (mQueue.get(i).get("songusrid").equals(f)) {
                            Map<String, String> e = mQueue.get(i), o = new LinkedHashMap<>();
                            o.put("uid", f);
                            // i is the 1-based place in the waiting queue. The entry's s and g are
                            // sent under the names n and s.
                            o.put("i", String.valueOf(i + 1));
                            o.put("id", e.get("id"));
                            o.put("n", e.get("s"));
                            o.put("s", e.get("g"));
                            o.put("usr", e.get("usr"));
                            o.put("kp", e.get("kp"));
                            out.add(o);
                        }
                ra.put("total", String.valueOf(out.size()));
                break;
            case "E408":
            case "E434":
            case "E000":
                // interact takes name if present, else blessingstring, else msgid, else "". E434
                // also records the chosen image path.
                mState.put("interact", q.getOrDefault("name", q.getOrDefault("blessingstring", q.getOrDefault("msgid", ""))));
                if (id.equals("E434"))
                    mState.put("magicface", q.get("zipfolder") + "/" + q.get("image"));
                b.put("msgid", q.getOrDefault("msgid", ""));
                break;
            case "E414":
            case "E428": {
                // If several finished songs share the code, the last one in mSung, which is the
                // oldest, is used.
                Map<String, String> rec = null;
                for (Map<String, String> e : mSung)
                    if (e.get("sharecode").equals(q.get("sharecode")))
                        rec = e;
                if (rec == null) {
                    b.put("errorcode", "2");
                    b.put("errormessage", "作品不存在");
                    break;
                }
                String base = "http://127.0.0.1:" + StandIns.HTTP_PORT + "/files/";
                b.put("songname", rec.get("s"));
                b.put("recordname", rec.get("s"));
                b.put("recordscore", rec.get("scores"));
                b.put("recordtime", DataCentre.now());
                b.put("mixrecordfile", base + rec.get("sharecode") + ".mp3");
                b.put("recordfeaturesfile", base + rec.get("sharecode") + ".ftr");
                b.put("audiofeaturesfile", base + rec.get("id") + ".ftr");
                b.put("desc", "我在包厢唱了《" + rec.get("s") + "》");
                b.put("kmreplayurl", base + rec.get("sharecode") + ".html");
                b.put("scorepicurl", base + rec.get("sharecode") + ".jpg");
                break;
            }
            // Tells the app to upload its picture over TFTP. The path includes a value from mNext,
            // so uploads do not overwrite each other.
            case "E416":
                b.put("servertype", "tftp");
                b.put("ip", "127.0.0.1");
                b.put("port", String.valueOf(StandIns.TFTP_PORT));
                b.put("path", "pic/" + q.getOrDefault("customerid", "0") + "_" + (mNext++) + ".jpg");
                break;
            case "E418": {
                String path = q.getOrDefault("path", "");
                // Only TFTP uploads in mReceived are checked here, with the leading slash removed
                // to match the stored key. On success the path becomes the room's picture.
                if (!mReceived.containsKey(path.replaceFirst("^/", ""))) {
                    b.put("errorcode", "5");
                    b.put("errormessage", "文件未收到");
                } else
                    mState.put("picture", path);
                for (String k : new String[] {"ip", "path", "port", "servertype"})
                    b.put(k, q.getOrDefault(k, ""));
                break;
            }
            case "E436": {
                String vid = q.getOrDefault("videoid", "");
                // Video ids are "mv" plus the song id, as next() writes them, so removing "mv"
                // gives back the song id.
                JSONObject s = song(vid.replace("mv", ""));
                if (s == null) {
                    b.put("errorcode", "2");
                    b.put("errormessage", "MV不存在");
                    break;
                }
                b.put("videoname", s.optString("s"));
                b.put("videourl", "http://127.0.0.1:" + StandIns.BOX_HTTP_PORT + "/mv/" + vid + ".mp4");
                b.put("videoduration", "240");
                // The size is taken from the same generated bytes that http serves for this id, so
                // the two agree.
                b.put("videofilesize", String.valueOf(mv(vid).length));
                break;
            }
            case "MG00":
            case "MG02": {
                // When mFtpRoot is set, uploads go to FTP, and otherwise to TFTP.
                boolean ftp = mFtpRoot != null;
                b.put("servertype", ftp ? "ftp" : "tftp");
                b.put("ip", "127.0.0.1");
                b.put("port", String.valueOf(ftp ? StandIns.FTP_PORT : StandIns.TFTP_PORT));
                b.put("mp3full", "0");
                // The md5 list is split on "||" with limit -1, so empty trailing entries are kept.
                // The first name gets .mp3 and the rest .lrc; for example "a||b" gives
                // fullsong/a.mp3||fullsong/b.lrc and fileexist such as "1||0".
                String[] md5 = q.getOrDefault("md5", "").split("\\|\\|", -1);
                List<String> paths = new ArrayList<>(), exist = new ArrayList<>();
                for (int i = 0; i < md5.length; i++) {
                    String p = "fullsong/" + md5[i] + (i == 0 ? ".mp3" : ".lrc");
                    paths.add(p);
                    exist.add(received(p) ? "1" : "0");
                }
                b.put("path", String.join("||", paths));
                b.put("fileexist", String.join("||", exist));
                break;
            }
            case "MG04": {
                String name = null;
                for (Map<String, String> r : in) {
                    // One missing upload ends the command with error 5, and nothing is queued.
                    if (!received(r.getOrDefault("path", ""))) {
                        b.put("errorcode", "5");
                        b.put("errormessage", "文件未上传完成");
                        return;
                    }
                    String[] info = r.getOrDefault("fileinfo", "").split("\\|\\|");
                    // Only a type 0 record whose fileinfo has more than three "||" parts supplies
                    // a name. Its parts 3 and 2 become the entry's s and g, and a later such
                    // record replaces an earlier one.
                    if ("0".equals(r.get("type")) && info.length > 3)
                        name = info[3] + "\t" + info[2];
                }
                if (name == null) {
                    b.put("errorcode", "6");
                    b.put("errormessage", "缺少歌曲文件");
                    break;
                }
                // The id "L" plus mNext is read before entry() increments the counter, so mNext 9
                // gives id L9 and songusrid 9. The song gets kp 12 and is never in the song list.
                Map<String, String> e = entry(new JSONObject(Map.of("id", "L" + mNext, "s", name.split("\t")[0], "g", name.split("\t")[1])),
                        q.get("customerid"), "12");
                mQueue.add(e);
                if (mCurrent == null)
                    next();
                mTimestamp++;
                break;
            }
            case "E500": {
                for (String g : GAMES)
                    out.add(Map.of("gametype", g.split(":")[0], "gamename", g.split(":")[1]));
                b.put("totalnum", String.valueOf(GAMES.length));
                ra.put("recordsnum", String.valueOf(GAMES.length));
                ra.put("startpos", "0");
                ra.put("totalnum", String.valueOf(GAMES.length));
                break;
            }
            case "E504": {
                String type = q.getOrDefault("gametype", "1");
                Map<String, String> g = null;
                // The last game of this type that has not been stopped is joined. Without one, a
                // new game with id "G" plus a counter value is created.
                for (Map<String, String> o : mGames.values())
                    if (o.get("type").equals(type) && o.get("stopped") == null)
                        g = o;
                if (g == null) {
                    g = new HashMap<>(Map.of("type", type, "id", "G" + mNext++, "players", ""));
                    mGames.put(g.get("id"), g);
                }
                String player = "P" + mNext++;
                // Players are kept as "P3,P5," with a trailing comma. The default nickname counts
                // the players, so two players give 玩家2.
                g.put("players", g.get("players") + player + ",");
                b.put("gameid", g.get("id"));
                b.put("playerid", player);
                b.put("playernickname", q.getOrDefault("customer", "玩家" + g.get("players").split(",").length));
                break;
            }
            case "E502":
            case "E506":
            case "E508":
            case "E510": {
                Map<String, String> g = mGames.get(q.getOrDefault("gameid", ""));
                // The comma after the id makes "P1," not match inside "P12,", so only a player of
                // this game is accepted.
                String p = q.getOrDefault("playerid", "") + ",";
                if (g == null || !g.get("players").contains(p) || g.get("stopped") != null) {
                    b.put("errorcode", "7");
                    b.put("errormessage", "游戏已结束或未加入");
                    break;
                }
                b.put("gameid", g.get("id"));
                // E506 leaves the game and E508 stops it for everyone. E510 rolls five dice of
                // 1..6, kept for this player and for the room's screen. E502 reports whether this
                // player has rolled (1) or not (0).
                if (id.equals("E506"))
                    g.put("players", g.get("players").replace(p, ""));
                else if (id.equals("E508"))
                    g.put("stopped", "1");
                else if (id.equals("E510")) {
                    StringBuilder dice = new StringBuilder();
                    for (int i = 0; i < 5; i++)
                        dice.append(i == 0 ? "" : ",").append(1 + mRandom.nextInt(6));
                    g.put("dice" + p, dice.toString());
                    mState.put("dice", dice.toString()); // the dice shown on the room's screen
                    b.put("controlcode", q.getOrDefault("controlcode", ""));
                    b.put("result", dice.toString());
                } else
                    b.put("status", g.containsKey("dice" + p) ? "1" : "0");
                break;
            }
            default:
                b.put("errorcode", "1");
                b.put("errormessage", "不支持的消息 " + id);
        }
    }

    /** The song-order session, 3DES-ECB (PKCS5) under the key the app's SecretUtils holds, in Base64. */
    static String session(String plain) {
        try {
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("DESede/ECB/PKCS5Padding");
            c.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec("MobileKTVStbSessionKey24".getBytes(StandardCharsets.US_ASCII), "DESede"));
            return java.util.Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The first character picks the layout. '0' takes characters 1-3 of a code longer than 4, '1'
     * and '2' take characters 1-5 of a code longer than 6, and '3' takes characters 3-7 of a code
     * longer than 8. Anything else gives "". For example, "1100011234" gives 10001.
     */
    static String companyOf(String code) {
        switch (code.isEmpty() ? ' ' : code.charAt(0)) {
            case '0':
                return code.length() > 4 ? code.substring(1, 4) : "";
            case '1':
            case '2':
                return code.length() > 6 ? code.substring(1, 6) : "";
            case '3':
                return code.length() > 8 ? code.substring(3, 8) : "";
            default:
                return "";
        }
    }

    /**
     * The leading slash is removed. A file counts as received if TFTP stored it or if it exists as
     * a regular file under the FTP root.
     */
    boolean received(String path) {
        String p = path.replaceFirst("^/", "");
        return mReceived.containsKey(p) || mFtpRoot != null && new File(mFtpRoot, p).isFile();
    }

    /**
     * Returns 64 KiB of pseudo-random bytes seeded by the id's hash, so the same id always yields
     * the same bytes and size.
     */
    static byte[] mv(String id) {
        byte[] b = new byte[64 * 1024];
        new Random(id.hashCode()).nextBytes(b);
        return b;
    }

    // ------------------------------------------------------------------ mDNS: the box on the room's network (127.0.0.1)
    /** The box's name on the room's network, as the app's box list shows it. */
    static final String MDNS_NAME = "K米盒子 A08";
    /**
     * The mDNS instance is created by the first announce and then reused.
     */
    JmDNS mMdns;
    private ServiceInfo mAnnounced;

    /** Announces _kmbox._tcp.local. with the TXT properties MDNSService reads; another code replaces the earlier announcement. */
    synchronized void announce(String code) throws java.io.IOException {
        // Announcing the code that is already announced does nothing.
        if (mAnnounced != null && code.equals(mAnnounced.getPropertyString("roombindingcode")))
            return;
        if (mMdns == null)
            mMdns = JmDNS.create(InetAddress.getLoopbackAddress(), "kmbox-a08");
        if (mAnnounced != null)
            mMdns.unregisterService(mAnnounced);
        Map<String, String> txt = new HashMap<>();
        txt.put("deviceid", "kmbox-a08");
        txt.put("roombindingcode", code);
        txt.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        txt.put("product", "kmbox");
        txt.put("version", "1.0");
        txt.put("password", "");
        // The TXT timestamp is in seconds. The service is registered on the box's TCP port with
        // weight and priority 0.
        mAnnounced = ServiceInfo.create("_kmbox._tcp.local.", MDNS_NAME, StandIns.BOX_PORT, 0, 0, txt);
        mMdns.registerService(mAnnounced);
    }

    // ------------------------------------------------------------------ UDP 5901: a box whose bind code says UDP (char 2 is 1)
    // Little-endian packets as the app's UDPPacket/MSTBHeaderParser frame them: checksum, session, sender IP, message id as
    // two shorts (high, low), content length, content. The app listens on 5900 and gets the room's list of song ids.
    private DatagramSocket mUdp;
    /**
     * mUdpPhone is the sender of the last UDP packet, and pushes go there; it stays null, and
     * nothing is pushed, until one arrives. mUdpSent is the ids() text last sent, used to skip
     * unchanged pushes.
     */
    private InetAddress mUdpPhone;
    private String mUdpSent;

    void udp(DatagramSocket s) {
        mUdp = s;
        StandIns.thread("box-udp", () -> {
            // One buffer is reused for all packets. Each packet is handled in full before the next
            // receive, so the buffer is not overwritten mid-use.
            byte[] buf = new byte[4096];
            while (!s.isClosed()) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                s.receive(p);
                ByteBuffer b = ByteBuffer.wrap(buf, 0, p.getLength()).order(ByteOrder.LITTLE_ENDIAN);
                // The message id is the high short shifted left by 8 and combined with the low
                // short, so 0x0a and 0x04 give 0x0a04. The content starts at byte 20.
                udpOn(b.getShort(12) << 8 | b.getShort(14), b.position(20), p.getAddress());
            }
        });
    }

    private synchronized void udpOn(int id, ByteBuffer c, InetAddress from) throws java.io.IOException {
        mUdpPhone = from;
        if (id == 0x0a00 || id == 0x0a04) {            // register: status sync (room open, its list)
            ByteBuffer b = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
            // Bytes 20-39 stay zero. The state short follows at 40.
            b.position(40).putShort((short) 0);          // after the header, no marquee (20 bytes); room open
            // Six one-byte fields of the current local time (two-digit year, month, day, hour,
            // minute, second) follow. Each two-digit value fits in a byte.
            for (String t : new java.text.SimpleDateFormat("yy,MM,dd,HH,mm,ss").format(new java.util.Date()).split(","))
                b.put(Byte.parseByte(t));
            // The room name is padded with zeros to 100 bytes, followed by a zero short and then
            // the list of song ids.
            b.put(java.util.Arrays.copyOf("A08".getBytes(StandardCharsets.US_ASCII), 100)).putShort((short) 0);
            udpList(b);
            b.put(new byte[] {(byte) parse(mState.get("ori"), 0), (byte) parse(mState.get("mute"), 0), (byte) parse(mState.get("playstatus"), 0), 0});
            // Four shorts follow. The music volume is written twice, in the first and third slots.
            for (String k : new String[] {"musicvol", "micvol", "musicvol", "tonevol"})
                b.putShort((short) parse(mState.get(k), 0));
            // Eight zero bytes end the content, and the reply goes out as message 0x0800.
            udpSend(0x0800, b.putLong(0));
        } else if (id == 0x0300) {                      // order a song
            // The content is the song id as a little-endian int. Unknown or already queued songs
            // are ignored, but the list is still pushed if it changed.
            JSONObject s = song(String.valueOf(c.getInt()));
            if (s != null && find(s.optString("id"), null) < 0) {
                mQueue.add(entry(s, "", null));
                if (mCurrent == null)
                    next();
                mTimestamp++;
            }
            udpPush();
        } else if (id == 0x0301) {                      // top or delete: the list the phone had, then the list it wants
            // The old list is skipped: a count, then that many ints. A count of 3 moves the
            // position by 12 bytes.
            c.position(4 * c.getInt() + c.position());
            List<Map<String, String>> q = new ArrayList<>();
            // The wanted list becomes the new queue. Queued entries are kept, songs not yet queued
            // get new entries unless they are the playing song, and ids left out are dropped. This
            // one message therefore covers both topping and deleting.
            for (int n = c.getInt(), i = 0; i < n; i++) {
                String sid = String.valueOf(c.getInt());
                int at = find(sid, null);
                JSONObject s = song(sid);
                if (at >= 0)
                    q.add(mQueue.get(at));
                else if (s != null && (mCurrent == null || !mCurrent.get("id").equals(sid)))
                    q.add(entry(s, "", null));   // topped from a song list: not queued yet
            }
            mQueue.clear();
            mQueue.addAll(q);
            if (mCurrent == null)
                next();
            mTimestamp++;
            udpPush();
        }
    }

    /** Sends the phone the room's list (playing song first) when it changed since the phone last had it. */
    private void udpPush() throws java.io.IOException {
        // Nothing is sent before any phone has written, or while the playlist ids equal those last
        // sent.
        if (mUdpPhone != null && !ids().equals(mUdpSent))
            udpSend(0x0200, udpList(ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN).position(20)));
    }

    private String ids() {
        List<String> l = new ArrayList<>();
        for (Map<String, String> e : playlist())
            l.add(e.get("id"));
        // The ids are compared as a list's text, such as "[12, 7]".
        return l.toString();
    }

    /**
     * Writes the count and then each id as an int, where an id that is not a number, such as L9,
     * becomes 0. It also records the list as sent.
     */
    private ByteBuffer udpList(ByteBuffer b) {
        List<Map<String, String>> l = playlist();
        b.putInt(l.size());
        for (Map<String, String> e : l)
            b.putInt(parse(e.get("id"), 0));
        mUdpSent = ids();
        return b;
    }

    private void udpSend(int id, ByteBuffer b) throws java.io.IOException {
        // The content length is everything written after the 20-byte header. Two ids give a count
        // plus two ints: position 32, len 12, a 32-byte packet.
        int len = b.position() - 20;
        b.putInt(4, mNext++).put(8, (byte) 127).put(11, (byte) 1).putShort(12, (short) (id >> 8)).putShort(14, (short) (id & 0xff)).putInt(16, len);
        mUdp.send(new DatagramPacket(b.array(), len + 20, mUdpPhone, StandIns.UDP_PHONE_PORT));
    }

    // ------------------------------------------------------------------ HTTP 9166: offline package, pictures, MVs
    void http(HttpExchange x) throws java.io.IOException {
        try {
            String p = x.getRequestURI().getPath();
            // The XML carries the song.db's md5 and zipflag 1. The zip, the database, the MVs and
            // any .jpg are produced on demand. Other paths are looked up as uploaded files without
            // the leading slash.
            byte[] b = p.endsWith("/db/offlinepackage.xml")
                    ? ("<?xml version=\"1.0\" encoding=\"utf-8\"?><root><md5>" + DataCentre.md5(mSongDb) + "</md5><version>1</version><zipflag>1</zipflag></root>")
                            .getBytes(StandardCharsets.UTF_8)
                    : p.endsWith("/db/offlinepackage.zip") ? mSongZip : p.endsWith("/db/song.db") ? mSongDb
                    : p.startsWith("/mv/") ? mv(p.substring(4).replace(".mp4", ""))
                    : p.endsWith(".jpg") ? png(p.hashCode()) : mReceived.get(p.substring(1));
            if (b == null)
                x.sendResponseHeaders(404, -1);
            else
                DataCentre.serve(x, b);
        } finally {
            // The exchange is closed even when serving throws.
            x.close();
        }
    }

    /** Builds song.db with the tables and column order OfflineDBManager reads, and its zip. */
    void buildSongDb(File dir) throws Exception {
        File db = new File(dir, "song.db");
        // The old file is deleted first, because the create table statements would fail on tables
        // already there.
        db.delete();
        try (Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + db.getAbsolutePath(), new java.util.Properties())) {
            List<String> sql = new ArrayList<>(List.of("create table Company(id text, name text)",
                    "create table singer(id integer, name text, namejp text, type integer, hotrate integer)",
                    "create table songtype(type integer, name text, tablename text, flag integer, typecode text)"));
            // Besides song, each song type gets its own table, named by its table field and with
            // the same columns as song.
            List<String> tables = new ArrayList<>(List.of("song"));
            for (JSONObject t : mDc.t("songtypes"))
                tables.add(t.optString("table"));
            for (String t : tables)
                sql.add("create table " + t + "(id text, songname text, songnamejp text, singerid0 integer, singerid1 integer,"
                        + " singerid2 integer, singerid3 integer, singer text, hotrate integer, pftype integer)");
            for (String s : sql)
                c.createStatement().execute(s);
            JSONObject co = mDc.one("companies", "companycode", COMPANY);
            insert(c, "Company", co.optString("id"), co.optString("shop"));
            for (JSONObject g : mDc.t("singers"))
                insert(c, "singer", g.optString("id"), g.optString("name"), g.optString("py"), g.optString("type"), g.optString("hot"));
            for (JSONObject t : mDc.t("songtypes"))
                insert(c, "songtype", t.optString("id"), t.optString("s"), t.optString("table"), t.optString("flag"), t.optString("typecode"));
            for (JSONObject s : mDc.songList()) {
                // singerid0 comes from m and the other three singer ids are 0. pftype is 2 for kp
                // "8" and 0 otherwise.
                Object[] row = {s.optString("id"), s.optString("s"), s.optString("py"), s.optString("m"), 0, 0, 0, s.optString("g"),
                        s.optString("hot"), s.optString("kp").equals("8") ? 2 : 0};
                // Each song row goes into song and, when its type is known, also into that type's
                // table.
                insert(c, "song", row);
                JSONObject t = mDc.one("songtypes", "id", s.optString("type"));
                if (t != null)
                    insert(c, t.optString("table"), row);
            }
        }
        // The file is read only after the connection has closed. It is then zipped as a single
        // entry, song.db.
        mSongDb = Files.readAllBytes(db.toPath());
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("song.db"));
            z.write(mSongDb);
            z.closeEntry();
        }
        mSongZip = zip.toByteArray();
    }

    private static void insert(Connection c, String table, Object... v) throws Exception {
        // One placeholder is made per value, so three values give "values(?,?,?)". The table name
        // is joined into the SQL text, and the values are bound.
        try (PreparedStatement p = c.prepareStatement("insert into " + table + " values(" + "?,".repeat(v.length - 1) + "?)")) {
            for (int i = 0; i < v.length; i++)
                p.setObject(i + 1, v[i]);
            p.execute();
        }
    }

    // ------------------------------------------------------------------ TFTP receiver (WRQ with blksize/tsize options answered by OACK)
    void tftp(DatagramSocket server) {
        // The request socket only takes write requests. Each transfer runs on its own thread and
        // socket, so several uploads proceed at once. The request is copied because the shared
        // buffer is reused by the next receive.
        StandIns.thread("tftp", () -> {
            byte[] buf = new byte[2048];
            while (!server.isClosed()) {
                DatagramPacket req = new DatagramPacket(buf, buf.length);
                server.receive(req);
                byte[] d = java.util.Arrays.copyOf(req.getData(), req.getLength());
                InetAddress addr = req.getAddress();
                int port = req.getPort();
                StandIns.thread("tftp-wrq", () -> receive(d, addr, port));
            }
        });
    }

    private void receive(byte[] d, InetAddress addr, int port) throws Exception {
        // The fields are the filename, the mode, then option name/value pairs.
        String[] f = new String(d, 2, d.length - 2, StandardCharsets.US_ASCII).split("\0");
        try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // If the client goes quiet for 5 s, receive throws, the thread ends, and nothing is
            // stored.
            s.setSoTimeout(5000);
            if (d[1] != 2) {
                send(s, addr, port, error("only write requests"));
                return;
            }
            // The block size is 512 unless a blksize option sets it. Only blksize and tsize are
            // echoed back.
            int blk = 512;
            ByteArrayOutputStream opts = new ByteArrayOutputStream();
            for (int i = 2; i + 1 < f.length; i += 2) {
                if (f[i].equalsIgnoreCase("blksize"))
                    blk = Integer.parseInt(f[i + 1]);
                if (f[i].equalsIgnoreCase("blksize") || f[i].equalsIgnoreCase("tsize"))
                    opts.write((f[i] + "\0" + f[i + 1] + "\0").getBytes(StandardCharsets.US_ASCII));
            }
            // With options, the first reply is an option acknowledgement: opcode 6 followed by the
            // echoed pairs, such as blksize 1024 and tsize 3000. Without options, it is an ACK of
            // block 0. Either way, the client answers with block 1.
            byte[] first = opts.size() > 0 ? concat(new byte[] {0, 6}, opts.toByteArray()) : new byte[] {0, 4, 0, 0};
            send(s, addr, port, first);
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            int expect = 1;
            // The buffer holds one full block plus the 4-byte header.
            byte[] buf = new byte[blk + 4];
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                s.receive(p);
                int block = ((buf[2] & 0xff) << 8) | (buf[3] & 0xff);
                // Any packet that is not DATA, for example an error, ends the transfer without
                // storing the file.
                if (buf[1] != 3)
                    return;
                // Only the expected block is appended. A repeated block is acknowledged again but
                // not written twice. The & 0xffff lets the count wrap after block 65535.
                if (block == (expect & 0xffff)) {
                    file.write(buf, 4, p.getLength() - 4);
                    expect++;
                }
                send(s, addr, port, new byte[] {0, 4, buf[2], buf[3]});
                // The transfer ends on a block shorter than blk. With blk 1024, a 3000-byte file
                // ends on its third block of 952 bytes; a file that is an exact multiple of blk
                // ends with an empty block.
                if (block == ((expect - 1) & 0xffff) && p.getLength() - 4 < blk)
                    break;
            }
            // The file is stored under its name without the leading slash, the key that E418,
            // received() and http use.
            mReceived.put(f[0].replaceFirst("^/", ""), file.toByteArray());
        }
    }

    private static byte[] error(String msg) {
        // An error packet is opcode 5, error code 0, then the message ending in a zero byte.
        return concat(new byte[] {0, 5, 0, 0}, (msg + "\0").getBytes(StandardCharsets.US_ASCII));
    }

    private static void send(DatagramSocket s, InetAddress a, int port, byte[] b) throws java.io.IOException {
        s.send(new DatagramPacket(b, b.length, a, port));
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    // ------------------------------------------------------------------ small shared helpers
    /** A 16x16 one-colour PNG, its colour taken from the seed. */
    static byte[] png(int seed) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < 16; y++) {
                raw.write(0);
                for (int x = 0; x < 16; x++) {
                    raw.write(seed >> 16 & 0xff);
                    raw.write(seed >> 8 & 0xff);
                    raw.write(seed & 0xff);
                }
            }
            Deflater z = new Deflater();
            z.setInput(raw.toByteArray());
            z.finish();
            byte[] buf = new byte[4096];
            // Deflating a single colour yields far less than 4096 bytes, so one deflate call takes
            // all of it.
            byte[] idat = java.util.Arrays.copyOf(buf, z.deflate(buf));
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            o.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            // IHDR holds 16 × 16, bit depth 8, colour type 2 (RGB), and zero compression, filter
            // and interlace bytes.
            chunk(o, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put((byte) 8).put((byte) 2).put(new byte[3]).array());
            chunk(o, "IDAT", idat);
            chunk(o, "IEND", new byte[0]);
            return o.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A chunk is a big-endian length, the type, the data, then a CRC-32 over the type and data.
     */
    private static void chunk(ByteArrayOutputStream o, String type, byte[] data) throws java.io.IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.write(ByteBuffer.allocate(4).putInt(data.length).array());
        o.write(t);
        o.write(data);
        o.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        // ISO-8859-1 maps each byte to one char and back, so binary parts come through the string
        // round trip unchanged.
        String s = new String(body, StandardCharsets.ISO_8859_1);
        String sep = "--" + boundary;
        for (String part : s.split(java.util.regex.Pattern.quote(sep))) {
            int h = part.indexOf("\r\n\r\n");
            // Pieces without a blank line after their headers are skipped. These include the
            // preamble and the closing "--" piece.
            if (h < 0)
                continue;
            String head = part.substring(0, h);
            // The [; ] before name keeps filename="..." from matching. If the same name appears
            // twice, the later part replaces the earlier one.
            String name = head.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
            String data = part.substring(h + 4);
            // The CRLF that comes before the next boundary is removed from the data.
            if (data.endsWith("\r\n"))
                data = data.substring(0, data.length() - 2);
            parts.put(name, data.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}
