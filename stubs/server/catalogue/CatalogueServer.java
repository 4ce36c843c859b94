// A small working replacement of the app's content server (spec: ../shared/SERVER.md), for tests and the
// start command. It serves the catalogue in stubs/data/catalogue.json on 127.0.0.1 only and computes every
// answer from that file and the request; recommend counts live in memory. Plain Java 17 (com.sun.net.httpserver)
// with org.json taken from the android-all jar.
package catalogue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CatalogueServer {
    static final int ALBUM_PAGE = 3;   // albums per page of an album list
    static final int VIDEO_PAGE = 10;  // videos per page of a video list
    static final int PREVIEW = 3;      // videos shown under each album of an album list
    static final int HINTS = 10;       // at most this many search hints
    static final Set<String> PIC_KINDS = Set.of("video", "album", "head", "cat", "topic", "banner");

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final byte[] png;
    private final File videoFile;
    private final JSONObject data;
    private final Map<String, JSONObject> albums = new LinkedHashMap<>();
    private final Map<String, JSONObject> categories = new LinkedHashMap<>();
    private final Map<String, JSONObject> topics = new LinkedHashMap<>();
    private final Map<String, JSONObject> pages = new LinkedHashMap<>();
    private final List<JSONObject> newestFirst = new ArrayList<>();   // every video, newest first
    private final Map<String, JSONObject> videos = new LinkedHashMap<>();
    private final Map<String, Integer> recommends = new ConcurrentHashMap<>();

    private CatalogueServer(int port, File dataDir) throws IOException, JSONException {
        data = new JSONObject(Files.readString(new File(dataDir, "catalogue.json").toPath()));
        png = Files.readAllBytes(new File(dataDir, "pic.png").toPath());
        videoFile = new File(dataDir, "video.mp4");
        index(data.getJSONArray("albums"), albums);
        index(data.getJSONArray("categories"), categories);
        index(data.getJSONArray("topics"), topics);
        index(data.getJSONArray("pages"), pages);
        JSONArray vs = data.getJSONArray("videos");  // listed oldest first
        for (int i = vs.length() - 1; i >= 0; i--) {
            JSONObject v = vs.getJSONObject(i);
            newestFirst.add(v);
            videos.put(v.getString("vid"), v);
            recommends.put(v.getString("vid"), v.optInt("recommend"));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "catalogue-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    private static void index(JSONArray array, Map<String, JSONObject> into) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            into.put(array.getJSONObject(i).getString("id"), array.getJSONObject(i));
        }
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port) serving dataDir (catalogue.json, pic.png, video.mp4). */
    public static CatalogueServer start(int port, File dataDir) {
        try {
            CatalogueServer server = new CatalogueServer(port, dataDir);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad catalogue.json in " + dataDir, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address the app asks first; it ends in "?" (the app appends c=<channel>&v=<versionCode>). */
    public String configUrl() {
        return base + "config?";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Starts on args[0] (default 0 = a free port) with data from args[1] (default stubs/data) and prints the config URL. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dir = new File(args.length > 1 ? args[1] : "stubs/data");
        System.out.println(start(port, dir).configUrl());
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).forEach(q::putIfAbsent);
            }
            if (Boolean.getBoolean("catalogue.log")) {
                System.err.println("catalogue: " + ex.getRequestMethod() + " " + ex.getRequestURI());
            }
            Object answer = route(path, q);
            if (answer instanceof JSONObject || answer instanceof JSONArray) {
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof String) {
                send(ex, 200, "text/html; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/pic/") && isKnownPic(path.substring(5))) {
                send(ex, 200, "image/png", png);
            } else if (path.startsWith("/file/") && path.endsWith(".mp4")
                    && videos.containsKey(path.substring(6, path.length() - 4))) {
                send(ex, 200, "video/mp4", Files.readAllBytes(videoFile.toPath()));
            } else {
                send(ex, 404, "application/json; charset=utf-8", "{\"status\":-1,\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The answer for a path: a JSONObject/JSONArray, an HTML String, or null (not an API path, or unknown). */
    private Object route(String path, Map<String, String> q) throws JSONException {
        String vid = q.getOrDefault("vid", "");
        switch (path) {
            case "/config": return wrap(q, config());
            case "/index": return wrap(q, home());
            case "/albums": return categories.containsKey(q.get("cat")) ? wrap(q, albumList(q.get("cat"), q)) : null;
            case "/videos":
                if (albums.containsKey(q.get("album"))) return wrap(q, albumVideos(q.get("album"), q));
                if (topics.containsKey(q.get("topic"))) return wrap(q, topicVideos(q.get("topic"), q));
                return null;
            case "/hotSearch": return wrap(q, hotVideos(q));
            case "/kwordSearch": return wrap(q, new JSONObject().put("kword", data.getJSONArray("hotwords")));
            case "/remindSearch": return wrap(q, hints(q.getOrDefault("k", "")));
            case "/search": return wrap(q, search(q.getOrDefault("k", ""), q));
            case "/getrecommendlist": return wrap(q, related(vid, q));
            case "/getrecommendnum": return wrap(q, counts(vid));
            case "/recommendvideo":
                if (!videos.containsKey(vid)) return null;
                int n = recommends.merge(vid, 1, Integer::sum);
                return wrap(q, new JSONObject().put("vid", vid).put("recommend_num", n));
            case "/subscribe": return wrap(q, subscriptions(q.getOrDefault("album", "")));
            case "/play":
                return videos.containsKey(vid) ? new JSONArray().put(fileUrl(vid)).put(fileUrl(vid) + "?mirror=1&") : new JSONArray();
            case "/down":
                return wrap(q, videos.containsKey(vid) ? new JSONArray().put(fileUrl(vid)) : new JSONArray());
            case "/share":
                return html(data.getString("name"), newestFirst.size() + " square dance videos in " + albums.size()
                        + " albums: lessons, shows and the hottest teams.");
            case "/page":
                JSONObject page = pages.get(q.get("id"));
                return page == null ? null : html(page.getString("title"), page.getString("text"));
            default: return null;
        }
    }

    /** {"status":1} when the request's hash is that of this data, else {"status":0,"hash":..,"data":..}. */
    private static JSONObject wrap(Map<String, String> q, Object data) throws JSONException {
        String hash = md5(data.toString());
        if (hash.equals(q.get("hash"))) {
            return new JSONObject().put("status", 1);
        }
        return new JSONObject().put("status", 0).put("hash", hash).put("data", data);
    }

    // ---- answers ----

    private JSONObject config() throws JSONException {
        return new JSONObject()
                .put("index", new JSONObject().put("index", base + "index?").put("getrecommendlist", base + "getrecommendlist?")
                        .put("recommendvideo", base + "recommendvideo?").put("getrecommendnum", base + "getrecommendnum?"))
                .put("find", new JSONObject().put("hotSearch", base + "hotSearch?").put("kwordSearch", base + "kwordSearch?")
                        .put("remindSearch", base + "remindSearch?").put("search", base + "search?"))
                .put("my", new JSONObject().put("subscribe", base + "subscribe?"))
                .put("video", new JSONObject().put("play", base + "play?").put("down", base + "down?"))
                .put("share", new JSONObject().put("share", base + "share?"));
    }

    private JSONObject home() throws JSONException {
        JSONArray posters = new JSONArray();
        for (JSONObject c : categories.values()) {
            posters.put(new JSONObject().put("title", c.getString("title")).put("api_url", base + "albums?cat=" + c.getString("id") + "&")
                    .put("view_type", "album_list").put("pic", pic("cat", c.getString("id"))));
        }
        JSONArray tiles = new JSONArray();
        for (JSONObject t : topics.values()) {
            tiles.put(new JSONObject().put("api_url", topicUrl(t.getString("id"))).put("pic", pic("topic", t.getString("id")))
                    .put("title", t.getString("title")));
        }
        JSONArray banners = new JSONArray();
        JSONArray bs = data.getJSONArray("banners");
        for (int i = 0; i < bs.length(); i++) {
            JSONObject b = bs.getJSONObject(i);
            String type = b.getString("view_type");
            String target = type.equals("api") ? topicUrl(b.getString("topic"))
                    : type.equals("web") ? base + "page?id=" + b.getString("page") + "&" : b.getString("vid");
            banners.put(new JSONObject().put("api_url", target).put("pic", pic("banner", String.valueOf(i + 1)))
                    .put("view_type", type).put("title", b.getString("title")));
        }
        return new JSONObject().put("indexType", posters).put("albumItems", tiles).put("carouselItems", banners);
    }

    private JSONObject albumList(String catId, Map<String, String> q) throws JSONException {
        List<Object> items = new ArrayList<>();
        JSONArray ids = categories.get(catId).getJSONArray("albums");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject a = albums.get(ids.getString(i));
            List<JSONObject> vs = albumVideoList(a.getString("id"));
            JSONArray preview = new JSONArray();
            for (JSONObject v : vs.subList(0, Math.min(PREVIEW, vs.size()))) {
                preview.put(video(v));
            }
            items.add(new JSONObject().put("id", a.getString("id")).put("album_name", a.getString("name"))
                    .put("pic", pic("album", a.getString("id"))).put("total", vs.size())
                    .put("api_url", albumUrl(a.getString("id"))).put("videolist", preview));
        }
        return paged(items, ALBUM_PAGE, q, base + "albums?cat=" + catId + "&");
    }

    private JSONObject albumVideos(String albumId, Map<String, String> q) throws JSONException {
        JSONObject a = albums.get(albumId);
        List<JSONObject> vs = albumVideoList(albumId);
        JSONObject page = videoPage(vs, q, albumUrl(albumId));
        return page.put("album", new JSONObject().put("id", albumId).put("album_name", a.getString("name"))
                .put("author_name", a.getString("author")).put("author_head", pic("head", albumId))
                .put("total", vs.size()).put("api_url", albumUrl(albumId)));
    }

    private JSONObject topicVideos(String topicId, Map<String, String> q) throws JSONException {
        String type = topics.get(topicId).getString("type");
        List<JSONObject> vs = new ArrayList<>();
        for (JSONObject v : newestFirst) {
            if (v.getString("type").equals(type)) vs.add(v);
        }
        return videoPage(vs, q, topicUrl(topicId));
    }

    /** Every video, most recommended first (current counts; ties newest first). */
    private JSONObject hotVideos(Map<String, String> q) throws JSONException {
        List<JSONObject> vs = new ArrayList<>(newestFirst);
        vs.sort(Comparator.comparingInt((JSONObject v) -> recommends.get(v.optString("vid"))).reversed());
        return videoPage(vs, q, base + "hotSearch?");
    }

    private JSONObject hints(String k) throws JSONException {
        JSONArray names = new JSONArray();
        for (JSONObject v : newestFirst) {
            if (names.length() < HINTS && !k.isEmpty() && contains(v.getString("name"), k)) names.put(v.getString("name"));
        }
        return new JSONObject().put("items", names);
    }

    /** Videos whose name, author or type contains k (case-insensitive), newest first. */
    private JSONObject search(String k, Map<String, String> q) throws JSONException {
        List<JSONObject> vs = new ArrayList<>();
        for (JSONObject v : newestFirst) {
            if (!k.isEmpty() && (contains(v.getString("name"), k) || contains(author(v), k) || contains(v.getString("type"), k))) {
                vs.add(v);
            }
        }
        return videoPage(vs, q, base + "search?k=" + URLEncoder.encode(k, StandardCharsets.UTF_8) + "&");
    }

    /** Other videos of vid's album (newest first), then other videos of its type; none for an unknown vid. */
    private JSONObject related(String vid, Map<String, String> q) throws JSONException {
        JSONObject self = videos.get(vid);
        List<JSONObject> vs = new ArrayList<>();
        if (self != null) {
            for (JSONObject v : newestFirst) {
                if (v != self && v.getString("album").equals(self.getString("album"))) vs.add(v);
            }
            for (JSONObject v : newestFirst) {
                if (v != self && !vs.contains(v) && v.getString("type").equals(self.getString("type"))) vs.add(v);
            }
        }
        return videoPage(vs, q, base + "getrecommendlist?vid=" + URLEncoder.encode(vid, StandardCharsets.UTF_8) + "&");
    }

    /** vid is a comma list ("a,b,c,"); unknown vids are left out. */
    private JSONObject counts(String vidList) throws JSONException {
        JSONArray items = new JSONArray();
        for (String vid : vidList.split(",")) {
            if (videos.containsKey(vid.trim())) {
                items.put(new JSONObject().put("vid", vid.trim()).put("recommend_num", recommends.get(vid.trim())));
            }
        }
        return new JSONObject().put("items", items);
    }

    /** album = [{"id":..,"total":..}]: per album the videos added since that total (0 for unknown ids), and their sum. */
    private JSONObject subscriptions(String albumJson) throws JSONException {
        JSONArray sent;
        try {
            sent = new JSONArray(albumJson);
        } catch (JSONException e) {
            sent = new JSONArray();
        }
        Map<String, Integer> added = new LinkedHashMap<>();
        for (int i = 0; i < sent.length(); i++) {
            JSONObject s = sent.optJSONObject(i);
            if (s == null || s.optString("id").isEmpty()) continue;
            String id = s.optString("id");
            added.put(id, albums.containsKey(id) ? Math.max(0, albumVideoList(id).size() - s.optInt("total")) : 0);
        }
        int change = added.values().stream().mapToInt(Integer::intValue).sum();
        return new JSONObject().put("items", new JSONObject(added)).put("change", change);
    }

    // ---- pieces ----

    private List<JSONObject> albumVideoList(String albumId) throws JSONException {
        List<JSONObject> vs = new ArrayList<>();
        for (JSONObject v : newestFirst) {
            if (v.getString("album").equals(albumId)) vs.add(v);
        }
        return vs;
    }

    private JSONObject video(JSONObject v) throws JSONException {
        String vid = v.getString("vid");
        return new JSONObject().put("vid", vid).put("video_name", v.getString("name")).put("pic", pic("video", vid))
                .put("author", author(v)).put("type_name", v.getString("type")).put("duration", v.getString("duration"))
                .put("recommend_num", recommends.get(vid));
    }

    private String author(JSONObject v) throws JSONException {
        return albums.get(v.getString("album")).getString("author");
    }

    private JSONObject videoPage(List<JSONObject> vs, Map<String, String> q, String listUrl) throws JSONException {
        List<Object> items = new ArrayList<>();
        for (JSONObject v : vs) {
            items.add(video(v));
        }
        return paged(items, VIDEO_PAGE, q, listUrl);
    }

    /** data {items, pageInfo} for page q.page (1-based) of all; listUrl ends in '?' or '&' and is page 1. */
    private static JSONObject paged(List<Object> all, int size, Map<String, String> q, String listUrl) throws JSONException {
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1").trim()));
        } catch (NumberFormatException ignored) {
        }
        int total = all.size();
        int pageTotal = (total + size - 1) / size;
        int start = (page - 1) * size;
        List<Object> items = start < total ? all.subList(start, Math.min(total, start + size)) : Collections.emptyList();
        JSONObject info = new JSONObject().put("total", total).put("pageTotal", pageTotal).put("start", start)
                .put("end", start + items.size() - 1).put("pageRange", items.size()).put("page", page).put("apiUrl", listUrl)
                .put("prevPage", page > 1 ? pageUrl(listUrl, page - 1) : "nothing")
                .put("nextPage", page < pageTotal ? pageUrl(listUrl, page + 1) : "nothing");
        return new JSONObject().put("items", new JSONArray(items)).put("pageInfo", info);
    }

    private static String pageUrl(String listUrl, int page) {
        return page == 1 ? listUrl : listUrl + "page=" + page + "&";
    }

    private String albumUrl(String albumId) {
        return base + "videos?album=" + albumId + "&";
    }

    private String topicUrl(String topicId) {
        return base + "videos?topic=" + topicId + "&";
    }

    private String fileUrl(String vid) {
        return base + "file/" + vid + ".mp4";
    }

    private String pic(String kind, String id) {
        return base + "pic/" + kind + "-" + id + ".png";
    }

    private boolean isKnownPic(String name) {
        int dash = name.indexOf('-');
        if (dash < 0 || !name.endsWith(".png") || !PIC_KINDS.contains(name.substring(0, dash))) return false;
        String kind = name.substring(0, dash), id = name.substring(dash + 1, name.length() - 4);
        switch (kind) {
            case "video": return videos.containsKey(id);
            case "album": case "head": return albums.containsKey(id);
            case "cat": return categories.containsKey(id);
            case "topic": return topics.containsKey(id);
            default: return id.matches("\\d+") && Integer.parseInt(id) >= 1 && Integer.parseInt(id) <= data.optJSONArray("banners").length();
        }
    }

    private static String html(String title, String text) {
        String t = escape(title);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h1>" + t
                + "</h1><p>" + escape(text) + "</p></body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static boolean contains(String text, String k) {
        return text.toLowerCase(Locale.ROOT).contains(k.toLowerCase(Locale.ROOT));
    }

    /** Tolerant query/form parsing: '&'-separated, URL-decoded, the first occurrence of a name wins. */
    static Map<String, String> parse(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            m.putIfAbsent(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
        } else {
            ex.sendResponseHeaders(code, body.length);
            ex.getResponseBody().write(body);
        }
    }
}
