/*
 * Stand-in for the product's data centre (DC), its own backend that can't be had: an HTTP server on
 * loopback that takes the app's POSTs (form field body=<json> with cmdid) and answers text/json as
 * HttpSendCore/JsonParseHelper read it, doing the work of each message from the data set in
 * stubs/server/data/dc.json and keeping what the app writes while it runs. It also takes the chunked
 * multipart uploads (D012 serveraddress) and serves downloads and pictures with Content-Length and Range, and the venues' offer pages.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class DataCentre implements HttpHandler {
    interface H {
        void on(JSONObject q, Reply r) throws Exception;
    }

    static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private final Map<String, H> mHandlers = new HashMap<>();
    private final Map<String, List<JSONObject>> mDb = new HashMap<>();
    private final JSONObject mApp;
    private final String mUrl;
    Box mBox;
    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<>();
    private final Map<String, String> mSms = new ConcurrentHashMap<>();
    private final ThreadLocal<String> mCaller = new ThreadLocal<>();
    private final Random mRandom = new Random();
    private volatile String mValidCode;
    private int mNextId = 20000;
    /** D400 centersendflag: "1" makes the app relay box messages through D998. */
    volatile String mCenterSendFlag = "0";

    DataCentre(File data, String url) throws Exception {
        mUrl = url;
        JSONObject all = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        mApp = all.getJSONObject("app");
        for (Iterator<String> it = all.keys(); it.hasNext();) {
            String k = it.next();
            JSONArray a = all.optJSONArray(k);
            if (a != null) {
                List<JSONObject> l = new ArrayList<>();
                for (int i = 0; i < a.length(); i++)
                    l.add(a.getJSONObject(i));
                mDb.put(k, l);
            }
        }
        renewValidateCode();
        songs();
        venues();
        members();
        social();
        device();
    }

    /** Makes the validate code handed out by D000 stale: the next other request gets -99. */
    void renewValidateCode() {
        mValidCode = Integer.toHexString(mRandom.nextInt());
    }

    /** The last SMS code "sent" to a phone number (the stand-in prints it, as no SMS goes out). */
    String smsCode(String phone) {
        return mSms.get(phone);
    }

    synchronized List<String> table(String name) {
        return t(name).stream().map(JSONObject::toString).collect(Collectors.toList());
    }

    List<JSONObject> songList() {
        return t("songs");
    }

    // ------------------------------------------------------------------ HTTP
    @Override
    public void handle(HttpExchange x) throws IOException {
        try {
            String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            if ("GET".equals(x.getRequestMethod()) || "HEAD".equals(x.getRequestMethod()))
                download(x);
            else if (ct.startsWith("multipart/"))
                send(x, 200, "text/json", upload(x, ct).getBytes(StandardCharsets.UTF_8));
            else
                send(x, 200, "text/json; charset=utf-8", message(x).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            x.close();
        }
    }

    private String message(HttpExchange x) throws Exception {
        String form = new String(readAll(x.getRequestBody()), StandardCharsets.UTF_8);
        String json = null;
        for (String kv : form.split("&"))
            if (kv.startsWith("body="))
                json = URLDecoder.decode(kv.substring(5), "UTF-8");
        JSONObject q = new JSONObject(json == null ? "{}" : json);
        String id = q.optString("cmdid");
        mCaller.set(x.getRequestHeaders().getFirst("customerid"));
        return handle(id, q, x.getRequestHeaders().getFirst("validcode"));
    }

    String handle(String id, JSONObject q, String validCode) {
        Reply r = new Reply(id.isEmpty() ? "" : id.substring(0, id.length() - 1) + (char) (id.charAt(id.length() - 1) + 1));
        H h = mHandlers.get(id);
        if (h == null)
            return r.err(1, "不支持的消息 " + id).text();
        if (!"D000".equals(id) && !mValidCode.equals(validCode))
            return r.err(-99, "校验码失效").text();
        try {
            synchronized (this) {
                h.on(q, r);
                // an in-app message waiting for the app (inAppMsg) rides on the next reply
                if (!"D000".equals(id) && !t("inappmsgs").isEmpty())
                    r.set("InAppMsg", t("inappmsgs").remove(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
            r.err(1, "请求参数有误");
        }
        return r.text();
    }

    private static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(b);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0;)
            o.write(b, 0, n);
        return o.toByteArray();
    }

    // ------------------------------------------------------------------ downloads and uploads
    /** Files by name: an uploaded one, else one the stand-in makes (a picture, or bytes named after the file). */
    byte[] file(String name) {
        byte[] b = mFiles.get(name);
        if (b != null)
            return b;
        File shipped = new File(System.getProperty("standin.dir", "stubs/server"), "data/intonation/" + name);
        if (shipped.isFile())
            try {
                return Files.readAllBytes(shipped.toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        if (name.matches(".*\\.(jpg|png|gif)$") || !name.contains("."))
            return Box.png(name.hashCode());
        b = new byte[name.endsWith(".apk") ? 96 * 1024 : 48 * 1024];
        new Random(name.hashCode()).nextBytes(b);
        return b;
    }

    static void serve(HttpExchange x, byte[] b) throws IOException {
        String range = x.getRequestHeaders().getFirst("Range");
        long from = 0;
        if (range != null && range.startsWith("bytes=")) {
            String[] p = range.substring(6).split("-");
            from = Long.parseLong(p[0]);
            if (from >= b.length) {
                x.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
                x.sendResponseHeaders(416, -1);
                return;
            }
            x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
        }
        x.getResponseHeaders().set("Accept-Ranges", "bytes");
        x.getResponseHeaders().set("Content-Type", "application/octet-stream");
        int len = (int) (b.length - from);
        if ("HEAD".equals(x.getRequestMethod())) {
            x.getResponseHeaders().set("Content-Length", String.valueOf(len));
            x.sendResponseHeaders(range == null ? 200 : 206, -1);
            return;
        }
        x.sendResponseHeaders(range == null ? 200 : 206, len);
        try (OutputStream o = x.getResponseBody()) {
            o.write(b, (int) from, len);
        }
    }

    private void download(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String q = x.getRequestURI().getQuery();
        if (q != null && q.contains("id="))
            name = q.replaceAll(".*id=([^&]*).*", "$1");
        if (path.endsWith("/offer.html")) { // a venue's offer page, D574's adurl with ?id=<offer id>
            byte[] page = offerPage(name);
            send(x, page == null ? 404 : 200, "text/html; charset=utf-8", page == null ? new byte[0] : page);
            return;
        }
        serve(x, file(name));
    }

    /** The page of the offer with this id: its title and its venue. */
    private synchronized byte[] offerPage(String id) {
        for (JSONObject c : t("companies")) {
            JSONArray a = c.optJSONArray("offers");
            for (int i = 0; i < a.length(); i++)
                if (a.optJSONObject(i).optString("id").equals(id))
                    return ("<html><head><meta charset=\"utf-8\"><title>" + a.optJSONObject(i).optString("title") + "</title></head><body><h3>"
                            + a.optJSONObject(i).optString("title") + "</h3><p>" + c.optString("shop") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        }
        return null;
    }

    private final Map<String, JSONObject> mUploads = new HashMap<>();

    /** Chunked multipart upload: first chunk names fileext, later ones fileid or just md5value; code 4 names the chunk to resume at. */
    private synchronized String upload(HttpExchange x, String ct) throws Exception {
        Map<String, byte[]> p = Box.multipart(readAll(x.getRequestBody()), ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        String md5 = str(p.get("md5value"));
        int chunk = Integer.parseInt(str(p.get("chunk")).trim()), chunks = Integer.parseInt(str(p.get("chunks")).trim());
        JSONObject u = p.containsKey("fileid") ? mUploads.get(str(p.get("fileid"))) : null;
        if (u == null) // the app names later chunks by md5value only
            for (JSONObject o : mUploads.values())
                if (o.getString("md5").equals(md5))
                    u = o;
        Reply r = new Reply("").set("md5value", md5).set("chunks", chunks);
        if (u != null && u.getBoolean("done"))
            return r.set("errorcode", 10).set("fileid", u.getString("fileid")).set("fileurl", u.getString("fileurl")).text();
        if (u == null) {
            if (chunk != 0)
                return r.err(4, "请从第0块开始").set("chunk", 0).text();
            String id = "f" + (++mNextId);
            u = new JSONObject().put("fileid", id).put("md5", md5).put("next", 0).put("done", false)
                    .put("fileurl", mUrl + "/files/" + id + "." + str(p.get("fileext")).trim());
            mUploads.put(id, u);
            mFiles.put(id, new byte[0]);
        }
        String id = u.getString("fileid");
        if (chunk != u.getInt("next"))
            return r.err(4, "续传").set("chunk", u.getInt("next")).set("fileid", id).text();
        byte[] old = mFiles.get(id), add = p.get("file"), all = new byte[old.length + add.length];
        System.arraycopy(old, 0, all, 0, old.length);
        System.arraycopy(add, 0, all, old.length, add.length);
        mFiles.put(id, all);
        u.put("next", chunk + 1);
        r.set("fileid", id).set("fileurl", u.getString("fileurl")).set("chunk", chunk);
        if (chunk + 1 < chunks)
            return r.text(); // 0: the block is in
        if (!md5.trim().isEmpty() && !md5(all).equalsIgnoreCase(md5.trim())) {
            mUploads.remove(id);
            return r.err(5, "文件校验失败").text();
        }
        u.put("done", true);
        mFiles.put(u.getString("fileurl").replaceAll(".*/", ""), all);
        t("uploads").add(new JSONObject().put("fileid", id).put("fileurl", u.getString("fileurl")).put("size", all.length));
        return r.set("errorcode", -1).text(); // -1: the whole file is in
    }

    // ------------------------------------------------------------------ helpers
    List<JSONObject> t(String name) {
        return mDb.computeIfAbsent(name, k -> new ArrayList<>());
    }

    List<JSONObject> sel(String table, Predicate<JSONObject> p) {
        return t(table).stream().filter(p).collect(Collectors.toList());
    }

    JSONObject one(String table, String k, String v) {
        for (JSONObject o : t(table))
            if (o.optString(k).equals(v))
                return o;
        return null;
    }

    /** True when the request leaves qk empty, or the record's rk equals it. */
    static boolean eq(JSONObject q, String qk, JSONObject rec, String rk) {
        String v = q.optString(qk);
        return v.isEmpty() || v.equals("-1") || v.equals(rec.optString(rk));
    }

    /** True when the request leaves qk empty, or one of the record's fields contains it. */
    static boolean like(JSONObject q, String qk, JSONObject rec, String... rks) {
        String v = q.optString(qk).toLowerCase();
        if (v.isEmpty())
            return true;
        for (String k : rks)
            if (rec.optString(k).toLowerCase().contains(v))
                return true;
        return false;
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2)
                o.put((String) kv[i], kv[i + 1] == null ? "" : String.valueOf(kv[i + 1]));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    static String str(byte[] b) {
        return b == null ? "" : new String(b, StandardCharsets.UTF_8);
    }

    static String md5(byte[] b) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b))
                s.append(String.format("%02x", x));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String id() {
        return String.valueOf(++mNextId);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The member a request speaks for: its customerid, else the header the app sends. */
    JSONObject me(JSONObject q) {
        String id = q.optString("customerid");
        if (id.isEmpty() || id.equals("-1"))
            id = String.valueOf(mCaller.get());
        return one("members", "id", id);
    }

    JSONObject needMe(JSONObject q, Reply r) {
        JSONObject m = me(q);
        if (m == null)
            r.err(100, "请先登录");
        return m;
    }

    void on(String ids, H h) {
        for (String id : ids.split(","))
            mHandlers.put(id, h);
    }

    String pics() {
        return mUrl + "/pic/";
    }

    String fileUrl(String name) {
        return mUrl + "/files/" + name;
    }

    static int num(JSONObject o, String k) {
        try {
            return Integer.parseInt(o.optString(k, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JSONObject copy(JSONObject o) {
        JSONObject v = new JSONObject();
        for (Iterator<String> it = o.keys(); it.hasNext();) {
            String k = it.next();
            put(v, k, o.opt(k));
        }
        return v;
    }

    static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, String.valueOf(v));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ songs, singers, types, records
    static JSONObject song(JSONObject s) {
        return obj("id", s.optString("id"), "songid", s.optString("id"), "s", s.optString("s"), "songname", s.optString("s"),
                "g", s.optString("g"), "songstername", s.optString("g"), "m", s.optString("m"), "songsterid", s.optString("m"),
                "kp", s.optString("kp"), "isexist", s.optString("isexist"), "matchid", s.optString("matchid"), "pktext", "",
                "filesize", s.optString("filesize"), "size", s.optString("filesize"), "albumurl", "album" + s.optString("id") + ".jpg",
                "maxscore", "100", "playnum", s.optString("hot"), "score", "0", "soundaccuracytypeid", s.optString("type"));
    }

    List<JSONObject> hot(List<JSONObject> l) {
        l.sort((a, b) -> num(b, "hot") - num(a, "hot"));
        return l;
    }

    private void songList(Reply r, JSONObject q, Predicate<JSONObject> p) {
        r.set("picurlhead", pics()).set("pkmatchheaderurl", pics()).set("timestamp", System.currentTimeMillis()).set("downable", "0");
        r.page(hot(sel("songs", p)), q, DataCentre::song);
    }

    private void songs() {
        on("D300", (q, r) -> songList(r, q, s -> eq(q, "songid", s, "id") && like(q, "songname", s, "s") && like(q, "songpy", s, "py")
                && eq(q, "songsterid", s, "m") && eq(q, "languagetypeid", s, "lang") && eq(q, "songtypeid", s, "type")));
        on("D544", (q, r) -> {
            JSONObject rank = one("ranks", "typecode", q.optString("typecode"));
            // a rank's typecode lists the rank's songs, as D554; else typeid is a song type's
            songList(r, q, s -> eq(q, "songsterid", s, "m") && like(q, "searchkey", s, "s", "py", "g")
                    && (rank != null ? s.optString("rank").equals(rank.optString("id")) : eq(q, "typeid", s, "type")));
        });
        on("D554", (q, r) -> {
            JSONObject rank = one("ranks", "typecode", q.optString("typecode"));
            JSONObject type = one("songtypes", "typecode", q.optString("typecode"));
            String typeId = type != null ? type.optString("id") : q.optString("typeid");
            // a rank's or a song type's typecode, else typeid; an unknown typecode lists nothing
            songList(r, q, s -> rank != null ? s.optString("rank").equals(rank.optString("id"))
                    : typeId.isEmpty() ? q.optString("typecode").isEmpty() : s.optString("type").equals(typeId));
        });
        on("D332", (q, r) -> songList(r, q, s -> eq(q, "tid", s, "topic")));
        on("D336", (q, r) -> songList(r, q, s -> eq(q, "topicid", s, "topic")));
        on("D702", (q, r) -> songList(r, q, s -> eq(q, "matchid", s, "matchid") && like(q, "searchkey", s, "s", "py", "g")));
        on("D302,D324", (q, r) -> {
            r.set("picurlhead", pics());
            r.page(hot(sel("singers", g -> eq(q, "songsterid", g, "id") && like(q, "songstername", g, "name")
                    && like(q, "songsterpy", g, "py") && eq(q, "songstertypeid", g, "type")
                    && g.optString("py").toLowerCase().startsWith(q.optString("letterindex").toLowerCase()))), q, null);
        });
        on("D338", (q, r) -> r.set("picurlhead", pics()).page(t("singertypes"), q, null));
        on("D552", (q, r) -> r.set("picurlhead", pics()).page(t("songtypes"), q, null));
        on("D328", (q, r) -> r.set("picurlhead", pics()).page(t("ranks"), q, null));
        on("D330", (q, r) -> r.set("picurlhead", pics()).set("picid", "topics").set("topicid", "0").page(t("topics"), q, null));
        on("D334", (q, r) -> {
            JSONObject tp = one("topics", "tid", q.optString("topicid"));
            List<JSONObject> groups = new ArrayList<>();
            for (JSONObject o : tp == null ? t("topics") : List.of(tp))
                for (int i = 0; i < o.getJSONArray("groups").length(); i++)
                    groups.add(o.getJSONArray("groups").getJSONObject(i));
            r.set("picurlhead", pics()).set("topicid", q.optString("topicid")).set("picid", tp == null ? "" : tp.optString("fid"))
                    .page(groups, q, null);
        });
        on("D326", (q, r) -> r.set("picurlhead", pics()).page(t("ads"), q, null));
        on("D358", (q, r) -> r.set("picurlhead", pics()).set("bgpicid", "home_bg").set("forepicid", "home_fore"));
        on("D316", (q, r) -> {
            List<JSONObject> l = new ArrayList<>();
            // type and datatype as QuickSearchOperation reads them: 0 songs, 1 singers, 2 (asked) both
            String type = q.optString("type", "2");
            if (!type.equals("1"))
                for (JSONObject s : hot(sel("songs", s -> like(q, "keywords", s, "s", "py"))))
                    l.add(obj("datatype", "0", "id", s.optString("id"), "name", s.optString("s"), "fid", "album" + s.optString("id")));
            if (!type.equals("0"))
                for (JSONObject g : sel("singers", g -> like(q, "keywords", g, "name", "py")))
                    l.add(obj("datatype", "1", "id", g.optString("id"), "name", g.optString("name"), "fid", g.optString("bfid")));
            r.set("picurlhead", pics()).page(l, q, null);
        });
        on("D312", (q, r) -> {
            JSONObject m = needMe(q, r);
            if (m != null)
                songList(r, q, s -> one2("favourites", "customerid", m.optString("id"), "songid", s.optString("id")) != null);
        });
        on("D314", (q, r) -> toggle(q, r, "favourites", "0".equals(q.optString("opertype"))));
        on("D304", (q, r) -> {
            JSONObject m = needMe(q, r);
            if (m != null) {
                List<JSONObject> l = sel("preorders", o -> o.optString("customerid").equals(m.optString("id")));
                r.page(l.stream().map(o -> song(one("songs", "id", o.optString("songid")))).collect(Collectors.toList()), q, null);
            }
        });
        on("D306", (q, r) -> {
            toggle(q, r, "preorders", "0".equals(q.optString("opertype")));
            r.set("selectednum", t("preorders").size());
        });
        on("D318", (q, r) -> {
            JSONObject m = needMe(q, r);
            JSONObject o = m == null ? null : one2("preorders", "customerid", m.optString("id"), "songid", q.optString("songid"));
            if (o == null) {
                if (m != null)
                    r.err(2, "歌曲不在预点列表中");
                return;
            }
            t("preorders").remove(o);
            t("preorders").add(0, o);
            r.set("selectednum", t("preorders").size());
        });
        on("D322,D536", (q, r) -> r.set("disclaimer", "《" + songName(q.optString("songid")) + "》的伴奏仅供个人练唱，请勿商用。"));
        on("DA36", (q, r) -> r.set("resultcodes", String.join(",", java.util.Arrays.stream(q.optString("ids").split(","))
                .map(i -> one("songs", "id", i) == null ? "1" : "0").toArray(String[]::new))));
        on("D500", (q, r) -> r.page(t("songtypes").stream().map(o -> obj("soundaccuracytypeid", o.optString("id"),
                "soundaccuracytypename", o.optString("s"), "typepicturefile", fileUrl("type" + o.optString("id") + ".jpg")))
                .collect(Collectors.toList()), q, null));
        on("D502", (q, r) -> songList(r, q, s -> s.optString("kp").equals("8") && eq(q, "soundaccuracytypeid", s, "type")
                && like(q, "keyword", s, "s", "py", "g") && like(q, "songname", s, "s")));
        on("D504", (q, r) -> {
            if (!q.optString("sharecode").isEmpty()) {
                JSONObject rec = one("records", "sharecode", q.optString("sharecode"));
                if (rec == null)
                    r.err(2, "作品不存在");
                else
                    recordFiles(r, rec);
                return;
            }
            String id = q.optString("songid");
            if (one("songs", "id", id) == null) {
                r.err(2, "歌曲不存在");
                return;
            }
            r.set("albumurl", fileUrl("album" + id + ".jpg")).set("audiofile_y", fileUrl(id + "_y.mp3"))
                    .set("audiofile_b", fileUrl(id + "_b.mp3")).set("audiofeaturesfile", fileUrl(id + ".erc"))
                    .set("featuresfile", fileUrl(id + ".erc"));
        });
        on("D506", (q, r) -> {
            JSONObject m = needMe(q, r);
            if (m == null)
                return;
            String file = q.optString("recordfileid");
            if (!mUploads.containsKey(file) || !mUploads.get(file).getBoolean("done")) {
                r.err(3, "作品文件未上传");
                return;
            }
            String id = id();
            t("records").add(0, obj("soundrecordid", id, "customerid", m.optString("id"), "songid", q.optString("songid"),
                    "recordname", q.optString("recordname"), "recordscore", q.optString("recordscore"), "recordtime", now(), "duration", q.optString("recordtime"),
                    "recordfile", mUploads.get(file).getString("fileurl").replaceAll(".*/", ""),
                    "recordfeaturesfile", mUploads.containsKey(q.optString("recordftrfileid"))
                            ? mUploads.get(q.optString("recordftrfileid")).getString("fileurl").replaceAll(".*/", "") : "",
                    "sharecode", "SC" + id, "playnum", "0", "praisenum", "0", "recordtype", q.optString("type")));
            coins(m, 20);
            r.set("get_integral", 20).set("soundrecordid", id).set("photo", m.optString("photo")).set("serveraddress", mUrl + "/upload");
        });
        on("D508", (q, r) -> {
            JSONObject m = needMe(q, r);
            if (m != null)
                r.set("picurlhead", pics()).set("replayurl", mUrl + "/replay?id=").set("commplayurl", mUrl + "/replay?id=")
                        .page(sel("records", o -> o.optString("customerid").equals(m.optString("id"))), q, this::record);
        });
        on("D510,D348", (q, r) -> {
            JSONObject rec = one("records", "soundrecordid", q.optString("soundrecordid"));
            if (rec == null)
                r.err(2, "作品不存在");
            else
                recordFiles(r, rec);
        });
        on("D514", (q, r) -> {
            JSONObject m = needMe(q, r);
            if (m != null)
                for (String id : q.optString("soundrecordidlst").split(","))
                    t("records").removeIf(o -> o.optString("soundrecordid").equals(id) && o.optString("customerid").equals(m.optString("id")));
        });
        on("D518,D538,D532,D826,D614", (q, r) -> {
            JSONObject rec = one("records", "sharecode", q.optString("sharecode", q.optString("recordsharecode")));
            if (rec == null)
                rec = one("records", "soundrecordid", q.optString("soundrecordid", q.optString("id")));
            Map<String, String> sung = rec == null && mBox != null ? mBox.sung(q.optString("sharecode")) : null;
            JSONObject m = sung == null ? null : me(q);
            if (m != null) {            // the box's recording of a song sung in the room goes to the member's records
                String id = id();
                rec = obj("soundrecordid", id, "customerid", m.optString("id"), "songid", sung.get("id"), "recordname", sung.get("s"),
                        "recordscore", sung.get("scores"), "recordtime", now(), "duration", "240", "recordfile", sung.get("sharecode") + ".mp3",
                        "sharecode", sung.get("sharecode"), "playnum", "0", "praisenum", "0", "recordtype", sung.get("type"));
                t("records").add(0, rec);
                r.err(0, "已保存到我的作品");
            }
            String name = rec != null ? rec.optString("recordname") : q.optString("songname", songName(q.optString("songid")));
            JSONObject c = one("companies", "id", q.optString("companyid"));
            r.set("songname", name).set("title", c != null ? c.optString("shop") : "我在K歌：" + name)
                    .set("desc", c != null ? c.optString("brief") : "快来听听我唱的《" + name + "》" + q.optString("scores"))
                    .set("kmreplayurl", mUrl + "/replay?id=" + (rec == null ? "" : rec.optString("soundrecordid")))
                    .set("jumpurl", mUrl + "/replay?id=" + (rec == null ? "" : rec.optString("soundrecordid")))
                    .set("picurl", fileUrl("share.jpg")).set("scorepicurl", fileUrl("score.jpg"));
        });
        on("D540", (q, r) -> t("shares").add(obj("customerid", q.optString("customerid"), "code", q.optString("recordsharecode"), "time", now())));
        on("D340", (q, r) -> comments(q, r, q.optString("id"), q.optString("type")));
        on("D342", (q, r) -> {
            addComment(q, r, q.optString("id"));
            if (!r.failed())
                comments(q, r, q.optString("id"), q.optString("type"));
        });
        on("D350", (q, r) -> t("comments").removeIf(o -> o.optString("id").equals(q.optString("id"))));
        on("D344", (q, r) -> r.set("feedback", "0").page(t("feedbacktemplates"), q, null));
        on("D346", (q, r) -> t("feedback").add(obj("record", q.optString("recordid"), "mid", q.optString("mid"), "content", q.optString("content"))));
    }

    private JSONObject record(JSONObject o) {
        JSONObject v = obj("id", o.optString("soundrecordid"), "soundrecordid", o.optString("soundrecordid"), "songid", o.optString("songid"),
                "recordname", o.optString("recordname"), "s", o.optString("recordname"), "recordscore", o.optString("recordscore"),
                "recordtime", o.optString("duration", "0"), "uploaddatetime", o.optString("recordtime"), "sharecode", o.optString("sharecode"), "playnum", o.optString("playnum"),
                "praisenum", o.optString("praisenum"), "type", o.optString("recordtype"), "songname", songName(o.optString("songid"))); // RecordCloudView: type 0 shows no score
        return v;
    }

    private void recordFiles(Reply r, JSONObject rec) {
        r.set("recordname", rec.optString("recordname")).set("recordscore", rec.optString("recordscore"))
                .set("recordtime", rec.optString("recordtime")).set("recordfile", fileUrl(rec.optString("recordfile")))
                .set("mixrecordfile", fileUrl(rec.optString("recordfile"))).set("recordfeaturesfile", fileUrl(rec.optString("recordfeaturesfile")))
                .set("audiofeaturesfile", fileUrl(rec.optString("songid") + ".erc")).set("albumurl", fileUrl("album" + rec.optString("songid") + ".jpg"))
                .set("featuresfile", fileUrl(rec.optString("songid") + ".erc")).set("soundrecordid", rec.optString("soundrecordid"))
                .set("recordduration", rec.optString("duration", "0")).set("recordtype", rec.optString("recordtype"))
                .set("songname", songName(rec.optString("songid"))).set("customerid", rec.optString("customerid"));
        // type: that of the activity the record's song is in (AlbumView: 0 a talent board, else a match); in none, 0 as RecordInfo keeps
        JSONObject song = one("songs", "id", rec.optString("songid"));
        JSONObject act = song == null ? null : one("activities", "id", song.optString("matchid"));
        r.set("type", act == null ? "0" : act.optString("type"));
        JSONObject m = member(rec.optString("customerid"));
        if (m != null)
            r.set("name", m.optString("name")).set("sex", m.optString("gender"));
    }

    String songName(String id) {
        JSONObject s = one("songs", "id", id);
        return s == null ? "" : s.optString("s");
    }

    JSONObject one2(String table, String k1, String v1, String k2, String v2) {
        for (JSONObject o : t(table))
            if (o.optString(k1).equals(v1) && o.optString(k2).equals(v2))
                return o;
        return null;
    }

    private void toggle(JSONObject q, Reply r, String table, boolean add) {
        JSONObject m = needMe(q, r);
        if (m == null)
            return;
        String song = q.optString("songid");
        JSONObject o = one2(table, "customerid", m.optString("id"), "songid", song);
        if (one("songs", "id", song) == null)
            r.err(2, "歌曲不存在");
        else if (add && o != null)
            r.err(3, "已添加过该歌曲");
        else if (add)
            t(table).add(obj("customerid", m.optString("id"), "songid", song));
        else if (o == null)
            r.err(4, "歌曲不在列表中");
        else
            t(table).remove(o);
    }

    // ------------------------------------------------------------------ cities, venues, booking
    static Date parseTime(String s) {
        for (String f : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyyMMddHHmmss", "yyyyMMddHHmm", "yyyy/MM/dd HH:mm"})
            try {
                SimpleDateFormat p = new SimpleDateFormat(f);
                p.setLenient(false);
                return p.parse(s.trim());
            } catch (Exception e) {
                // next format
            }
        return null;
    }

    /** The bookable window of a venue for the day of arrive: from its opening time (not before now) to its closing time. */
    static Date[] window(JSONObject c, Date arrive) {
        Calendar a = Calendar.getInstance();
        a.setTime(arrive == null ? new Date() : arrive);
        Calendar s = (Calendar) a.clone(), e = (Calendar) a.clone();
        String[] st = c.optString("start").split(":"), en = c.optString("end").split(":");
        s.set(Calendar.HOUR_OF_DAY, Integer.parseInt(st[0]));
        s.set(Calendar.MINUTE, Integer.parseInt(st[1]));
        e.set(Calendar.HOUR_OF_DAY, Integer.parseInt(en[0]));
        e.set(Calendar.MINUTE, Integer.parseInt(en[1]));
        if (!e.after(s))
            e.add(Calendar.DATE, 1);
        Date from = s.getTime().before(new Date()) ? new Date() : s.getTime();
        return new Date[] {from, e.getTime()};
    }

    JSONObject roomType(String typeId) throws Exception {
        for (JSONObject c : t("companies"))
            for (int i = 0; i < c.getJSONArray("rooms").length(); i++)
                if (c.getJSONArray("rooms").getJSONObject(i).optString("typeid").equals(typeId))
                    return c.getJSONArray("rooms").getJSONObject(i).put("_company", c.optString("id"));
        return null;
    }

    int booked(String typeId, Date arrive) {
        String day = new SimpleDateFormat("yyyyMMdd").format(arrive);
        return (int) t("orders").stream().filter(o -> o.optString("typeid").equals(typeId) && o.optString("status").equals("0")
                && o.optString("_day").equals(day)).count();
    }

    private void company(Reply r, JSONObject c) {
        for (String k : new String[] {"shop", "name", "companycode", "companyid", "addr", "phone", "lat", "lon", "logoid", "book", "km",
                "dabang", "start", "end", "establish", "brief", "adurl", "darenflag", "darenbangurl"})
            r.set(k, c.optString(k));
        if (!c.optString("adurl").isEmpty()) // the venue's offer page, served here
            r.set("adurl", fileUrl(c.optString("adurl")));
        JSONObject city = one("cities", "cityid", c.optString("cityid"));
        r.set("picurlhead", pics()).set("urlhead", pics()).set("companyphone", c.optString("phone")).set("cityid", c.optString("cityid"))
                .set("cityname", city == null ? "" : city.optString("city"));
    }

    private JSONObject orderView(JSONObject o) {
        JSONObject c = one("companies", "id", o.optString("companyid"));
        JSONObject v = obj("id", o.optString("companyid"), "orderid", o.optString("orderid"), "destinenum", o.optString("orderid"),
                "shop", c.optString("shop"), "status", o.optString("status").equals("0") ? "已预订" : "已取消",
                "statuscode", o.optString("status"), "arrive", o.optString("arrive"), "typename", o.optString("typename"),
                "typeinfo", o.optString("typeinfo"), "remind", "请准时到店", "brief", c.optString("brief"));
        return v;
    }

    private void venues() {
        on("D568", (q, r) -> {
            JSONObject city = null;
            for (JSONObject c : t("cities"))
                if ((q.optString("locality") + q.optString("sublocality") + q.optString("province")).contains(c.optString("city")))
                    city = c;
            if (city == null)
                r.err(2, "暂未开通该城市");
            else
                r.set("city", city.optString("city")).set("cityid", city.optString("cityid")).set("booking", city.optString("booking"))
                        .set("membercard", "0");
        });
        on("D570", (q, r) -> r.page(sel("cities", c -> ("1".equals(q.optString("type")) ? c.optString("hot").equals("1") : true)
                && like(q, "keywords", c, "city", "citypy")), q, null));
        on("D608,D558", (q, r) -> {
            JSONObject m = me(q);
            double lat = q.optDouble("lat", Double.NaN), lon = q.optDouble("lon", Double.NaN);
            List<JSONObject> l = sel("companies", c -> eq(q, "cityid", c, "cityid"));
            if (!Double.isNaN(lat) && !Double.isNaN(lon))
                l.sort((a, b) -> Double.compare(Math.hypot(a.optDouble("lat") - lat, a.optDouble("lon") - lon),
                        Math.hypot(b.optDouble("lat") - lat, b.optDouble("lon") - lon)));
            r.set("picurlhead", pics()).page(l, q, c -> {
                JSONObject v = obj("id", c.optString("id"), "companyid", c.optString("id"), "companycode", c.optString("companycode"),
                        "shop", c.optString("shop"), "addr", c.optString("addr"), "phone", c.optString("phone"), "lat", c.optString("lat"),
                        "lon", c.optString("lon"), "logoid", c.optString("logoid"), "bpic", c.optString("bpic"), "isbind", "0",
                        "follow", m != null && one2("follows", "customerid", m.optString("id"), "companyid", c.optString("id")) != null ? "0" : "1");
                return v;
            });
        });
        on("D016", (q, r) -> {
            JSONObject c = one("companies", "companycode", q.optString("companycode"));
            if (c == null)
                r.err(2, "商家不存在");
            else
                company(r, c);
        });
        on("D574,D576,D626", (q, r) -> {
            JSONObject c = one("companies", "id", q.optString("id"));
            if (c == null) {
                r.err(2, "商家不存在");
                return;
            }
            company(r, c);
            if (!q.optString("cmdid").equals("D576")) { // D574 and D626 give the hours in the app's format
                Date[] w = window(c, new Date());
                r.set("start", TIME.format(w[0])).set("end", TIME.format(w[1]));
            }
            JSONArray a = c.getJSONArray(q.optString("cmdid").equals("D576") ? "pics" : "offers");
            for (int i = 0; i < a.length(); i++)
                r.add(a.getJSONObject(i));
            r.ra("total", a.length());
        });
        on("D584", (q, r) -> {
            JSONObject c = one("companies", "id", q.optString("id"));
            Date arrive = parseTime(q.optString("arrive"));
            if (c == null) {
                r.err(2, "商家不存在");
                return;
            }
            company(r, c);
            JSONArray a = c.getJSONArray("rooms");
            for (int i = 0; i < a.length(); i++) {
                JSONObject rt = a.getJSONObject(i);
                boolean free = arrive == null || booked(rt.optString("typeid"), arrive) < num(rt, "count");
                r.add(obj("typeid", rt.optString("typeid"), "typename", rt.optString("typename"), "typeinfo", rt.optString("typeinfo"),
                        "price", rt.optString("price"), "status", rt.optString("status"), "book", free && c.optString("book").equals("0") ? "0" : "1"));
            }
            r.ra("total", a.length());
        });
        on("D586,D588", (q, r) -> {
            JSONObject rt = roomType(q.optString("typeid"));
            Date arrive = parseTime(q.optString("arrive"));
            if (rt == null || arrive == null) {
                r.err(2, "请选择包厢类型和到店时间");
                return;
            }
            JSONObject c = one("companies", "id", rt.optString("_company"));
            Date[] w = window(c, arrive), w0 = window(c, new Date(arrive.getTime() - 86400000L));
            if (!c.optString("book").equals("0"))
                r.err(6, "该商家暂不支持预订");
            else if ((arrive.before(w[0]) || arrive.after(w[1])) && (arrive.before(w0[0]) || arrive.after(w0[1])))
                r.err(8, "到店时间不在可预订时段(" + c.optString("start") + "-" + c.optString("end") + ")内");
            else if (booked(rt.optString("typeid"), arrive) >= num(rt, "count"))
                r.err(7, "该类型包厢已订满");
            if (r.failed())
                return;
            String hash = md5((rt.optString("typeid") + q.optString("arrive")).getBytes(StandardCharsets.UTF_8));
            if (q.optString("cmdid").equals("D586")) {
                r.set("orderhash", hash).set("remind", "包厢将为您保留至到店时间后30分钟");
                return;
            }
            JSONObject m = me(q);
            if (!hash.equals(q.optString("orderhash"))) {
                r.err(9, "订单已失效，请重新预订");
                return;
            }
            String oid = q.optString("orderid").isEmpty() ? "B" + id() : q.optString("orderid");
            t("orders").add(obj("orderid", oid, "companyid", c.optString("id"), "typeid", rt.optString("typeid"), "typename",
                    rt.optString("typename"), "typeinfo", rt.optString("typeinfo"), "arrive", q.optString("arrive"),
                    "_day", new SimpleDateFormat("yyyyMMdd").format(arrive), "customerid", m == null ? "" : m.optString("id"),
                    "customer", q.optString("customer"), "phone", q.optString("phone"), "ordertime", now(), "status", "0"));
            r.set("orderid", oid);
        });
        on("D590,D596", (q, r) -> {
            boolean open = q.optString("cmdid").equals("D590");
            JSONObject m = needMe(q, r);
            if (m != null)
                r.page(sel("orders", o -> o.optString("customerid").equals(m.optString("id")) && eq(q, "companyid", o, "companyid")
                        && open == o.optString("status").equals("0")), q, this::orderView);
        });
        on("D592,D594,D598", (q, r) -> {
            JSONObject o = one("orders", "orderid", q.optString("orderid"));
            if (o == null) {
                r.err(2, "订单不存在");
                return;
            }
            if (q.optString("cmdid").equals("D594")) {
                if (!o.optString("status").equals("0")) {
                    r.err(3, "订单已取消");
                    return;
                }
                put(o, "status", "1");
            }
            JSONObject c = one("companies", "id", o.optString("companyid"));
            JSONObject v = orderView(o);
            for (Iterator<String> it = v.keys(); it.hasNext();) {
                String k = it.next();
                r.set(k, v.optString(k));
            }
            r.set("customer", o.optString("customer")).set("phone", o.optString("phone")).set("ordertime", o.optString("ordertime"))
                    .set("ordernum", o.optString("orderid")).set("time", o.optString("ordertime")).set("lat", c.optString("lat"))
                    .set("lon", c.optString("lon")).set("addr", c.optString("addr")).set("companyphone", c.optString("phone"));
        });
        on("D582", (q, r) -> t("feedback").add(obj("companyid", q.optString("companyid"), "content", q.optString("content"),
                "point", q.optString("point"), "time", q.optString("time"))));
        on("D620", (q, r) -> {
            JSONObject m = needMe(q, r);
            if (m == null)
                return;
            JSONObject f = one2("follows", "customerid", m.optString("id"), "companyid", q.optString("companyid"));
            if ("0".equals(q.optString("type")) && f == null)
                t("follows").add(obj("customerid", m.optString("id"), "companyid", q.optString("companyid"), "date", now()));
            else if (!"0".equals(q.optString("type")))
                t("follows").remove(f);
        });
        on("D628", (q, r) -> {
            JSONObject m = needMe(q, r);
            if (m == null)
                return;
            JSONArray rs = new JSONArray(q.optString("rs", "[]"));
            for (int i = 0; i < rs.length(); i++)
                if (one2("follows", "customerid", m.optString("id"), "companyid", rs.getJSONObject(i).optString("id")) == null)
                    t("follows").add(obj("customerid", m.optString("id"), "companyid", rs.getJSONObject(i).optString("id"), "date",
                            rs.getJSONObject(i).optString("date")));
            r.set("picurlhead", pics()).set("return", "0").page(sel("follows", f -> f.optString("customerid").equals(m.optString("id"))), q, f -> {
                JSONObject c = one("companies", "id", f.optString("companyid"));
                return obj("id", c.optString("id"), "shop", c.optString("shop"), "addr", c.optString("addr"), "fileid", c.optString("logoid"),
                        "companycode", c.optString("companycode"));
            });
        });
        on("D616,D618", (q, r) -> {
            List<String> ids = java.util.Arrays.asList(q.optString("companyids").split(","));
            r.set("picurlhead", pics()).set("detailurl", fileUrl("ad.html")).set("picfileid", "home_ad").set("title", "推荐")
                    .page(sel("ads", a -> q.optString("companyids").isEmpty() || ids.contains(a.optString("companyid"))), q, null);
        });
        on("D634", (q, r) -> r.set("picurlhead", pics()).set("return", "0").page(sel("ads", a -> eq(q, "cityid", a, "cityid")), q, null));
        on("D700", (q, r) -> r.set("picurlhead", pics()).set("return", "0").page(sel("activities", a -> eq(q, "cityid", a, "cityid")
                && eq(q, "companyid", a, "companyid") && eq(q, "companycode", a, "companycode")), q, a -> {
                    JSONObject v = copy(a); // the fields ActivityInfo reads besides the record's own
                    put(v, "matchid", a.optString("id"));
                    put(v, "name", a.optString("title"));
                    put(v, "statuscode", "1");
                    put(v, "statusmsg", "进行中");
                    put(v, "indpicid", a.optString("fid"));
                    return v;
                }));
        on("D846,D602", (q, r) -> r.set("picurlhead", pics()).set("songurlhead", mUrl + "/replay?id=").set("listname", "达人榜")
                .set("return", "0").page(sel("darens", a -> eq(q, "cityid", a, "cityid")), q, null));
        on("D612", (q, r) -> r.set("picurlhead", pics()).set("ruleid", "1").set("ruledetailid", "1").set("rule", "演唱得分前三名获奖")
                .set("desc", "活动规则"));
        on("D622", (q, r) -> {
            JSONObject a = one("activities", "id", q.optString("event"));
            r.set("darenbangurl", mUrl + "/files/daren.html").set("eventurl", mUrl + "/files/event" + q.optString("event") + ".html")
                    .set("darenflag", a == null ? "1" : "0");
        });
    }

    // ------------------------------------------------------------------ members, friends
    JSONObject member(String id) {
        return one("members", "id", id);
    }

    boolean pwdOk(JSONObject m, String digest) {
        String md5 = m.has("_md5") ? m.optString("_md5") : md5(m.optString("_pwd").getBytes(StandardCharsets.UTF_8));
        return md5.equalsIgnoreCase(digest);
    }

    boolean friends(String a, String b) {
        return one2("friends", "a", a, "b", b) != null || one2("friends", "a", b, "b", a) != null;
    }

    int friendCount(String id) {
        return (int) t("friends").stream().filter(f -> f.optString("a").equals(id) || f.optString("b").equals(id)).count();
    }

    void coins(JSONObject m, int add) {
        put(m, "points", num(m, "points") + add);
    }

    private void login(Reply r, JSONObject m) {
        r.set("customerid", m.optString("id")).set("nickname", m.optString("name")).set("loginname", m.optString("loginname"))
                .set("phoneno", m.optString("phoneno")).set("photo", m.optString("photo"));
    }

    private String sms(String phone) {
        String code = String.format("%04d", mRandom.nextInt(10000));
        mSms.put(phone, code);
        System.out.println("[DC] SMS to " + phone + ": " + code);
        return code;
    }

    private void members() {
        on("D102,P016", (q, r) -> {
            JSONObject m = null;
            if (!q.optString("accesstoken").isEmpty() || !q.optString("grantcode").isEmpty()) {
                String token = q.optString("granttype") + ":" + q.optString("accesstoken", q.optString("grantcode"));
                m = one("members", "_oauth", token);
                if (m == null) {
                    m = obj("id", id(), "name", q.optString("nickname", "K友"), "loginname", "", "phoneno", "", "gender", "0", "photo", "",
                            "points", "0", "experience", "0", "private", "0", "_oauth", token);
                    t("members").add(m);
                }
            } else {
                for (JSONObject o : t("members"))
                    if (o.optString("phoneno").equals(q.optString("phoneno")) || o.optString("loginname").equals(q.optString("phoneno")))
                        m = o;
                if (m == null || !pwdOk(m, q.optString("loginpsw"))) {
                    r.err(2, "用户名或密码错误");
                    return;
                }
            }
            login(r, m);
        });
        on("D100", (q, r) -> {
            String phone = q.optString("phoneno"), name = q.optString("loginname");
            if (!phone.isEmpty() && one("members", "phoneno", phone) != null
                    || !name.isEmpty() && (one("members", "loginname", name) != null || one("members", "phoneno", name) != null)) // D102 logs in by either
                r.err(2, "该账号已注册");
            else if (!phone.isEmpty() && !q.optString("phonevalidcode").equals(mSms.get(phone)))
                r.err(3, "验证码错误");
            else if (q.optString("loginpsw").isEmpty())
                r.err(4, "请输入密码");
            if (r.failed())
                return;
            JSONObject m = obj("id", id(), "name", q.optString("nickname", name), "loginname", name, "phoneno", phone, "gender", "0",
                    "photo", q.optString("fileid"), "points", "0", "experience", "0", "private", "0", "_md5", q.optString("loginpsw"));
            t("members").add(m);
            login(r, m);
        });
        on("D104", (q, r) -> {
            JSONObject m = needMe(q, r);
            if (m != null && !q.optString("loginpsw").isEmpty() && !pwdOk(m, q.optString("loginpsw")))
                r.err(2, "密码已修改，请重新登录");
            else if (m != null)
                r.set("loginname", m.optString("loginname")).set("nickname", m.optString("name")).set("customername", m.optString("name"))
                        .set("phoneno", m.optString("phoneno")).set("sex", m.optString("gender")).set("birthday", m.optString("birthday"))
                        .set("email", m.optString("email")).set("qq", "").set("msn", "").set("favoritesong", "").set("favoritesongster", "");
        });
        on("D108,D822", (q, r) -> {
            JSONObject m = needMe(q, r);
            if (m == null)
                return;
            for (String[] k : new String[][] {{"nickname", "name"}, {"gender", "gender"}, {"sex", "gender"}, {"phone", "phoneno"},
                    {"phoneno", "phoneno"}, {"birthday", "birthday"}, {"email", "email"}})
                if (!q.optString(k[0]).isEmpty() && (!k[1].equals("phoneno") || q.optString(k[0]).matches("\\d+"))) // D822's phone is the masked "138****0002"
                    put(m, k[1], q.optString(k[0]));
        });
        on("D106", (q, r) -> {
            JSONObject m = needMe(q, r);
            if (m != null && !pwdOk(m, q.optString("customeroldpsw")))
                r.err(2, "原密码错误");
            else if (m != null)
                put(m, "_md5", q.optString("customernewpsw"));
        });
        on("D004", (q, r) -> {
            JSONObject m = one("members", "phoneno", q.optString("phoneno"));
            sms(q.optString("phoneno"));
            r.set("checkflag", m == null ? "0" : "1");
        });
        on("D110", (q, r) -> {
            if (!q.optString("phonevalidcode").equals(mSms.get(q.optString("phoneno")))) {
                r.err(3, "验证码错误");
                return;
            }
            JSONObject m = me(q);
            if (m != null)
                put(m, "phoneno", q.optString("phoneno"));
            r.set("checkflag", "1");
        });
        on("D120,D122", (q, r) -> {
            JSONObject m = one("members", "phoneno", q.optString("phonenum"));
            if (m == null) {
                r.err(2, "该手机号未注册");
                return;
            }
            if (q.optString("cmdid").equals("D120"))
                sms(q.optString("phonenum"));
            else if (!q.optString("smscode").equals(mSms.get(q.optString("phonenum")))) {
                r.err(3, "验证码错误");
                return;
            }
            put(m, "_reset", mSms.get(q.optString("phonenum")));
            r.set("customerid", m.optString("id")).set("customer", m.optString("name")).set("validatecode", m.optString("_reset"));
        });
        on("D124", (q, r) -> {
            JSONObject m = member(q.optString("customerid"));
            if (m == null || !q.optString("validatecode").equals(m.optString("_reset", null)))
                r.err(3, "验证码错误");
            else {
                put(m, "_md5", q.optString("newpassword"));
                m.remove("_reset");
            }
        });
        on("D114,P014", (q, r) -> {
            JSONObject m = q.has("customerid") ? me(q) : null;
            if (m != null) {
                put(m, "loginname", q.optString("loginname"));
                put(m, "_md5", q.optString("loginpsw"));
            } else
                r.err(2, "请先登录");
        });
        on("D116", (q, r) -> {
            JSONObject m = one("members", "_oauth", q.optString("granttype") + ":" + q.optString("grantcode"));
            if (m == null)
                r.err(2, "账号未绑定");
            else
                login(r, m);
        });
        on("D130", (q, r) -> {
        });
        on("D128", (q, r) -> {
            JSONObject m = me(q);
            String my = m == null ? "" : m.optString("id");
            r.set("picurlhead", pics()).page(sel("members", o -> !q.optString("keywords").isEmpty()
                    && like(q, "keywords", o, "name", "loginname", "phoneno") && !o.optString("id").equals(my)), q,
                    o -> obj("id", o.optString("id"), "n", o.optString("name"), "pic", o.optString("photo"),
                            "isfriend", friends(my, o.optString("id")) ? "1" : "0",
                            "isadd", friends(my, o.optString("id")) ? "1" : "0")); // the app: 1 a friend (已添加), else 加为好友
        });
        on("D818,D800", (q, r) -> {
            JSONObject self = me(q);
            JSONObject m = q.optString("friendid").isEmpty() ? self : member(q.optString("friendid"));
            if (m == null) {
                r.err(2, "用户不存在");
                return;
            }
            String id = m.optString("id");
            r.set("id", id).set("name", m.optString("name")).set("loginname", m.optString("loginname")).set("gender", m.optString("gender"))
                    .set("photo", m.optString("photo")).set("headpic", m.optString("photo")).set("picurlhead", pics())
                    .set("points", m.optString("points")).set("experience", m.optString("experience")).set("exp", m.optString("experience"))
                    .set("location", m.optString("location")).set("phone", m.optString("phoneno")).set("private", m.optString("private"))
                    .set("friendnum", friendCount(id)).set("friends", friendCount(id)).set("fans", friendCount(id))
                    .set("recordnum", sel("records", o -> o.optString("customerid").equals(id)).size())
                    .set("events", sel("feeds", o -> o.optString("customerid").equals(id)).size())
                    .set("badges", m.optJSONArray("medals") == null ? 0 : m.getJSONArray("medals").length())
                    .set("activities", "0").set("cards", "0").set("ctrllevel", "0").set("hasloginname", m.optString("loginname").isEmpty() ? "1" : "0")
                    .set("ismyfriend", self != null && friends(self.optString("id"), id) ? "0" : "1");
            JSONArray md = m.optJSONArray("medals");
            for (int i = 0; md != null && i < md.length(); i++)
                r.add(obj("fid", "md" + md.getString(i) + "a"));
            r.records();
        });
        on("D820", (q, r) -> {
            JSONObject m = needMe(q, r);
            if (m == null)
                return;
            JSONArray rs = new JSONArray(q.optString("rs", "[]"));
            JSONObject st = new JSONObject(m.optString("_privacy", "{}"));
            for (int i = 0; i < rs.length(); i++)
                st.put(rs.getJSONObject(i).optString("t"), rs.getJSONObject(i).optString("v"));
            put(m, "_privacy", st);
            r.set("st", st.toString());
        });
        on("P018", (q, r) -> {
            JSONObject m = needMe(q, r);
            if (m != null) {
                JSONObject st = new JSONObject(m.optString("_privacy", "{}"));
                JSONArray a = new JSONArray();
                for (JSONObject p : t("privacy")) // each item with its name; v "1" hides it from others
                    a.put(new JSONObject().put("n", p.optString("n")).put("t", p.optString("t")).put("v", st.optString(p.optString("t"), "0")));
                r.set("st", new JSONObject().put("s", a).toString());
            }
        });
        on("D808", (q, r) -> {
            JSONObject m = needMe(q, r);
            if (m != null) {
                String owned = String.valueOf(m.optJSONArray("medals"));
                r.set("picurlhead", pics()).page(t("medals"), q, o -> {
                    JSONObject v = copy(o);
                    put(v, "s", owned.contains("\"" + o.optString("id") + "\"") ? "1" : "0");
                    return v;
                });
            }
        });
        on("D806", (q, r) -> r.page(sel("tasks", o -> eq(q, "type", o, "t")), q, null));
        on("D812", (q, r) -> r.set("picurlhead", pics()).set("return", "0").page(t("activities"), q, a -> obj("id", a.optString("id"),
                "type", a.optString("type"), "code", a.optString("code"), "fid", a.optString("fid"), "title", a.optString("title"),
                "songname", a.optString("songname"), "songscore", "0", "currank", "0", "url", a.optString("url"))));
        on("D856", (q, r) -> {
            JSONObject me = me(q);
            List<JSONObject> l = new ArrayList<>();
            for (String tk : q.optString("tokens").replaceAll("^\\[|\\]$", "").split("\\],\\[")) { // "[a],[b,c]": one contact's numbers a group
                if (tk.isEmpty())
                    continue;
                JSONObject m = null;
                for (String n : tk.split(","))
                    m = m != null ? m : one("members", "phoneno", n);
                if (m == null)
                    m = one("members", "_oauth", "weibo:" + tk);
                l.add(obj("id", m == null ? tk : m.optString("id"), "n", m == null ? tk : m.optString("name"),
                        "isadd", m == null ? "0" : me != null && friends(me.optString("id"), m.optString("id")) ? "2" : "1"));
            }
            r.page(l, q, null);
        });
        on("D824", (q, r) -> {
            JSONObject m = needMe(q, r);
            if (m == null)
                return;
            if ("0".equals(q.optString("opertype")))
                friendRequest(r, m.optString("id"), q.optString("friendid"), "");
            else
                unfriend(m.optString("id"), q.optString("friendid"));
            r.set("praisenum", friendCount(q.optString("friendid")));
        });
        on("P100", (q, r) -> {
            JSONObject m = needMe(q, r);
            if (m != null)
                r.page(sel("friends", f -> f.optString("a").equals(m.optString("id")) || f.optString("b").equals(m.optString("id"))), q,
                        f -> obj("id", f.optString("a").equals(m.optString("id")) ? f.optString("b") : f.optString("a")));
        });
        on("P102,P106", (q, r) -> {
            JSONObject m = needMe(q, r);
            if (m == null)
                return;
            List<JSONObject> l = sel("friendrequests", f -> f.optString("to").equals(m.optString("id")));
            r.set("total", l.stream().filter(f -> f.optString("isnew").equals("1")).count());
            if (q.optString("cmdid").equals("P102")) {
                r.page(l, q, f -> obj("id", f.optString("from"), "content", f.optString("content"), "isnew", f.optString("isnew"),
                        "isadd", friends(f.optString("from"), m.optString("id")) ? "1" : "0"));
                l.forEach(f -> put(f, "isnew", "0"));
            }
        });
        on("P104", (q, r) -> {
            JSONObject m = needMe(q, r);
            if (m == null)
                return;
            String me = m.optString("id"), other = q.optString("friendid");
            if (member(other) == null)
                r.err(2, "用户不存在");
            else if ("0".equals(q.optString("opertype")))
                friendRequest(r, me, other, q.optString("content"));
            else if ("1".equals(q.optString("opertype"))) {
                JSONObject f = one2("friendrequests", "from", other, "to", me);
                if (f == null)
                    r.err(3, "没有该好友请求");
                else if (!friends(me, other)) {
                    t("friendrequests").remove(f);
                    t("friends").add(obj("a", me, "b", other));
                }
            } else
                unfriend(me, other);
            if (!r.failed())
                r.set("value", friends(me, other) ? "1" : "0");
        });
        on("P108", (q, r) -> {
            JSONObject m = needMe(q, r);
            if (m != null)
                r.page(sel("members", o -> !o.optString("id").equals(m.optString("id")) && !friends(o.optString("id"), m.optString("id"))), q,
                        o -> obj("id", o.optString("id"), "source", "同城K友"));
        });
        on("P010", (q, r) -> {
            List<JSONObject> l = new ArrayList<>();
            for (String id : (q.optString("id") + "," + q.optString("r")).replaceAll("\"?id\"?:|[\\[\\]\"{}]", "").split(","))
                if (member(id.trim()) != null)
                    l.add(member(id.trim()));
            r.set("picurlhead", pics()).page(l, q, m -> obj("id", m.optString("id"), "n", m.optString("name"), "pic", m.optString("photo"),
                    "gender", m.optString("gender"), "phoneno", m.optString("phoneno"), "point", m.optString("points"),
                    "savatarid", m.optString("photo"), "mavatarid", m.optString("photo"), "lavatarid", m.optString("photo")));
        });
    }

    private void friendRequest(Reply r, String me, String other, String content) {
        if (friends(me, other))
            r.err(4, "你们已经是好友");
        else if (one2("friendrequests", "from", me, "to", other) == null)
            t("friendrequests").add(obj("from", me, "to", other, "content", content, "isnew", "1"));
    }

    private void unfriend(String a, String b) {
        t("friends").removeIf(f -> f.optString("a").equals(a) && f.optString("b").equals(b) || f.optString("a").equals(b) && f.optString("b").equals(a));
    }

    // ------------------------------------------------------------------ feeds, comments, messages, emoticons
    private JSONObject feed(JSONObject f) {
        JSONObject m = member(f.optString("customerid"));
        JSONObject v = copy(f);
        put(v, "name", m == null ? "" : m.optString("name"));
        put(v, "mavatarid", m == null ? "" : m.optString("photo"));
        put(v, "headimgurl", m == null ? "" : pics() + m.optString("photo"));
        put(v, "recordurl", f.optString("recordid").isEmpty() ? "" : mUrl + "/replay?id=" + f.optString("recordid"));
        put(v, "picwidth", f.optString("picurl").isEmpty() ? "0" : "16");
        put(v, "picheight", f.optString("picurl").isEmpty() ? "0" : "16");
        return v;
    }

    private void comments(JSONObject q, Reply r, String target, String type) {
        JSONObject me = me(q);
        List<JSONObject> l = sel("comments", c -> c.optString("feed").equals(target) && (type.isEmpty() || c.optString("type").equals(type)));
        r.set("mavatarurlhead", pics()).set("num", l.size()).set("type", type).set("return", "0")
                .set("praisenum", sel("comments", c -> c.optString("feed").equals(target) && c.optString("type").equals("0")).size())
                .page(l, q, c -> {
                    JSONObject m = member(c.optString("customerid"));
                    return obj("id", c.optString("id"), "customerid", c.optString("customerid"), "name", m == null ? "" : m.optString("name"),
                            "mavatarid", m == null ? "" : m.optString("photo"), "gender", m == null ? "" : m.optString("gender"),
                            "p", c.optString("p"), "t", c.optString("t"), "tocustomerid", c.optString("tocustomerid"),
                            "tocustomer", c.optString("tocustomer"),
                            "isadd", me != null && friends(me.optString("id"), c.optString("customerid")) ? "1" : "0");
                }).ra("type", type);
    }

    /** type 0 likes (once a member), type 1 comments with text p, replying to totextid if given. */
    private void addComment(JSONObject q, Reply r, String target) {
        JSONObject m = needMe(q, r);
        if (m == null)
            return;
        String type = q.optString("type", "1");
        if (type.equals("0") && sel("comments", c -> c.optString("feed").equals(target) && c.optString("type").equals("0")
                && c.optString("customerid").equals(m.optString("id"))).size() > 0) {
            r.err(5, "已经赞过了");
            return;
        }
        if (!type.equals("0") && q.optString("p").trim().isEmpty()) {
            r.err(6, "评论内容不能为空");
            return;
        }
        JSONObject to = one("comments", "id", q.optString("totextid"));
        JSONObject toM = to == null ? null : member(to.optString("customerid"));
        t("comments").add(obj("id", id(), "feed", target, "customerid", m.optString("id"), "type", type, "p", q.optString("p"), "t", now(),
                "tocustomerid", toM == null ? "" : toM.optString("id"), "tocustomer", toM == null ? "" : toM.optString("name")));
        JSONObject f = one("feeds", "id", target);
        int likes = sel("comments", c -> c.optString("feed").equals(target) && c.optString("type").equals("0")).size();
        if (f != null) {
            put(f, "praisenum", likes);
            put(f, "reviewnum", sel("comments", c -> c.optString("feed").equals(target) && !c.optString("type").equals("0")).size());
        }
        JSONObject rec = one("records", "soundrecordid", target);
        if (rec != null)
            put(rec, "praisenum", likes);
        r.set("praisenum", likes);
    }

    private void social() {
        on("D838", (q, r) -> {
            JSONObject m = me(q);
            String type = q.optString("type"), my = m == null ? "" : m.optString("id");
            r.set("recordurlhead", mUrl + "/replay?id=").set("mavatarurlhead", pics()).page(sel("feeds", f -> type.equals("1")
                    ? f.optString("customerid").equals(my) : type.equals("3") ? friends(my, f.optString("customerid"))
                    : eq(q, "companycode", f, "companycode")), q, this::feed);
        });
        on("D710", (q, r) -> r.set("recordurlhead", mUrl + "/replay?id=").set("mavatarurlhead", pics())
                .page(sel("feeds", f -> eq(q, "companycode", f, "companycode")), q, this::feed));
        on("D844", (q, r) -> {
            JSONObject f = one("feeds", "id", q.optString("id"));
            if (f == null) {
                r.err(2, "动态已删除");
                return;
            }
            JSONObject v = feed(f);
            for (Iterator<String> it = v.keys(); it.hasNext();) {
                String k = it.next();
                r.set(k, v.optString(k));
            }
        });
        on("D840", (q, r) -> comments(q, r, q.optString("id"), q.optString("type")));
        on("D842", (q, r) -> addComment(q, r, q.optString("id")));
        on("D848", (q, r) -> {
            JSONObject m = needMe(q, r);
            JSONObject c = one("comments", "id", q.optString("id"));
            if (m != null && (c == null || !c.optString("customerid").equals(m.optString("id"))))
                r.err(2, "只能删除自己的评论");
            else if (m != null)
                t("comments").remove(c);
        });
        on("D828", (q, r) -> {
            JSONObject m = needMe(q, r);
            JSONObject f = one("feeds", "id", q.optString("id"));
            if (m != null && (f == null || !f.optString("customerid").equals(m.optString("id"))))
                r.err(2, "只能删除自己的动态");
            else if (m != null)
                t("feeds").remove(f);
        });
        on("D854", (q, r) -> {
            JSONObject m = needMe(q, r), u = mUploads.get(q.optString("fileid")); // the photo uploaded before, by its fileid
            if (m != null && q.optString("content").trim().isEmpty() && u == null)
                r.err(6, "内容不能为空");
            else if (m != null)
                t("feeds").add(0, obj("id", id(), "customerid", m.optString("id"), "companycode", q.optString("companycode"), "say",
                        q.optString("content"), "s", q.optString("dynamictype", "1"), "t", now(), "p", "", "recordid", "", "picurl", u == null ? "" : pics() + u.getString("fileid"),
                        "picurlbig", u == null ? "" : u.getString("fileurl"), "reviewnum", "0", "praisenum", "0", "sharenum", "0", "medal", "", "type", "2"));
        });
        on("D830,D834", (q, r) -> {
            JSONObject m = needMe(q, r);
            // D834 asks by kind: 0 fans and friends, 1 comments and replies, 2 likes; D830 for all
            List<String> kind = "D834".equals(q.optString("cmdid")) ? java.util.Arrays.asList(new String[] {"20,21", "30,31,34,35", "32,33"}[q.optInt("type")].split(",")) : null;
            if (m != null)
                r.set("picurlhead", pics()).set("commend", "0").set("comment", "0").set("friend", "0").page(sel("messages",
                        o -> o.optString("customerid").equals(m.optString("id")) && (kind == null ? eq(q, "type", o, "type") : kind.contains(o.optString("type")))), q, o -> {
                            JSONObject v = copy(o);
                            put(v, "id", o.optString("msgid"));
                            return v;
                        });
        });
        on("D836", (q, r) -> t("messages").removeIf(o -> o.optString("msgid").equals(q.optString("msgid"))));
        on("P200", (q, r) -> {
            JSONObject o = one("messages", "msgid", q.optString("msgid"));
            if (o == null)
                r.err(2, "消息不存在");
            else
                put(o, "readflag", "1");
        });
        on("D630", (q, r) -> {
            JSONObject m = me(q);
            String my = m == null ? "" : m.optString("id");
            r.set("timestamp", System.currentTimeMillis()).set("friendicon", "")
                    .set("unreadnum", sel("messages", o -> o.optString("customerid").equals(my) && o.optString("readflag").equals("0")).size())
                    .set("friends", sel("feeds", f -> friends(my, f.optString("customerid"))).size())
                    .set("myfriend", sel("friendrequests", f -> f.optString("to").equals(my) && f.optString("isnew").equals("1")).size()).set("ordernum", sel("orders", o -> o.optString("customerid").equals(my)
                            && o.optString("status").equals("0")).size())
                    .set("recordnum", sel("records", o -> o.optString("customerid").equals(my)).size());
        });
        // the packs' zips as the app unpacks them: one folder (zipfolder) with config.json and a picture per emoticon
        for (JSONObject e : t("emoticons"))
            mFiles.put(e.optString("zipid") + ".zip", packZip(e));
        on("P300", (q, r) -> {
            JSONObject m = me(q);
            String owned = m == null ? "" : m.optString("_packs");
            // enable: the venue's boxes (cocode) show the pack's emoticons; the stand-in's venue has every pack
            String enable = q.optString("cocode").equals(Box.COMPANY) ? "1" : "0";
            r.set("eurlhead", mUrl + "/files/").page(t("emoticons"), q, e -> obj("pid", e.optString("pid"), "pname", e.optString("pname"),
                    "zipid", e.optString("zipid") + ".zip", "zipfolder", e.optString("zipfolder"), "ver", e.optString("ver"), "isdef", e.optString("isdef"),
                    "owned", num(e, "cost") == 0 || owned.contains("," + e.optString("pid") + ",") ? "1" : "0", "enable", enable, "new", "0",
                    "cid", e.optString("pid"), "gid", e.optString("pid"), "lid", e.optString("pid")));
        });
        on("P302", (q, r) -> {
            JSONObject e = one("emoticons", "pid", q.optString("pid"));
            JSONObject m = me(q);
            if (e == null) {
                r.err(2, "表情包不存在");
                return;
            }
            r.set("eurlhead", mUrl + "/files/").set("pname", e.optString("pname")).set("cost", e.optString("cost")).set("intro", e.optString("intro"))
                    .set("zipid", e.optString("zipid") + ".zip").set("type", "0").set("discountmsg", "")
                    .set("owned", num(e, "cost") == 0 || m != null && m.optString("_packs").contains("," + e.optString("pid") + ",") ? "1" : "0");
            for (int i = 0; i < e.getJSONArray("items").length(); i++)
                r.add(e.getJSONArray("items").getJSONObject(i));
            r.records();
        });
        on("P304", (q, r) -> {
            JSONObject m = needMe(q, r);
            JSONObject e = one("emoticons", "pid", q.optString("pid"));
            if (m == null)
                return;
            if (e == null)
                r.err(2, "表情包不存在");
            else if (m.optString("_packs").contains("," + e.optString("pid") + ","))
                r.err(3, "已拥有该表情包");
            else if (num(m, "points") < num(e, "cost"))
                r.err(4, "金币不足");
            else {
                coins(m, -num(e, "cost"));
                put(m, "_packs", (m.optString("_packs").isEmpty() ? "," : m.optString("_packs")) + e.optString("pid") + ",");
            }
        });
    }

    private static byte[] packZip(JSONObject pack) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        String dir = pack.optString("zipfolder") + "/";
        JSONArray emojis = new JSONArray();
        try (ZipOutputStream z = new ZipOutputStream(o)) {
            for (int i = 0; i < pack.getJSONArray("items").length(); i++) {
                JSONObject item = pack.getJSONArray("items").getJSONObject(i);
                String png = item.optString("tid") + ".png";
                emojis.put(new JSONObject().put("name", item.optString("name")).put("thumb", png).put("image", png));
                z.putNextEntry(new ZipEntry(dir + png));
                z.write(Box.png((dir + png).hashCode()));
            }
            z.putNextEntry(new ZipEntry(dir + "config.json"));
            z.write(new JSONObject().put("packagename", pack.optString("pname")).put("version", pack.optString("ver")).put("imagetype", 0)
                    .put("emojitype", 0).put("zipfolder", pack.optString("zipfolder")).put("emojis", emojis).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o.toByteArray();
    }

    /** True when version a is above b, compared number by number ("1.10" above "1.9"). */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? Box.parse(x[i].replaceAll("\\D", ""), 0) : 0, v = i < y.length ? Box.parse(y[i].replaceAll("\\D", ""), 0) : 0;
            if (u != v)
                return u > v;
        }
        return false;
    }

    /** Queues an in-app message ({"type":"hint"|"web","data":{...}}) for the app's next reply. */
    synchronized void inAppMsg(String json) {
        try {
            t("inappmsgs").add(new JSONObject(json));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Publishes a newer app version (D008), its upgrade file served at /files/upgrade.apk. */
    synchronized void publishVersion(String version, String desc) {
        put(mApp, "newversion", version);
        put(mApp, "versiondesc", desc);
    }

    // ------------------------------------------------------------------ device, app, reports, box relay
    private void device() {
        on("D000", (q, r) -> r.set("validatecode", mValidCode).set("serverip", mUrl).set("token", "T" + Integer.toHexString(mRandom.nextInt()))
                .set("bindtoken", "B" + Integer.toHexString(mRandom.nextInt())).set("devicetag", "")
                .set("grayscaletest", "1"));
        on("D400", (q, r) -> {
            if (one("companies", "companycode", q.optString("companycode")) == null && !q.optString("companycode").equals(Box.COMPANY))
                r.err(2, "商家不存在");
            else
                r.set("proxyserverexternalip", "127.0.0.1").set("centersendflag", mCenterSendFlag).set("uploadfile", "1");
        });
        on("D998", (q, r) -> {
            String res = mBox.handle(q.optString("protocoldata"));
            if (res == null)
                r.err(2, "机顶盒无应答");
            else
                r.set("resultprotocoldata", res);
        });
        on("D002", (q, r) -> {
            t("devices").removeIf(o -> o.optString("devicetoken").equals(q.optString("devicetoken")));
            t("devices").add(obj("devicetoken", q.optString("devicetoken"), "customerid", q.optString("customerid"), "type", q.optString("type"),
                    "bindcode", q.optString("bindcode"), "userid", q.optString("userid"), "channelid", q.optString("channelid")));
            JSONObject m = me(q);
            if (m != null)
                login(r, m);
        });
        on("D008", (q, r) -> {
            boolean newer = newer(mApp.optString("newversion"), q.optString("version"));
            r.set("newversion", newer ? mApp.optString("newversion") : "").set("versiondesc", newer ? mApp.optString("versiondesc") : "")
                    .set("title", "发现新版本").set("url", newer ? fileUrl(mApp.optString("file")) : "")
                    .set("inurl", newer ? fileUrl(mApp.optString("file")) : "");
        });
        on("D524", (q, r) -> r.page(t("apps"), q, null));
        on("D526", (q, r) -> {
            JSONObject a = one("apps", "appid", q.optString("appid"));
            if (a == null)
                r.err(2, "应用不存在");
            else
                r.set("apppicurl", fileUrl(a.optString("appsnapshoturl") + ".jpg")).add(a);
        });
        on("D012", (q, r) -> r.set("serveraddress", mUrl + "/upload"));
        on("D556", (q, r) -> {
            JSONObject m = needMe(q, r);
            if (m != null && !mUploads.containsKey(q.optString("fileid")))
                r.err(3, "头像文件未上传");
            else if (m != null)
                r.set("photo", q.optString("fileid")).set("serveraddress", mUrl + "/upload");
            if (m != null && !r.failed())
                put(m, "photo", q.optString("fileid"));
        });
        on("D024", (q, r) -> {
            List<JSONObject> l = sel("ads", a -> eq(q, "pictype", a, "pictype"));
            // the app sends the timestamp of the ad it holds: only a newer one is answered
            if (!l.isEmpty() && !l.get(0).optString("date").equals(q.optString("timestamp")))
                r.set("picurl", fileUrl(l.get(0).optString("bpic") + ".jpg")).set("jumpurl", l.get(0).optString("url"))
                        .set("timestamp", l.get(0).optString("date")).set("expiredate", l.get(0).optString("expire"))
                        .set("companyid", l.get(0).optString("companyid")).set("name", l.get(0).optString("title"));
        });
        on("DA38,DA40", (q, r) -> {
            if (q.has("rs"))
                t("netstat").add(obj("ping", q.opt("ping"), "wifi", q.opt("wifi"), "rs", q.opt("rs")));
            r.set("interval", "30").set("max", "100");
        });
        on("D018,D020,D022,D604,D624,D816,DA30,DA42", (q, r) -> t("reports").add(new JSONObject(q.toString()).put("time", now())));
    }
}
