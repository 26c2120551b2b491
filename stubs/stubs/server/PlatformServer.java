/*
 * Stand-in for the platform's server (a game's server, which is not rebuilt): a small HTTP server on 127.0.0.1
 * that answers the calls the app makes to its placeholder hosts. The hosts file beside this class maps those
 * names to 127.0.0.1 (for the JDK's jdk.net.hosts.file property); requests are routed by path, and by the Host
 * header where two hosts share a path. Answers are computed from the request, from its own small catalog
 * (catalog.tsv, the game files under catalog/<folder>/) and from what was sent before (users, flowers, orders,
 * play stats and cloud saves, kept in memory). Billing never pays here: orders stay unpaid.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PlatformServer {
    /** The base URLs the configuration hands out; all on hosts of the hosts file. */
    static final String API = "http://api.example";

    /** One game of the catalog. */
    public static class Game {
        public String gindex, guid, name, author, updated, cover, files, description;
        public int version, words, popularity, flowers, complete;
        public List<String> tags = new ArrayList<>();
    }

    /** One user, made by token_init from the device code. */
    public static class User {
        public String token, device, lastDay = "";
        public int uid, combo, launches;
    }

    /** One order of flowers; paid only when a test sets it. */
    public static class Order {
        public String orderNo, uid, gindex, goodsId;
        public int quantity;
        public boolean paid;
    }

    public final File dir;
    public final List<Game> catalog = new ArrayList<>();
    /** Users under their token, their uid and their device code. */
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** Orders by number; a test may set one paid, nothing here does. */
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** Counters and saved values, keyed by "kind|user|game|...". */
    public final Map<String, Integer> counts = new ConcurrentHashMap<>();
    public final Map<String, String> saved = new ConcurrentHashMap<>();
    /** The version the version check offers; null offers none (the client's own version is answered). */
    public volatile String offeredVersion = System.getProperty("stubs.server.offerVersion");
    public volatile boolean forceUpdate = Boolean.getBoolean("stubs.server.forceUpdate");
    /** How long each game-file chunk takes to send, in milliseconds (a slow line; 0 sends at once). */
    public volatile int chunkDelay = Integer.getInteger("stubs.server.chunkDelay", 0);

    private final Gson gson = new Gson();
    private final AtomicInteger nextUid = new AtomicInteger(100001);
    private HttpServer http;
    private final Map<String, File> chunks = new ConcurrentHashMap<>();

    public PlatformServer(File dir) throws IOException {
        this.dir = dir;
        for (String line : Files.readAllLines(new File(dir, "catalog.tsv").toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || f.length < 13) continue;
            Game g = new Game();
            g.gindex = f[0];
            g.guid = md5(("guid:" + f[0]).getBytes(StandardCharsets.UTF_8));
            g.version = Integer.parseInt(f[1]);
            g.name = f[2];
            g.author = f[3];
            g.words = Integer.parseInt(f[4]);
            g.popularity = Integer.parseInt(f[5]);
            g.flowers = Integer.parseInt(f[6]);
            g.complete = Integer.parseInt(f[7]);
            g.updated = f[8];
            for (String t : f[9].split(",")) g.tags.add(t);
            g.cover = "http://img.example" + f[10];
            g.files = f[11];
            g.description = f[12];
            catalog.add(g);
        }
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port) with the data beside this class. */
    public static PlatformServer start(int port) throws IOException {
        PlatformServer s = new PlatformServer(new File(System.getProperty("stubs.server.dir", "stubs/stubs/server")));
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::serve);
        s.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "platform-server");
            t.setDaemon(true);
            return t;
        }));
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        PlatformServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        System.out.println("platform server stand-in on 127.0.0.1:" + s.port());
    }

    // ---- routing ----

    void serve(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
            Map<String, String> p = params(ex);
            // What was asked, by path and action: "calls|/api/new.php|game_task_point".
            count("calls|" + path + (p.getOrDefault("action", "").isEmpty() ? "" : "|" + p.get("action")), 1);
            if (path.endsWith("/m/cfg.php")) {
                send(ex, 200, "application/json", json(config(host, p)));
            } else if (path.endsWith("/oweb_log.php")) {
                int n = count(host + "|" + p.get("op") + "|" + p.get("guid"), 1);
                send(ex, 200, "application/json", json(map("ret", p.containsKey("op") ? 1 : 0, "count", n)));
            } else if (path.startsWith("/api/")) {
                send(ex, 200, "application/json", json(action(p)));
            } else if (path.startsWith("/stat/")) {
                send(ex, 200, "application/json", json(stat(path.substring(6), p)));
            } else if (path.startsWith("/cloud/")) {
                send(ex, 200, "application/json", json(cloud(path.substring(7), p)));
            } else if (path.startsWith("/res/")) {
                byte[] b = resource(path.substring(5));
                if (b == null) send(ex, 404, "text/plain", bytes("not found"));
                else send(ex, 200, "application/octet-stream", b);
            } else if (path.startsWith("/goods/v1/")) {
                send(ex, 200, "application/json", json(goods(path.substring(10), p)));
            } else if (path.endsWith("/get_pack_version_info")) {
                send(ex, 200, "application/json", json(versionInfo(p)));
            } else if (path.startsWith("/download/") && path.endsWith(".apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apk(path.substring(10)));
            } else if (host.endsWith(".vendor.example")) {
                int n = count("log|" + host + path, 1);
                send(ex, 200, "application/json", json(map("status", 1, "received", n)));
            } else if (host.startsWith("img.") || host.startsWith("pic.") || host.startsWith("images.")) {
                send(ex, 200, "image/png", image(path));
            } else {
                send(ex, 404, "text/plain", bytes("no such call: " + host + path));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", bytes(String.valueOf(e)));
        }
    }

    /** Query and form body in one map. The app's URLs may hold a second "?" (url + "?" + params), so "?" separates too. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        parse(q == null ? "" : q, "[&?]", p);
        if ("POST".equals(ex.getRequestMethod())) {
            parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), "&", p);
        }
        return p;
    }

    static void parse(String s, String separators, Map<String, String> into) {
        for (String pair : s.split(separators)) {
            int i = pair.indexOf('=');
            if (i > 0) into.put(pair.substring(0, i), decode(pair.substring(i + 1)));
        }
    }

    static String decode(String v) {
        try {
            return URLDecoder.decode(v, "UTF-8");
        } catch (Exception e) {
            return v;
        }
    }

    // ---- configuration (cfg.php) ----

    Map<String, Object> config(String host, Map<String, String> p) {
        Map<String, Object> c = new LinkedHashMap<>();
        String goods = "http://oapi.goods-service.example/goods/v1/";
        c.put("get_code", goods + "pay/get_code");
        c.put("get_token_and_ts", goods + "pay/get_token_and_ts");
        // The pay service's own configuration (device=android) carries only the pay keys.
        if (host.startsWith("api.config-service.") && "android".equals(p.get("device"))) return c;
        c.put("automation_create_order", goods + "order/create");
        c.put("create_order", goods + "order/create");
        c.put("android_weijing_callback", goods + "order/notify");
        c.put("android_huantv_callback", goods + "order/notify");
        c.put("get_goods_report", goods + "order/report");
        c.put("android_weijing_get_total_flower", goods + "public/get_total_flower");
        c.put("api_base", API + "/api/base.php");
        c.put("api_base_new", API + "/api/new.php");
        c.put("url_baseres", API + "/res");
        c.put("runtime_key", API + "/stat");
        c.put("cloud_url", API + "/cloud/");
        c.put("statistics_game", "http://stats.example/api/oweb_log.php");
        String ver = offeredVersion != null ? offeredVersion : p.getOrDefault("android__cur_ver", "");
        c.put("app_infos", map("ver", ver, "url", apkUrl(ver), "url2", apkUrl(ver)));
        return c;
    }

    // ---- the platform's actions (api_base, api_base_new) ----

    Map<String, Object> action(Map<String, String> p) {
        String a = p.getOrDefault("action", "");
        User u = user(p.get("token"));
        Game g = game(p.get("gindex"));
        switch (a) {
            case "token_init": {
                String device = p.getOrDefault("device_code", "");
                if (u == null) u = user(device);
                if (u == null) {
                    u = new User();
                    u.uid = nextUid.getAndIncrement();
                    u.device = device;
                    u.token = md5(("token:" + u.uid + ":" + device + ":" + p.get("device_id")).getBytes(StandardCharsets.UTF_8));
                    users.put(u.token, u);
                    users.put(String.valueOf(u.uid), u);
                    if (!device.isEmpty()) users.put(device, u);
                }
                String today = day(0);
                if (!today.equals(u.lastDay)) u.combo = day(-1).equals(u.lastDay) ? u.combo + 1 : 1;
                u.lastDay = today;
                // The server grants nothing: no stamina and no flowers are added at sign-in.
                return ok(map("token", u.token, "uid", u.uid, "hpAdd", 0, "combo", u.combo, "addflower", 0));
            }
            case "log":
                if (u == null) return fail("unknown token");
                return ok(map("launches", ++u.launches, "device", p.get("device")));
            case "logout":
                if (u == null) return fail("unknown token");
                users.remove(u.token);
                u.token = "";
                return ok(null);
            case "user_info": {
                User v = user(p.get("uid"));
                if (u == null || v != u) return fail("unknown user");
                Map<String, Object> info = map("uid", String.valueOf(u.uid), "uname", "用户" + u.uid, "username", "用户" + u.uid,
                        "rest_flower", String.valueOf(flowers(u, null)), "coin3", 0, "coin4", 0, "fav_list", new ArrayList<>());
                return ok(map(String.valueOf(u.uid), info));
            }
            case "get_tv_game_qr_code":
                // The QR code is offered to a known user and points at that user's code picture.
                return ok(map("is_show", u != null ? "1" : "0", "pic_path", u != null ? "http://pic.example/qr/" + u.uid + ".png" : ""));
            case "get_tv_game_list": {
                // The home page's TV list: the catalog's 热门 games (the TV client holds the pictures of each), the most popular first.
                List<Game> sorted = new ArrayList<>();
                for (Game f : catalog) if (f.tags.contains("热门")) sorted.add(f);
                sorted.sort((x, y) -> popularity(y) - popularity(x));
                List<Map<String, Object>> list = new ArrayList<>();
                for (Game f : sorted) list.add(map("gindex", f.gindex, "gname", f.name, "real_thumb", f.cover));
                return ok(map("count", list.size(), "game", list));
            }
            case "game_info":
                if (g == null) return fail("no such game");
                return ok(map(g.gindex, gameInfo(g)));
            case "get_game_quality": {
                if (g == null) return fail("no such game");
                int size = size(g);
                return ok(map("quality_oph", size > 0 ? "1" : "0", "high_size", String.valueOf(size),
                        "quality_opl", "0", "low_size", "0", "version", String.valueOf(g.version)));
            }
            case "search_min": {
                List<Game> found = search(p.getOrDefault("word", ""), false);
                int limit = Math.max(1, num(p.get("limit"), 10)), page = Math.max(1, num(p.get("page"), 1));
                List<Map<String, Object>> items = new ArrayList<>();
                for (int i = (page - 1) * limit; i < Math.min(found.size(), page * limit); i++) {
                    Game f = found.get(i);
                    items.add(map("imageUrl", f.cover, "gameName", f.name, "authorName", f.author, "winCount", f.flowers,
                            "flag", popularity(f), "description", f.description, "position", f.words));
                }
                return ok(map("total", found.size(), "items", items));
            }
            case "search_author": {
                List<Game> found = search(p.getOrDefault("word", ""), true);
                if (found.isEmpty()) return fail("no such author");
                return ok(map("author", map("name", found.get(0).author)));
            }
            case "game_have_flowers":
                if (u == null) return fail("unknown token");
                return ok(map("fresh_flower_num", flowers(u, p.get("gindex")), "wild_flower_num", 0, "tanhua_flower_num", 0));
            case "game_task_point": {
                if (u == null || g == null) return fail("unknown token or game");
                String task = p.getOrDefault("task_id", "");
                int points = counts.getOrDefault("task|" + u.uid + "|" + g.gindex + "|" + task, 0), max = 100;
                return ok(map("task_info", map("task_name", "任务" + task, "point_max", String.valueOf(max),
                        "point_over", points, "is_over", points >= max ? "1" : "0")));
            }
            case "get_server_time": {
                Calendar c = Calendar.getInstance();
                return ok(map("year", "" + c.get(Calendar.YEAR), "month", "" + (c.get(Calendar.MONTH) + 1),
                        "day", "" + c.get(Calendar.DAY_OF_MONTH), "week", "" + (c.get(Calendar.DAY_OF_WEEK) - 1),
                        "hour", "" + c.get(Calendar.HOUR_OF_DAY), "minute", "" + c.get(Calendar.MINUTE),
                        "second", "" + c.get(Calendar.SECOND), "timestramp", (int) (c.getTimeInMillis() / 1000)));
            }
            case "real_name_system_login":
                // The sign-in service is not rebuilt: it signs in the user of a known token and reads no credentials.
                if (u == null) return fail("unknown token");
                return ok(map("uid", u.uid));
            default:
                return fail("unknown action: " + a);
        }
    }

    Map<String, Object> gameInfo(Game g) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("gindex", num(g.gindex, 0));
        d.put("guid", g.guid);
        d.put("version", g.version);
        d.put("name", g.name);
        d.put("title", g.cover);
        d.put("description", g.description);
        d.put("author_name", g.author);
        d.put("word_num", g.words);
        d.put("size", size(g));
        d.put("complete_flag", g.complete);
        d.put("entergame", popularity(g));
        d.put("share_times", 0);
        d.put("buy_time", paidOrders(g.gindex));
        d.put("fv_times", g.flowers);
        d.put("update_time", (int) (parseDay(g.updated) / 1000));
        d.put("status", "1");
        d.put("thumbs", new ArrayList<>());
        // The engine reads the game's folder name, its save slots and its flower limit from the same call.
        d.put("gamePath", g.guid);
        d.put("saveSlot", 1);
        d.put("flowerLimit", 0);
        return d;
    }

    List<Game> search(String word, boolean authorOnly) {
        String w = word.trim().toLowerCase(Locale.ROOT);
        List<Game> found = new ArrayList<>();
        for (Game g : catalog) {
            String text = authorOnly ? g.author : g.name + " " + g.author + " " + g.description + " " + String.join(" ", g.tags);
            if (!w.isEmpty() && text.toLowerCase(Locale.ROOT).contains(w)) found.add(g);
        }
        return found;
    }

    int popularity(Game g) {
        return g.popularity + counts.getOrDefault("pv|" + g.gindex, 0);
    }

    /** A user's flowers for a game (null: all games): those of the user's paid orders (the server grants none by itself). */
    int flowers(User u, String gindex) {
        int n = 0;
        for (Order o : orders.values()) {
            if (u != null && o.paid && o.uid.equals(String.valueOf(u.uid)) && (gindex == null || gindex.equals(o.gindex))) n += o.quantity;
        }
        return n;
    }

    int paidOrders(String gindex) {
        int n = 0;
        for (Order o : orders.values()) if (o.paid && gindex.equals(o.gindex)) n++;
        return n;
    }

    // ---- play statistics (runtime_key) ----

    Map<String, Object> stat(String call, Map<String, String> p) {
        String uid = p.getOrDefault("uid", "");
        switch (call) {
            case "getkey": {
                // One key a user and date; the upload's check is made with it.
                String key = md5(("key:" + uid + ":" + p.get("date")).getBytes(StandardCharsets.UTF_8)).substring(0, 16);
                saved.put("key|" + uid, key);
                return ok(key);
            }
            case "runtime": {
                if (!saved.containsKey("key|" + uid) || p.getOrDefault("check", "").isEmpty()) return fail("no key or check");
                JsonElement data = JsonParser.parseString(p.getOrDefault("data", "{}"));
                if (!data.isJsonObject() || !data.getAsJsonObject().has("run")) return fail("no run data");
                Map<String, Object> totals = new TreeMap<>();
                for (Map.Entry<String, JsonElement> e : data.getAsJsonObject().getAsJsonObject("run").entrySet()) {
                    totals.put(e.getKey(), count("run|" + uid + "|" + e.getKey(), e.getValue().getAsInt()));
                }
                return ok(totals);
            }
            case "set_match_game_uv": {
                boolean first = saved.putIfAbsent("uv|" + p.get("gindex") + "|" + uid, day(0)) == null;
                return ok(count("uv|" + p.get("gindex"), first ? 1 : 0));
            }
            case "set_game_pv_post":
                return ok(count("pv|" + p.get("gindex"), 1));
            default:
                return fail("unknown call: " + call);
        }
    }

    // ---- cloud saves (cloud_url) ----

    Map<String, Object> cloud(String call, Map<String, String> p) {
        User u = user(p.get("token"));
        if (u == null) return fail("unknown token");
        if (call.startsWith("cloud_flag")) return ok(true);
        if (call.startsWith("cloud_save_ex")) {
            // varsEx is URL-encoded once by the client before the form encoding.
            String vars = decode(p.getOrDefault("varsEx", ""));
            if (!vars.startsWith("varsEx=")) return fail("no varsEx");
            saved.put("cloud|" + u.uid + "|" + p.get("guid") + "|" + p.get("varsType"), vars);
            return ok(map("guid", p.get("guid"), "varsType", p.get("varsType"), "length", vars.length()));
        }
        return fail("unknown call: " + call);
    }

    // ---- game files: Map.bin and chunks (url_baseres) ----

    byte[] resource(String path) throws IOException {
        String[] s = path.split("/");
        if (s.length == 4 && s[0].equals("web") && s[3].equals("Map.bin")) {
            for (Game g : catalog) {
                if (g.guid.equals(s[1]) && String.valueOf(g.version).equals(s[2]) && files(g) != null) return mapBin(files(g));
            }
        } else if (s.length == 3 && s[0].equals("shareres")) {
            File f = chunks.get(s[2]);
            if (f == null) {
                for (Game g : catalog) if (files(g) != null) mapBin(files(g));
                f = chunks.get(s[2]);
            }
            if (f != null && s[2].startsWith(s[1])) {
                try {
                    Thread.sleep(chunkDelay);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return Files.readAllBytes(f.toPath());
            }
        }
        return null;
    }

    /** The game's files by path: its folders under catalog/ ('+' between them, a later one adding files), or null for none. */
    public Map<String, File> files(Game g) {
        Map<String, File> all = new TreeMap<>();
        for (String name : g.files.split("\\+")) {
            File root = new File(dir, "catalog/" + name);
            List<File> in = new ArrayList<>();
            walk(root, in);
            for (File f : in) all.put(root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/'), f);
        }
        return all.isEmpty() ? null : all;
    }

    int size(Game g) {
        long n = 0;
        if (files(g) != null) for (File f : files(g).values()) n += f.length();
        return (int) n;
    }

    /** int count, then per file: string relative path, int size, string md5 (".mp3" appended for mp3 files). */
    byte[] mapBin(Map<String, File> all) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeInt(out, all.size());
        for (Map.Entry<String, File> e : all.entrySet()) {
            String rel = e.getKey();
            File f = e.getValue();
            String md5 = md5(Files.readAllBytes(f.toPath())) + (rel.toLowerCase(Locale.ROOT).endsWith(".mp3") ? ".mp3" : "");
            chunks.put(md5, f);
            writeString(out, rel);
            writeInt(out, (int) f.length());
            writeString(out, md5);
        }
        return out.toByteArray();
    }

    static void walk(File d, List<File> into) {
        File[] list = d.listFiles();
        if (list == null) return;
        java.util.Arrays.sort(list);
        for (File f : list) {
            if (f.isDirectory()) walk(f, into);
            else into.add(f);
        }
    }

    static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    static void writeString(ByteArrayOutputStream out, String s) {
        byte[] b = bytes(s);
        writeInt(out, b.length);
        out.write(b, 0, b.length);
    }

    // ---- flowers and orders (oapi.goods-service.example) ----

    Map<String, Object> goods(String call, Map<String, String> p) {
        User u = user(p.get("uid"));
        if (u == null) u = user(p.get("token"));
        switch (call) {
            case "public/get_total_flower":
                // Flowers come only from paid orders; an unknown user has none.
                return ok(map("flower", flowers(u, p.get("gindex")), "gindex", p.get("gindex")));
            case "pay/get_code":
                return ok(map("code", md5(bytes("code:" + p.get("uid") + ":" + p.get("game_id") + ":" + p.get("time"))).substring(0, 12)));
            case "pay/get_token_and_ts": {
                String ts = String.valueOf(System.currentTimeMillis() / 1000);
                return ok(map("token", md5(bytes("paytoken:" + p.get("channel_id") + ":" + p.get("game_id") + ":" + ts)), "ts", ts));
            }
            case "order/create": {
                if (u == null) return fail("unknown user");
                Order o = new Order();
                o.orderNo = p.get("order_no");
                if (o.orderNo == null || o.orderNo.isEmpty()) o.orderNo = "T" + System.currentTimeMillis() + orders.size();
                o.uid = String.valueOf(u.uid);
                o.gindex = p.get("gindex");
                o.goodsId = p.get("goods_id");
                o.quantity = num(p.get("pay_index"), 0);
                orders.put(o.orderNo, o);
                return ok(orderState(o, u));
            }
            case "order/report": {
                Order o = orders.get(String.valueOf(p.get("order_no")));
                if (o == null) return fail("no such order");
                return ok(orderState(o, user(o.uid)));
            }
            case "order/notify": {
                // A notice changes nothing: only the billing service could pay, and its stand-in never does.
                Order o = orders.get(String.valueOf(p.get("order_no")));
                return o == null ? fail("no such order") : ok(orderState(o, user(o.uid)));
            }
            default:
                return fail("unknown call: " + call);
        }
    }

    Map<String, Object> orderState(Order o, User u) {
        return map("order_no", o.orderNo, "goods_id", o.goodsId, "num", o.quantity, "pay_status", o.paid ? 1 : 0,
                "flower", flowers(u, o.gindex));
    }

    // ---- version check and APK (www.gamevendor.example) ----

    Map<String, Object> versionInfo(Map<String, String> p) {
        String client = p.getOrDefault("client_ver", "");
        String ver = offeredVersion != null ? offeredVersion : client;
        boolean newer = offeredVersion != null && newer(offeredVersion, client);
        Map<String, Object> v = map("client_ver", ver, "force_switch", forceUpdate && newer ? "1" : "0", "down_url", apkUrl(ver),
                "title", "版本 " + ver, "tip", newer ? "有新版本 " + ver : "已是最新版本",
                "update_tips", newer ? List.of("新版本 " + ver) : List.of(), "add_time", day(0),
                "content", newer ? "发现新版本 " + ver + "（当前 " + client + "），是否更新？" : "");
        return ok(map("version_info", v));
    }

    /** Dotted numbers compared part by part, as the client does. */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < x.length; i++) {
            int d = num(x[i], 0) - (i < y.length ? num(y[i], 0) : 0);
            if (d != 0) return d > 0;
        }
        return false;
    }

    static String apkUrl(String ver) {
        return "http://www.gamevendor.example/download/huanbox-" + ver + ".apk";
    }

    /** A zip that names the version it stands for (no installable app). */
    static byte[] apk(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(bytes(name.replaceAll("^huanbox-|\\.apk$", "") + "\n"));
        }
        return out.toByteArray();
    }

    // ---- images: a plain PNG for any picture path ----

    /** Colour from the path; size from a "!WxH" suffix, else 16:9 at the "!n300"/"!n600" width or 320. QR paths get a grid. */
    static byte[] image(String path) throws IOException {
        int w = 320, h = 180;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("!(?:(\\d+)x(\\d+)|n(\\d+))$").matcher(path);
        if (m.find()) {
            w = Integer.parseInt(m.group(1) != null ? m.group(1) : m.group(3));
            h = m.group(2) != null ? Integer.parseInt(m.group(2)) : w * 9 / 16;
        }
        w = Math.max(1, Math.min(w, 1280));
        h = Math.max(1, Math.min(h, 1280));
        boolean qr = path.startsWith("/qr/");
        if (qr) w = h = 210;
        byte[] hash = md5raw(bytes(path));
        int r = 64 + (hash[0] & 0x7f), g = 64 + (hash[1] & 0x7f), b = 64 + (hash[2] & 0x7f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int cell = (y / 30) * 7 + x / 30;
                boolean dark = qr && (hash[cell % 16] >> (cell % 8) & 1) == 1;
                raw.write(qr ? (dark ? 0 : 255) : r);
                raw.write(qr ? (dark ? 0 : 255) : g);
                raw.write(qr ? (dark ? 0 : 255) : b);
            }
        }
        Deflater d = new Deflater(9);
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        for (int v : new int[]{w, h}) ihdr.write(new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v});
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        chunk(png, "IHDR", ihdr.toByteArray());
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int n = data.length;
        png.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        png.write(t);
        png.write(data);
        long c = crc.getValue();
        png.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    // ---- helpers ----

    User user(String key) {
        return key == null || key.isEmpty() ? null : users.get(key);
    }

    public Game game(String gindex) {
        for (Game g : catalog) if (g.gindex.equals(gindex)) return g;
        return null;
    }

    int count(String key, int add) {
        return counts.merge(key, add, Integer::sum);
    }

    static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(c.getTime());
    }

    static long parseDay(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(s).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    static Map<String, Object> ok(Object data) {
        return map("status", 1, "msg", "", "data", data);
    }

    static Map<String, Object> fail(String msg) {
        return map("status", 0, "msg", msg);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    byte[] json(Object o) {
        return bytes(gson.toJson(o));
    }

    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static byte[] md5raw(byte[] b) {
        try {
            return MessageDigest.getInstance("MD5").digest(b);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : md5raw(b)) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Always a fixed Content-Length (the app's downloads size their buffer from it), never chunked or compressed. */
    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("application/json") || type.startsWith("text/") ? "; charset=utf-8" : ""));
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
