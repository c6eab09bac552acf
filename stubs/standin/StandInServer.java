// Stand-in for the app's four servers (x/api/YConstants.kt getHost: 1 backend, 2 ring/video content,
// 3 phone area, 4 horoscope and today in history), on the JDK HTTP server, with its data in
// standin/data.json and the media files it makes itself.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.MonthDay;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StandInServer {

    private static StandInServer shared;

    private final HttpServer server;
    private final String base;
    private final JsonObject data;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    /** Rings of every song in every version, by id; columns and search read it. */
    private final Map<String, JsonObject> rings = new LinkedHashMap<>();
    private final Map<String, JsonObject> videos = new HashMap<>();
    /** "month-day" -> that day's events, oldest first. */
    private final Map<String, List<JsonObject>> history = new HashMap<>();
    private final Map<String, byte[]> mediaCache = new ConcurrentHashMap<>();
    private final List<JsonObject> feedbacks = new CopyOnWriteArrayList<>();

    /** Starts once per JVM and points callshow.host.1..4 at it. */
    public static synchronized StandInServer startShared() {
        if (shared == null) {
            try {
                shared = new StandInServer();
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        // each Robolectric sandbox loads its own copy: point the app at the copy this caller talks to
        for (int type = 1; type <= 4; type++) {
            System.setProperty("callshow.host." + type, shared.base);
        }
        return shared;
    }

    public String baseUrl() {
        return base;
    }

    /** The feedback bodies received, oldest first. */
    public List<JsonObject> feedbacks() {
        return Collections.unmodifiableList(feedbacks);
    }

    private StandInServer() throws IOException {
        // Listens only on the loopback address at port 0, so the system picks a free port on each
        // start and base carries it; a backlog of 0 leaves the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        String raw;
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/data.json")) {
            raw = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Each {base} in the raw data text is replaced before parsing, so URLs written in
        // data.json point at this server whatever port it got.
        data = JsonParser.parseString(raw.replace("{base}", base)).getAsJsonObject();
        buildRings();
        buildVideos(data.getAsJsonArray("columns"));
        buildHistory();
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    // ---------------------------------------------------------------- data built at start

    private void buildRings() {
        JsonArray songs = data.getAsJsonArray("songs");
        JsonArray versions = data.getAsJsonArray("versions");
        for (int s = 0; s < songs.size(); s++) {
            for (int v = 0; v < versions.size(); v++) {
                String id = ringId(s, v);
                String title = songs.get(s).getAsJsonArray().get(0).getAsString();
                String version = versions.get(v).getAsString();
                if (!version.isEmpty()) title += "（" + version + "）";
                JsonObject r = new JsonObject();
                r.addProperty("id", id);
                r.addProperty("title", title);
                r.addProperty("name", title);
                r.addProperty("singer", songs.get(s).getAsJsonArray().get(1).getAsString());
                r.addProperty("imgurl", base + "media/img/ring_" + id + ".png");
                r.addProperty("audiourl", base + "media/ring/" + id + ".wav");
                r.addProperty("wno", id);
                // A fixed duration of 1 for every ring, matching the one-second tone that media
                // makes for its audio.
                r.addProperty("duration", "1");
                rings.put(id, r);
            }
        }
    }

    private static String ringId(int song, int version) {
        // Song index times 10 plus version index, above 900000: song 3, version 2 gives 900032;
        // ringsOf rebuilds the same ids from a column's indexes.
        return String.valueOf(900000 + song * 10 + version);
    }

    private void buildVideos(JsonArray cols) {
        for (JsonElement e : cols) {
            JsonObject col = e.getAsJsonObject();
            if (col.has("count")) {
                for (JsonObject v : videosOf(col)) videos.put(v.get("id").getAsString(), v);
            }
            if (col.has("cols")) buildVideos(col.getAsJsonArray("cols"));
        }
    }

    /** The videos of a video column: count items named after its tag and the title list. */
    private List<JsonObject> videosOf(JsonObject col) {
        String colId = col.get("id").getAsString();
        int count = col.get("count").getAsInt();
        JsonArray titles = data.getAsJsonArray("videoTitles");
        JsonArray songs = data.getAsJsonArray("songs");
        int offset = Math.floorMod(colId.hashCode(), titles.size());
        // Every generated video has the same byte length, since only the tone's pitch follows the
        // name, so one sample gives the size reported for all.
        String size = String.valueOf(media("video/x.mp4").length);
        List<JsonObject> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String id = colId + String.format(Locale.ROOT, "%03d", i + 1);
            String url = base + "media/video/" + id + ".mp4";
            JsonObject v = new JsonObject();
            v.addProperty("id", id);
            v.addProperty("nm", col.get("tag").getAsString() + "·" + titles.get((offset + i) % titles.size()).getAsString()
                    + (i < titles.size() ? "" : " " + (i / titles.size() + 1)));
            v.addProperty("duration", "1");
            v.addProperty("size", size);
            v.addProperty("width", "540");
            v.addProperty("height", "960");
            v.addProperty("pvurl", base + "media/img/video_" + id + ".png");
            JsonArray labels = new JsonArray();
            labels.add(col.get("name").getAsString());
            v.add("labels", labels);
            JsonObject file = new JsonObject();
            file.addProperty("url", url);
            file.addProperty("size", size);
            file.addProperty("width", "540");
            file.addProperty("height", "960");
            JsonArray files = new JsonArray();
            files.add(file);
            v.add("videos", files);
            JsonArray song = songs.get((offset + i * 7) % songs.size()).getAsJsonArray();
            JsonObject so = new JsonObject();
            so.addProperty("name", song.get(0).getAsString());
            so.addProperty("singer", song.get(1).getAsString());
            v.add("song", so);
            v.addProperty("charge", "0");
            v.addProperty("price", "0");
            v.addProperty("tp", "1");
            v.addProperty("seton", "0");
            v.addProperty("url", url);
            list.add(v);
        }
        return list;
    }

    /** Every day of a leap year: the listed events of that day plus perDay generated sample entries. */
    private void buildHistory() {
        JsonObject h = data.getAsJsonObject("history");
        JsonArray places = h.getAsJsonArray("places");
        JsonArray things = h.getAsJsonArray("things");
        int perDay = h.get("perDay").getAsInt();
        // Walking a leap year gives February 29 entries too; seeding each day's Random with
        // month*100+day (March 5 gives 305) makes the sample entries the same on every start.
        for (LocalDate d = LocalDate.of(2024, 1, 1); d.getYear() == 2024; d = d.plusDays(1)) {
            int m = d.getMonthValue(), day = d.getDayOfMonth();
            Random rnd = new Random(m * 100L + day);
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : h.getAsJsonArray("events")) {
                JsonArray ev = e.getAsJsonArray();
                if (ev.get(0).getAsInt() == m && ev.get(1).getAsInt() == day) {
                    list.add(historyItem(ev.get(2).getAsInt(), m, day, ev.get(3).getAsString(), ""));
                }
            }
            for (int i = 0; i < perDay; i++) {
                int year = 1900 + rnd.nextInt(124);
                String title = places.get(rnd.nextInt(places.size())).getAsString()
                        + things.get(rnd.nextInt(things.size())).getAsString();
                list.add(historyItem(year, m, day, title, "（示例条目）"));
            }
            list.sort((a, b) -> Integer.compare(a.get("year").getAsInt(), b.get("year").getAsInt()));
            history.put(m + "-" + day, list);
        }
    }

    private static JsonObject historyItem(int year, int m, int d, String title, String note) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("year", String.valueOf(year));
        o.addProperty("month", String.valueOf(m));
        o.addProperty("day", String.valueOf(d));
        o.addProperty("content", year + "年" + m + "月" + d + "日，" + title + "。" + note);
        return o;
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
                q.putAll(params(new String(body, StandardCharsets.UTF_8)));
            }
            if (path.startsWith("media/")) {
                sendMedia(ex, path.substring(6));
                return;
            }
            if (path.startsWith("page/") && path.endsWith(".html")) {
                sendPage(ex, path.substring(5, path.length() - 5));
                return;
            }
            Object answer;
            switch (path) {
                case "ntyyap/agmbrv/feedback/add.json": answer = feedback(body); break;
                case "ntyyap/agmbrv/configInfo/list.json": answer = config(body); break;
                case "ntyyap/agmbrv/protocol/config/getConfig.json": answer = envelope(200, "success", data.get("agreements")); break;
                case "p/q_col_sub": answer = columnSub(q); break;
                case "p/q_colres": answer = ringList(q); break;
                case "p/q_colres_vr": answer = videoList(q); break;
                case "p/q_skw": answer = hotWords(); break;
                case "p/search": answer = search(q); break;
                case "phonearea.php": answer = phoneArea(q); break;
                case "todayhistory/query": answer = todayHistory(q); break;
                case "astro/fortune": answer = fortune(q); break;
                default:
                    send(ex, 404, "text/plain; charset=utf-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
                    return;
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static int intParam(Map<String, String> q, String key, int dflt) {
        try {
            return Integer.parseInt(q.get(key).trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    // ---------------------------------------------------------------- host 1: backend

    private static JsonObject envelope(int code, String message, JsonElement payload) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", payload);
        return o;
    }

    private JsonObject feedback(byte[] body) {
        JsonObject fb = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        if (blank(fb, "content") || blank(fb, "contactInformation")) {
            return envelope(400, "反馈内容或联系方式为空", null);
        }
        // Accepted feedback is kept only in this list, for tests to read through feedbacks().
        feedbacks.add(fb);
        return envelope(200, "success", data.get("feedbackReply"));
    }

    private static boolean blank(JsonObject o, String key) {
        return !o.has(key) || o.get(key).isJsonNull() || o.get(key).getAsString().trim().isEmpty();
    }

    /** UpdateBean {status, configValue}: configValue is the configured value as a JSON string. */
    private JsonObject config(byte[] body) {
        JsonObject req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        String key = blank(req, "configKey") ? "" : req.get("configKey").getAsString();
        JsonObject cfg = data.getAsJsonObject("configs").getAsJsonObject(key);
        JsonObject bean = new JsonObject();
        bean.addProperty("status", cfg == null ? 0 : cfg.get("status").getAsInt());
        bean.addProperty("configValue", cfg == null ? null : gson.toJson(cfg.get("value")));
        return envelope(200, "success", bean);
    }

    // ---------------------------------------------------------------- host 2: rings and videos

    private JsonObject findColumn(JsonArray cols, String id) {
        for (JsonElement e : cols) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("id").getAsString().equals(id)) return c;
            if (c.has("cols")) {
                JsonObject found = findColumn(c.getAsJsonArray("cols"), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A column as the app reads it: id, name, type, simg, targetid and its sub-columns. */
    private static JsonObject columnView(JsonObject c) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "name", "type", "simg", "targetid"}) {
            if (c.has(k)) o.add(k, c.get(k));
        }
        if (c.has("cols")) {
            JsonArray sub = new JsonArray();
            for (JsonElement e : c.getAsJsonArray("cols")) sub.add(columnView(e.getAsJsonObject()));
            o.add("cols", sub);
        }
        return o;
    }

    private static JsonObject listAnswer(List<? extends JsonElement> all, Map<String, String> q) {
        int px = Math.max(0, intParam(q, "px", 0));
        int ps = Math.max(1, intParam(q, "ps", 20));
        // px counts pages from 0; the long product avoids overflow. With 45 items, px 2 and ps 20
        // give items 40 to 44 and more 0.
        int from = (int) Math.min(all.size(), (long) px * ps);
        int to = Math.min(all.size(), from + ps);
        JsonArray page = new JsonArray();
        for (JsonElement e : all.subList(from, to)) page.add(e);
        JsonObject o = new JsonObject();
        o.addProperty("retcode", "0000");
        o.addProperty("retdesc", "成功");
        o.addProperty("px", String.valueOf(px));
        o.addProperty("total", all.size());
        o.addProperty("more", to < all.size() ? "1" : "0");
        o.add("data", page);
        return o;
    }

    private static JsonObject notFound(String what) {
        JsonObject o = new JsonObject();
        o.addProperty("retcode", "0001");
        o.addProperty("retdesc", what);
        o.addProperty("total", 0);
        o.addProperty("more", "0");
        return o;
    }

    private JsonObject columnSub(Map<String, String> q) {
        JsonObject c = findColumn(data.getAsJsonArray("columns"), String.valueOf(q.get("id")));
        if (c == null || !c.has("cols")) return notFound("栏目不存在");
        JsonObject view = columnView(c);
        JsonObject page = listAnswer(toList(view.getAsJsonArray("cols")), q);
        view.add("cols", page.remove("data"));
        page.add("data", view);
        return page;
    }

    private static List<JsonElement> toList(JsonArray a) {
        List<JsonElement> list = new ArrayList<>();
        a.forEach(list::add);
        return list;
    }

    private List<JsonObject> ringsOf(JsonObject col) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement s : col.getAsJsonArray("songs")) {
            for (JsonElement v : col.getAsJsonArray("versions")) {
                list.add(rings.get(ringId(s.getAsInt(), v.getAsInt())));
            }
        }
        return list;
    }

    private JsonObject ringList(Map<String, String> q) {
        JsonObject c = findColumn(data.getAsJsonArray("columns"), String.valueOf(q.get("id")));
        if (c == null || !c.has("songs")) return notFound("栏目不存在");
        return listAnswer(ringsOf(c), q);
    }

    private JsonObject videoList(Map<String, String> q) {
        JsonObject c = findColumn(data.getAsJsonArray("columns"), String.valueOf(q.get("id")));
        if (c == null || !c.has("count")) return notFound("栏目不存在");
        return listAnswer(videosOf(c), q);
    }

    private JsonObject hotWords() {
        JsonObject o = new JsonObject();
        o.addProperty("retcode", "0000");
        o.addProperty("retdesc", "成功");
        o.add("data", data.get("hotWords"));
        return o;
    }

    /** Rings whose title or singer holds w; no data at all when none does. */
    private JsonObject search(Map<String, String> q) {
        String w = q.getOrDefault("w", "").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : rings.values()) {
            if (r.get("title").getAsString().toLowerCase(Locale.ROOT).contains(w)
                    || r.get("singer").getAsString().toLowerCase(Locale.ROOT).contains(w)) {
                found.add(r);
            }
        }
        return found.isEmpty() ? notFound("未找到相关铃声") : listAnswer(found, q);
    }

    // ---------------------------------------------------------------- host 3: phone area

    private JsonObject phoneArea(Map<String, String> q) {
        String number = q.getOrDefault("number", "").replaceAll("\\D", "");
        JsonObject best = null;
        for (JsonElement e : data.getAsJsonArray("phoneAreas")) {
            JsonObject a = e.getAsJsonObject();
            String prefix = a.get("prefix").getAsString();
            // The longest matching prefix wins: with prefixes 13 and 138, a number starting 138
            // takes the 138 entry.
            if (number.startsWith(prefix) && (best == null || prefix.length() > best.get("prefix").getAsString().length())) {
                best = a;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", best == null ? 1 : 0);
        if (best == null) {
            o.addProperty("msg", "未查到号码归属地");
        } else {
            JsonObject d = new JsonObject();
            d.add("province", best.get("province"));
            d.add("city", best.get("city"));
            d.add("sp", best.get("sp"));
            o.add("data", d);
        }
        return o;
    }

    // ---------------------------------------------------------------- host 4: history and horoscope

    private JsonObject todayHistory(Map<String, String> q) {
        int m = intParam(q, "month", 0), d = intParam(q, "day", 0);
        JsonObject o = new JsonObject();
        try {
            // MonthDay.of rejects an impossible day such as 2-30 and a missing month or day, read
            // as 0; every valid day has a history list.
            MonthDay.of(m, d);
        } catch (RuntimeException e) {
            o.addProperty("status", 201);
            o.addProperty("msg", "日期有误");
            return o;
        }
        JsonArray result = new JsonArray();
        history.get(m + "-" + d).forEach(result::add);
        o.addProperty("status", 0);
        o.addProperty("msg", "ok");
        o.add("result", result);
        return o;
    }

    /** Fortune of one sign: ratings and texts drawn from the data, fixed per sign and period. */
    private JsonObject fortune(Map<String, String> q) {
        int astroid = intParam(q, "astroid", 0);
        JsonObject f = data.getAsJsonObject("fortune");
        JsonArray signs = f.getAsJsonArray("signs");
        JsonObject o = new JsonObject();
        if (astroid < 1 || astroid > signs.size()) {
            o.addProperty("status", 201);
            o.addProperty("msg", "星座ID有误");
            return o;
        }
        LocalDate today = LocalDate.now();
        JsonObject r = new JsonObject();
        r.addProperty("astroid", String.valueOf(astroid));
        r.addProperty("astroname", signs.get(astroid - 1).getAsString());
        r.add("today", day(f, astroid, today));
        r.add("tomorrow", day(f, astroid, today.plusDays(1)));
        // Seeds stay fixed within a week, month or year, so those readings change only when the
        // period turns.
        r.add("week", period(f, astroid, today.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) + "周", today.getYear() * 100L + today.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)));
        r.add("month", period(f, astroid, today.getMonthValue() + "月", today.getYear() * 1000L + today.getMonthValue()));
        r.add("year", period(f, astroid, today.getYear() + "年", today.getYear()));
        o.addProperty("status", 0);
        o.addProperty("msg", "ok");
        o.add("result", r);
        return o;
    }

    private static String pick(JsonObject f, String key, Random rnd) {
        JsonArray a = f.getAsJsonArray(key);
        return a.get(rnd.nextInt(a.size())).getAsString();
    }

    private static JsonObject day(JsonObject f, int astroid, LocalDate date) {
        // Seeded by sign and epoch day, so one sign gets the same ratings for a date on every call
        // and start.
        Random rnd = new Random(astroid * 1_000_003L + date.toEpochDay());
        JsonObject o = new JsonObject();
        o.addProperty("date", date.toString());
        for (String k : new String[]{"summary", "love", "money", "career", "health"}) {
            o.addProperty(k, 1 + rnd.nextInt(5));
        }
        JsonArray signs = f.getAsJsonArray("signs");
        // Adds 1 to signs.size()-1 to the sign's own index, so the named sign is never itself:
        // with 12 signs, astroid 1 gives indexes 1 to 11.
        o.addProperty("star", signs.get((astroid - 1 + 1 + rnd.nextInt(signs.size() - 1)) % signs.size()).getAsString());
        o.addProperty("color", pick(f, "colors", rnd));
        o.addProperty("number", String.valueOf(1 + rnd.nextInt(9)));
        o.addProperty("presummary", pick(f, "presummary", rnd));
        return o;
    }

    private static JsonObject period(JsonObject f, int astroid, String date, long seed) {
        Random rnd = new Random(astroid * 7_919L + seed * 31);
        JsonObject o = new JsonObject();
        o.addProperty("date", date);
        for (String k : new String[]{"job", "love", "money", "career", "health"}) {
            o.addProperty(k, pick(f, k, rnd));
        }
        return o;
    }

    // ---------------------------------------------------------------- pages and media

    private void sendPage(HttpExchange ex, String name) throws IOException {
        JsonArray p = data.getAsJsonObject("pages").getAsJsonArray(name);
        if (p == null) {
            send(ex, 404, "text/plain; charset=utf-8", ("no such page: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + p.get(0).getAsString()
                + "</title></head><body><h1>" + p.get(0).getAsString() + "</h1><p>" + p.get(1).getAsString() + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** img/*.png any name; ring/ID.wav and video/ID.mp4 for the rings and videos in the data. */
    private void sendMedia(HttpExchange ex, String name) throws IOException {
        // Drops the leading folder and the extension: ring/900032.wav gives 900032.
        String id = name.replaceAll("^\\w+/|\\.\\w+$", "");
        boolean known = name.startsWith("img/") && name.endsWith(".png")
                || name.startsWith("ring/") && name.endsWith(".wav") && rings.containsKey(id)
                || name.startsWith("video/") && name.endsWith(".mp4") && videos.containsKey(id);
        if (!known) {
            send(ex, 404, "text/plain; charset=utf-8", ("no such media: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] bytes = media(name);
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".wav") ? "audio/wav" : "video/mp4";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        // Only one bytes range is served; a suffix such as bytes=-500 gives the last 500 bytes,
        // and any other Range value gets the whole file with 200.
        if (range != null && range.matches("bytes=\\d*-\\d*") && !range.equals("bytes=-")) {
            String[] ab = range.substring(6).split("-", -1);
            long start, end;
            if (ab[0].isEmpty()) {
                start = Math.max(0, bytes.length - Long.parseLong(ab[1]));
                end = bytes.length - 1;
            } else {
                start = Long.parseLong(ab[0]);
                end = ab[1].isEmpty() ? bytes.length - 1 : Math.min(bytes.length - 1, Long.parseLong(ab[1]));
            }
            if (start >= bytes.length || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                send(ex, 416, type, new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
            byte[] part = new byte[(int) (end - start + 1)];
            System.arraycopy(bytes, (int) start, part, 0, part.length);
            send(ex, 206, type, part);
            return;
        }
        send(ex, 200, type, bytes);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        // A length of -1 tells HttpExchange no body follows; empty answers such as the 416 use it.
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private byte[] media(String name) {
        // Made on first request per name and then cached; the name's hash picks the PNG colour and
        // a pitch of 440 plus 55 per step, so hash mod 8 of 3 gives 605 Hz.
        return mediaCache.computeIfAbsent(name, n -> {
            int h = n.hashCode();
            if (n.endsWith(".png")) return png(96, 96, h);
            short[] tone = tone(8000, 440 + Math.floorMod(h, 8) * 55);
            return n.endsWith(".wav") ? wav(tone, 8000) : mp4(tone, 8000);
        });
    }

    /** One second of a sine tone, 16-bit mono. */
    private static short[] tone(int rate, int hz) {
        short[] s = new short[rate];
        for (int i = 0; i < rate; i++) s[i] = (short) (Math.sin(2 * Math.PI * hz * i / rate) * 8000);
        return s;
    }

    private static byte[] wav(short[] pcm, int rate) {
        ByteBuffer b = ByteBuffer.allocate(44 + pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + pcm.length * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(pcm.length * 2);
        for (short s : pcm) b.putShort(s);
        return b.array();
    }

    /** A solid-colour RGB PNG whose colour follows the seed, shaded from top to bottom. */
    private static byte[] png(int w, int h, int seed) {
        int r = 80 + Math.floorMod(seed, 150), g = 80 + Math.floorMod(seed >> 8, 150), bl = 80 + Math.floorMod(seed >> 16, 150);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            // Brightness falls from 100 percent at the top: with h 96, row 95 gets 61 percent.
            // Each row starts with a 0 filter byte.
            int f = 100 - y * 40 / h;
            for (int x = 0; x < w; x++) {
                raw.write(r * f / 100);
                raw.write(g * f / 100);
                raw.write(bl * f / 100);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            raw.writeTo(d);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ihdr.array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.writeBytes(ByteBuffer.allocate(4).putInt(body.length).array());
        out.writeBytes(t);
        out.writeBytes(body);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // An MP4 (ISO base media) file with one sound track of 16-bit little-endian PCM ('sowt').
    private static byte[] mp4(short[] pcm, int rate) {
        byte[] ftyp = box("ftyp", cat("isom".getBytes(StandardCharsets.US_ASCII), i32(512), "isomiso2mp41".getBytes(StandardCharsets.US_ASCII)));
        byte[] moov = moov(pcm.length, rate, 0);
        // The first pass only measures moov; the second writes into stco the offset of the first
        // sample, after ftyp, moov and the 8-byte mdat header, and keeps the same size.
        moov = moov(pcm.length, rate, ftyp.length + moov.length + 8);
        ByteBuffer samples = ByteBuffer.allocate(pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (short s : pcm) samples.putShort(s);
        return cat(ftyp, moov, box("mdat", samples.array()));
    }

    private static byte[] moov(int count, int rate, int dataOffset) {
        int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        ByteBuffer mvhd = ByteBuffer.allocate(100);
        mvhd.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(count * 1000 / rate).putInt(0x10000).putShort((short) 0x100)
                .put(new byte[10]);
        for (int m : matrix) mvhd.putInt(m);
        mvhd.put(new byte[24]).putInt(2);
        ByteBuffer tkhd = ByteBuffer.allocate(84);
        tkhd.putInt(3).putInt(0).putInt(0).putInt(1).putInt(0).putInt(count * 1000 / rate).put(new byte[8])
                .putShort((short) 0).putShort((short) 1).putShort((short) 0x100).putShort((short) 0);
        for (int m : matrix) tkhd.putInt(m);
        tkhd.putInt(0).putInt(0);
        byte[] mdhd = cat(i32(0), i32(0), i32(0), i32(rate), i32(count), new byte[]{0x55, (byte) 0xC4, 0, 0});
        byte[] hdlr = cat(i32(0), i32(0), "soun".getBytes(StandardCharsets.US_ASCII), new byte[12], "SoundHandler\0".getBytes(StandardCharsets.US_ASCII));
        byte[] dinf = box("dinf", box("dref", cat(i32(0), i32(1), box("url ", i32(1)))));
        ByteBuffer entry = ByteBuffer.allocate(28);
        entry.put(new byte[6]).putShort((short) 1).put(new byte[8]).putShort((short) 1).putShort((short) 16).putInt(0).putInt(rate << 16);
        byte[] stbl = box("stbl", cat(
                box("stsd", cat(i32(0), i32(1), box("sowt", entry.array()))),
                box("stts", cat(i32(0), i32(1), i32(count), i32(1))),
                box("stsc", cat(i32(0), i32(1), i32(1), i32(count), i32(1))),
                box("stsz", cat(i32(0), i32(2), i32(count))),
                box("stco", cat(i32(0), i32(1), i32(dataOffset)))));
        byte[] minf = box("minf", cat(box("smhd", i32(0), i32(0)), dinf, stbl));
        byte[] mdia = box("mdia", cat(box("mdhd", mdhd), box("hdlr", hdlr), minf));
        return box("moov", cat(box("mvhd", mvhd.array()), box("trak", cat(box("tkhd", tkhd.array()), mdia))));
    }

    private static byte[] box(String type, byte[]... parts) {
        byte[] body = cat(parts);
        return cat(i32(body.length + 8), type.getBytes(StandardCharsets.US_ASCII), body);
    }

    private static byte[] i32(int v) {
        return ByteBuffer.allocate(4).putInt(v).array();
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.writeBytes(p);
        return out.toByteArray();
    }
}
