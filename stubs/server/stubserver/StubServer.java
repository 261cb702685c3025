// Stand-in for the event app's API server (all placeholder hosts of API.md), in memory, seeded from stubs/data/seed.json.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StubServer {
    private static boolean started;
    private static JSONObject db;
    private static final Map<String, Integer> sessions = new HashMap<>();
    private static final Map<String, byte[]> files = new HashMap<>();
    private static final Set<String> seedFiles = new HashSet<>();
    private static final Set<String> attendance = new HashSet<>();

    static class Fail extends RuntimeException {
        final int status;
        Fail(int status, String msg) { super(msg); this.status = status; }
    }

    public static synchronized void start() throws Exception {
        if (started) return;
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
        } catch (BindException e) {
            return;
        }
        String seed = new String(Files.readAllBytes(Paths.get("stubs/data/seed.json")), StandardCharsets.UTF_8);
        db = new JSONObject(seed);
        Matcher m = Pattern.compile("/files/[A-Za-z0-9._-]+").matcher(seed);
        while (m.find()) seedFiles.add(m.group());
        HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
        KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream("stubs/stub.p12")) { ks.load(in, "changeit".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
        }
        // started from a daemon thread so the servers' dispatcher threads are daemons too
        Thread t = new Thread(() -> { http.start(); https.start(); });
        t.setDaemon(true);
        t.start();
        t.join();
        started = true;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP plumbing
    private static void handle(HttpExchange ex) {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, Object> p = new HashMap<>();
            parseQuery(ex.getRequestURI().getRawQuery(), p);
            byte[] raw = readAll(ex.getRequestBody());
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("multipart/form-data")) parseMultipart(raw, ct, p);
            else if (raw.length > 0) parseQuery(new String(raw, StandardCharsets.UTF_8), p);
            String verb = p.containsKey("_method") ? str(p, "_method").toUpperCase() : ex.getRequestMethod();
            if (path.startsWith("/api/v1/")) {
                Object out;
                synchronized (StubServer.class) { out = api(ex, verb, path.substring(8).split("/"), p); }
                body = out.toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/files/") && (files.containsKey(path) || seedFiles.contains(path))
                    || path.matches("/vi/[A-Za-z0-9_-]+/default\\.jpg")) { // a video's thumbnail (i1.ytimg.com)
                body = files.containsKey(path) ? files.get(path) : placeholder(path);
                type = mime(path);
            } else if (path.startsWith("/page/") || path.equals("/pdfViewer") || path.matches("/group\\d+")) {
                String title = path.substring(path.lastIndexOf('/') + 1);
                body = ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>"
                        + ex.getRequestURI().toString().replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else throw new Fail(404, "not found");
        } catch (Fail f) {
            status = f.status;
            body = error(f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = error(String.valueOf(e));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
        } catch (Exception ignored) {
        } finally {
            ex.close();
        }
    }

    private static byte[] error(String msg) {
        return ("{\"message\":" + JSONObject.quote(msg) + "}").getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    private static void parseQuery(String q, Map<String, Object> p) throws Exception {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i < 0) p.put(URLDecoder.decode(kv, "UTF-8"), "");
            else p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    /** Text parts become Strings; file parts become Object[]{filename, bytes}. */
    private static void parseMultipart(byte[] raw, String ct, Map<String, Object> p) {
        String boundary = ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String s = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : s.split("--" + Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h);
            String data = part.substring(h + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            Matcher name = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (fn.find()) p.put(name.group(1), new Object[]{fn.group(1), bytes});
            else p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    private static String mime(String path) {
        String e = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        switch (e) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "pdf": return "application/pdf";
            default: return "application/octet-stream";
        }
    }

    /** A seed file: a solid-colour 120x90 PNG for images, a line of text for documents. */
    private static byte[] placeholder(String path) throws Exception {
        if (!path.matches(".*\\.(png|jpe?g|gif)$")) return ("placeholder " + path).getBytes(StandardCharsets.UTF_8);
        int w = 120, h = 90, c = path.hashCode();
        byte[] rows = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            rows[i++] = 0;
            for (int x = 0; x < w; x++) { rows[i++] = (byte) (c >> 16); rows[i++] = (byte) (c >> 8); rows[i++] = (byte) c; }
        }
        Deflater d = new Deflater();
        d.setInput(rows);
        d.finish();
        byte[] buf = new byte[rows.length + 64];
        byte[] idat = Arrays.copyOf(buf, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        long v = crc.getValue();
        out.write(new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v});
    }

    // ---------------------------------------------------------------- data helpers
    private static String str(Map<String, Object> p, String k) {
        Object v = p.get(k);
        return v instanceof String ? (String) v : "";
    }

    private static int num(Map<String, Object> p, String k) {
        try { return Integer.parseInt(str(p, k).trim()); } catch (NumberFormatException e) { return 0; }
    }

    private static String need(Map<String, Object> p, String k) {
        if (str(p, k).isEmpty()) throw new Fail(400, "missing " + k);
        return str(p, k);
    }

    private static List<JSONObject> all(String coll) {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = db.optJSONArray(coll);
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    private static List<JSONObject> where(String coll, String key, Object val) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : all(coll)) if (o.optString(key).equals(String.valueOf(val))) l.add(o);
        return l;
    }

    private static JSONObject find(String coll, Object id) throws Exception {
        List<JSONObject> l = where(coll, "id", id);
        if (l.isEmpty()) throw new Fail(401, "no such " + coll);
        return l.get(0);
    }

    private static JSONObject insert(String coll, JSONObject o) throws Exception {
        int max = 0;
        for (JSONObject x : all(coll)) max = Math.max(max, x.optInt("id"));
        o.put("id", max + 1);
        db.getJSONArray(coll).put(o);
        return o;
    }

    private static void remove(String coll, JSONObject o) throws Exception {
        JSONArray a = db.getJSONArray(coll), b = new JSONArray();
        for (int i = 0; i < a.length(); i++) if (a.opt(i) != o) b.put(a.opt(i));
        db.put(coll, b);
    }

    private static JSONObject copy(JSONObject o, String... drop) throws Exception {
        JSONObject c = new JSONObject(o.toString());
        for (String k : drop) c.remove(k);
        return c;
    }

    private static JSONArray arr(Collection<?> c) {
        JSONArray a = new JSONArray();
        for (Object o : c) a.put(o);
        return a;
    }

    private static Set<Integer> ids(JSONArray a) {
        Set<Integer> s = new LinkedHashSet<>();
        for (int i = 0; a != null && i < a.length(); i++) s.add(a.optInt(i));
        return s;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JSONObject user(HttpExchange ex, boolean required) throws Exception {
        String c = ex.getRequestHeaders().getFirst("Cookie");
        Matcher m = Pattern.compile("(?:^|;\\s*)session=([^;]+)").matcher(c == null ? "" : c);
        Integer id = m.find() ? sessions.get(m.group(1)) : null;
        if (id == null && required) throw new Fail(401, "not signed in");
        return id == null ? null : find("users", id);
    }

    private static void startSession(HttpExchange ex, JSONObject u) throws Exception {
        byte[] b = new byte[16];
        new SecureRandom().nextBytes(b);
        StringBuilder sid = new StringBuilder();
        for (byte x : b) sid.append(String.format("%02x", x));
        sessions.put(sid.toString(), u.getInt("id"));
        ex.getResponseHeaders().add("Set-Cookie", "session=" + sid + "; Path=/");
    }

    private static String store(Object[] file) throws Exception {
        String path = "/files/up" + (files.size() + 1) + "_" + ((String) file[0]).replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(path, (byte[]) file[1]);
        return path;
    }

    private static final String[] USER_FIELDS = {"name", "name_en", "country", "institution", "institution_en", "position",
            "position_en", "greeting", "greeting_en", "introduction", "introduction_en", "phone"};

    private static JSONObject userOut(JSONObject u) throws Exception {
        return copy(u, "password", "fb_id", "device_key", "bookmarks", "registered");
    }

    private static JSONObject userBrief(int id) throws Exception {
        List<JSONObject> l = where("users", "id", id);
        JSONObject u = l.isEmpty() ? new JSONObject().put("id", id).put("name", "") : l.get(0);
        JSONObject o = new JSONObject();
        for (String k : new String[]{"id", "name", "admin_level", "photo_1", "photo_1_thumb"}) o.put(k, u.opt(k));
        return o;
    }

    /** The app's events plus the ones the user registered. */
    private static List<JSONObject> eventsOf(JSONObject u) throws Exception {
        Set<Integer> reg = ids(u.optJSONArray("registered"));
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject e : all("events")) if (e.optInt("app_id") == u.optInt("app_id") || reg.contains(e.getInt("id"))) l.add(e);
        return l;
    }

    /** The events with num_user: how many users have each among their events. */
    private static JSONArray eventsOut(List<JSONObject> events) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject e : events) {
            int n = 0;
            for (JSONObject u : all("users")) if (eventsOf(u).contains(e)) n++;
            a.put(copy(e).put("num_user", n));
        }
        return a;
    }

    private static boolean bookmarked(JSONObject u, int scheduleId) throws Exception {
        return u != null && ids(u.optJSONArray("bookmarks")).contains(scheduleId);
    }

    private static JSONObject scheduleOut(JSONObject s, JSONObject u, boolean withBookmark) throws Exception {
        JSONObject o = copy(s, "speaker_ids");
        JSONArray sp = new JSONArray();
        for (int id : ids(s.optJSONArray("speaker_ids"))) sp.put(copy(find("speakers", id), "links"));
        o.put("speakers", sp);
        if (withBookmark) o.put("bookmark", bookmarked(u, s.getInt("id")));
        return o;
    }

    private static JSONArray commentsOf(String type, int id) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject c : where("comments", "component_id", id))
            if (c.optString("component_type").equals(type)) a.put(commentOut(c));
        return a;
    }

    private static JSONObject commentOut(JSONObject c) throws Exception {
        JSONObject o = copy(c).put("user", userBrief(c.optInt("user_id")));
        return o.put("comments", c.optString("component_type").equals("comment") ? new JSONArray() : commentsOf("comment", c.getInt("id")));
    }

    private static JSONObject documentOut(JSONObject d) throws Exception {
        return copy(d).put("user", userBrief(d.optInt("user_id"))).put("comments", commentsOf("document", d.getInt("id")));
    }

    /** "schedule" → "ScheduleModel", as the app compares component types of documents. */
    private static String componentType(String t) {
        return t.isEmpty() ? "" : Character.toUpperCase(t.charAt(0)) + t.substring(1) + "Model";
    }

    private static void deleteComment(JSONObject c) throws Exception {
        for (JSONObject r : where("comments", "component_id", c.getInt("id")))
            if (r.optString("component_type").equals("comment")) remove("comments", r);
        remove("comments", c);
    }

    private static boolean isAdmin(JSONObject u) {
        return u.optInt("admin_level", 99) <= 20;
    }

    // ---------------------------------------------------------------- API
    private static Object api(HttpExchange ex, String verb, String[] s, Map<String, Object> p) throws Exception {
        String r = verb + " " + s[0] + (s.length > 1 ? (s[1].matches("\\d+") ? "/#" : "/" + s[1]) : "") + (s.length > 2 ? "/" + s[2] : "");
        int id = s.length > 1 && s[1].matches("\\d+") ? Integer.parseInt(s[1]) : 0;
        JSONObject me = user(ex, false);
        switch (r) {
            case "GET app/#":
                return find("apps", id);
            case "POST user": {
                String email = need(p, "email");
                need(p, "password");
                if (!where("users", "email", email).isEmpty()) throw new Fail(400, "e-mail exists");
                JSONObject u = new JSONObject().put("app_id", num(p, "app_id")).put("email", email).put("password", str(p, "password"))
                        .put("admin_level", p.containsKey("admin_level") ? num(p, "admin_level") : 50)
                        .put("bookmarks", new JSONArray()).put("registered", new JSONArray());
                for (String k : USER_FIELDS) u.put(k, str(p, k));
                String photo = p.get("photo_1") instanceof Object[] ? store((Object[]) p.get("photo_1")) : "";
                u.put("photo_1", photo).put("photo_1_thumb", photo);
                insert("users", u);
                startSession(ex, u);
                return userOut(u);
            }
            case "POST auth/login": {
                String email = str(p, "email"), fb = str(p, "fb_id");
                JSONObject found = null;
                for (JSONObject u : all("users"))
                    if (!email.isEmpty() ? email.equals(u.optString("email")) && str(p, "password").equals(u.optString("password"))
                            : !fb.isEmpty() && fb.equals(u.optString("fb_id"))) found = u;
                if (found == null) throw new Fail(401, "wrong e-mail or password");
                found.put("device_key", str(p, "device_key"));
                startSession(ex, found);
                return userOut(found);
            }
            case "GET user": {
                JSONObject ev = find("events", find("modules", need(p, "module_id")).optInt("event_id"));
                String kw = str(p, "keyword").toLowerCase();
                JSONArray a = new JSONArray();
                for (JSONObject u : all("users"))
                    if (eventsOf(u).contains(ev) && (u.optString("name").toLowerCase().contains(kw) || u.optString("name_en").toLowerCase().contains(kw)))
                        a.put(userOut(u));
                return a;
            }
            case "GET user/#":
                return userOut(find("users", id));
            case "PUT user/#": {
                JSONObject u = user(ex, true);
                if (u.getInt("id") != id) throw new Fail(401, "not your account");
                for (String k : USER_FIELDS) if (p.get(k) instanceof String) u.put(k, str(p, k));
                if (p.get("photo_1") instanceof Object[]) {
                    String photo = store((Object[]) p.get("photo_1"));
                    u.put("photo_1", photo).put("photo_1_thumb", photo);
                }
                return userOut(u);
            }
            case "GET event":
                return eventsOut(eventsOf(user(ex, true)));
            case "GET event/all":
                return eventsOut(all("events"));
            case "GET event/#/register": {
                JSONObject u = user(ex, true), e = find("events", id);
                if (eventsOf(u).contains(e)) throw new Fail(400, "already registered");
                u.getJSONArray("registered").put(id);
                return e;
            }
            case "GET event/moduleCount": {
                JSONArray a = new JSONArray();
                for (JSONObject e : eventsOf(user(ex, true)))
                    for (JSONObject m : where("modules", "event_id", e.getInt("id"))) {
                        int last = 0;
                        for (String c : new String[]{"documents", "notices", "links"})
                            for (JSONObject o : where(c, "module_id", m.getInt("id"))) last = Math.max(last, o.getInt("id"));
                        a.put(new JSONObject().put("module_id", m.getInt("id")).put("id", String.valueOf(last)));
                    }
                return a;
            }
            case "GET event/#/module":
                find("events", id);
                return arr(where("modules", "event_id", id));
            case "GET event/#/banner":
                find("events", id);
                return arr(where("banners", "event_id", id));
            case "GET event/#/attendance": {
                JSONObject u = user(ex, true);
                find("events", id);
                attendance.add(id + "/" + u.getInt("id"));
                return new JSONObject().put("event_id", id).put("user_id", u.getInt("id")).put("created_at", now());
            }
            case "GET module/#": {
                JSONObject m = find("modules", id), ev = find("events", m.optInt("event_id"));
                JSONArray mine = new JSONArray();
                for (JSONObject sm : where("modules", "event_id", ev.getInt("id")))
                    for (JSONObject sc : where("schedules", "module_id", sm.getInt("id")))
                        if (bookmarked(me, sc.getInt("id"))) mine.put(scheduleOut(sc, me, true));
                JSONObject ent = new JSONObject().put("event", ev).put("schedule", mine)
                        .put("link", !where("links", "module_id", id).isEmpty())
                        .put("map", arr(where("maps", "module_id", id))).put("sponsor", arr(where("sponsors", "module_id", id)));
                return new JSONObject().put("module", copy(m).put("event", ev)).put("entities", ent);
            }
            case "GET schedule": {
                JSONArray a = new JSONArray();
                for (JSONObject sc : where("schedules", "module_id", need(p, "module_id"))) a.put(scheduleOut(sc, me, false));
                return a;
            }
            case "GET schedule/#":
                return scheduleOut(find("schedules", id), me, true);
            case "GET schedule/#/register":
            case "GET schedule/#/unregister": {
                JSONObject u = user(ex, true);
                find("schedules", id);
                Set<Integer> b = ids(u.optJSONArray("bookmarks"));
                boolean add = s[2].equals("register");
                if (b.contains(id) == add) throw new Fail(400, add ? "already registered" : "not registered");
                if (add) b.add(id); else b.remove(id);
                u.put("bookmarks", arr(b));
                return new JSONObject().put("schedule_id", id).put("bookmark", add);
            }
            case "GET speaker": {
                JSONArray a = new JSONArray();
                for (JSONObject sp : where("speakers", "module_id", need(p, "module_id"))) a.put(copy(sp, "links"));
                return a;
            }
            case "GET speaker/#": {
                JSONObject o = copy(find("speakers", id));
                if (!o.has("links")) o.put("links", new JSONArray());
                JSONArray sc = new JSONArray();
                for (JSONObject x : all("schedules"))
                    if (ids(x.optJSONArray("speaker_ids")).contains(id)) sc.put(scheduleOut(x, me, true));
                return o.put("schedules", sc);
            }
            case "GET booth":
                return arr(where("booths", "module_id", need(p, "module_id")));
            case "GET link":
                return arr(where("links", "module_id", need(p, "module_id")));
            case "GET link/#": {
                JSONObject l = find("links", id);
                return l.put("view", l.optInt("view") + 1);
            }
            case "GET notice":
                return arr(where("notices", "module_id", need(p, "module_id")));
            case "GET document": {
                int comp = num(p, "component_id");
                String type = componentType(str(p, "component_type"));
                List<JSONObject> l = where("documents", "module_id", need(p, "module_id"));
                l.sort((a, b) -> a.optString("created_at").equals(b.optString("created_at"))
                        ? b.optInt("id") - a.optInt("id") : b.optString("created_at").compareTo(a.optString("created_at")));
                JSONArray a = new JSONArray();
                for (JSONObject d : l)
                    if (comp <= 0 || d.optInt("component_id") == comp && d.optString("component_type").equals(type)) a.put(documentOut(d));
                return a;
            }
            case "GET document/#": {
                JSONObject d = find("documents", id);
                d.put("view", d.optInt("view") + 1);
                return documentOut(d);
            }
            case "POST document":
            case "PUT document/#": {
                JSONObject u = user(ex, true), d;
                if (id == 0) {
                    d = new JSONObject().put("module_id", Integer.parseInt(need(p, "module_id"))).put("user_id", u.getInt("id"))
                            .put("component_id", num(p, "component_id")).put("component_type", componentType(str(p, "component_type")))
                            .put("contents", str(p, "contents")).put("is_hidden", 0).put("view", 0).put("created_at", now());
                } else {
                    d = find("documents", id);
                    if (d.optInt("user_id") != u.getInt("id") && !isAdmin(u)) throw new Fail(401, "not your document");
                    if (p.containsKey("contents")) d.put("contents", str(p, "contents"));
                    if (p.containsKey("is_hidden")) d.put("is_hidden", num(p, "is_hidden"));
                }
                for (int i = 1; i <= 5; i++) {
                    Object f = p.get("photo_" + i);
                    if (f instanceof Object[]) d.put("photo_" + i, store((Object[]) f));
                    else if (id == 0 || num(p, "photo_" + i + "_stay") != 1) d.put("photo_" + i, "");
                }
                d.put("photo_1_thumb", d.optString("photo_1"));
                if (id == 0) insert("documents", d);
                return documentOut(d);
            }
            case "DELETE document/#": {
                JSONObject u = user(ex, true), d = find("documents", id);
                if (d.optInt("user_id") != u.getInt("id") && !isAdmin(u)) throw new Fail(401, "not your document");
                for (JSONObject c : where("comments", "component_id", id))
                    if (c.optString("component_type").equals("document")) deleteComment(c);
                remove("documents", d);
                return d;
            }
            case "POST comment": {
                JSONObject u = user(ex, true);
                String type = need(p, "component_type");
                if (!type.equals("document") && !type.equals("comment")) throw new Fail(400, "bad component_type");
                find(type + "s", need(p, "component_id"));
                JSONObject c = new JSONObject().put("module_id", num(p, "module_id")).put("user_id", u.getInt("id"))
                        .put("component_type", type).put("component_id", num(p, "component_id"))
                        .put("contents", need(p, "contents")).put("created_at", now());
                return commentOut(insert("comments", c));
            }
            case "DELETE comment/#": {
                JSONObject u = user(ex, true), c = find("comments", id);
                if (c.optInt("user_id") != u.getInt("id")) throw new Fail(401, "not your comment");
                deleteComment(c);
                return c;
            }
            case "GET message": {
                int uid = user(ex, true).getInt("id");
                JSONArray a = new JSONArray();
                for (JSONObject m : all("messages"))
                    if (m.optInt("sender_id") == uid || m.optInt("receiver_id") == uid) a.put(messageOut(m));
                return a;
            }
            case "POST message": {
                JSONObject u = user(ex, true);
                JSONObject to = find("users", need(p, "receiver_id"));
                JSONObject m = new JSONObject().put("event_id", num(p, "event_id")).put("sender_id", u.getInt("id"))
                        .put("receiver_id", to.getInt("id")).put("contents", need(p, "contents")).put("created_at", now());
                return messageOut(insert("messages", m));
            }
            case "GET question/#/getspeaker": {
                JSONObject m = find("modules", id);
                if (!m.optString("type").equals("question")) throw new Fail(401, "not a question module");
                JSONArray a = new JSONArray();
                for (int uid : ids(m.getJSONObject("properties").optJSONArray("speakers"))) a.put(userOut(find("users", uid)));
                return a;
            }
            case "GET basic/#/getbasic": {
                JSONObject m = find("modules", id);
                if (!m.optString("type").equals("basic")) throw new Fail(401, "not a basic module");
                return copy(m.getJSONObject("properties")).put("module_id", id);
            }
            default:
                throw new Fail(404, "no route " + r);
        }
    }

    private static JSONObject messageOut(JSONObject m) throws Exception {
        JSONObject o = copy(m);
        for (String k : new String[]{"sender", "receiver"}) {
            JSONObject b = userBrief(m.optInt(k + "_id"));
            o.put(k, new JSONObject().put("id", b.opt("id")).put("name", b.opt("name")).put("photo_1", b.opt("photo_1")));
        }
        return o;
    }
}
