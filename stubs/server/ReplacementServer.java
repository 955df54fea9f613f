// Stand-in for the shop's own server (every ServerURL address), which can't be had here.
// A small working server on the JDK's com.sun.net.httpserver, listening on 127.0.0.1 only. It
// answers the app's calls (multipart/form-data POSTs with a "locale" field, the GET of public
// photos and the cart web page) from what it is sent, keeps what it is given in the data folder
// named at its start (orders, uploads, mails, logs, installs, customers) and prints each request.
// Route paths are the paths of ServerURL's constants. Seed files (coupons.json, coins.json,
// deliver.json, magnet.json, albums/) are copied from stubs/server/data (property server.seed)
// into the data folder when missing; app caps and countries are the documents bundled in
// AppConfig and CountryConfig; the frame config is the app's bundled file
// src/main/assets/frame_config.json (property server.frameConfig).
// If the system property printage.server (ServerURL's base) is unset at start, it is set to this
// server's address, so an app started later in the same JVM calls it.
// Billing (CREATE_STRIPE_CUSTOMER, STRIPE_CHECKOUT) answers unpaid unless start() was asked to
// let it pay (a test's own setting; the command line never does).
// Run: java -cp <classes>:<gson.jar> server.ReplacementServer <port> <dataDir>
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velnetia.printage.models.AppConfig;
import com.velnetia.printage.models.CountryConfig;
import com.velnetia.printage.models.ServerURL;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReplacementServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
    static final Map<Integer, String> PRODUCT_NAMES = Map.ofEntries(Map.entry(0, "photo4x6"), Map.entry(35, "photo4x4"),
            Map.entry(36, "photo5x5"), Map.entry(37, "photo5x7"), Map.entry(3, "book3"), Map.entry(6, "book6"),
            Map.entry(50, "canvas"), Map.entry(51, "canvas2"), Map.entry(52, "canvas3"), Map.entry(53, "canvas4"),
            Map.entry(54, "canvas6"), Map.entry(55, "canvas5"));
    static final Map<Integer, String> PRICE_TABLES = Map.of(50, "global_price_info", 51, "global_price_info2", 52, "global_price_info3");

    interface Endpoint { void serve(Req r) throws IOException; }

    /** One request: its path, query and form fields (multipart, urlencoded or query), and the uploaded file. */
    static class Req {
        HttpExchange ex;
        String path;
        Map<String, String> f = new LinkedHashMap<>();
        String fileName;
        byte[] file;

        String get(String k) { String v = f.get(k); return v == null ? "" : v; }

        void send(int code, String type, byte[] body) throws IOException {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, body.length);
            try (OutputStream o = ex.getResponseBody()) { o.write(body); }
            System.out.println("[server]   -> " + code + " " + (type.startsWith("image") ? body.length + " bytes" : shorten(new String(body, StandardCharsets.UTF_8))));
        }
        void json(JsonElement e) throws IOException { send(200, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8)); }
        void fail(int code, String msg) throws IOException { send(code, "text/plain; charset=utf-8", msg.getBytes(StandardCharsets.UTF_8)); }
        void html(String s) throws IOException { send(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
        String base() { String h = ex.getRequestHeaders().getFirst("Host"); return "http://" + (h != null ? h : "127.0.0.1:" + ex.getLocalAddress().getPort()); }
    }

    final HttpServer http;
    final File data;
    final boolean billingPays;
    final JsonObject caps, countries;
    final Map<String, Endpoint> routes = new HashMap<>();
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    final ExecutorService pool = Executors.newCachedThreadPool();
    final Random random = new Random();

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: ReplacementServer <port> <dataDir>");
            System.exit(2);
        }
        ReplacementServer s = start(Integer.parseInt(args[0]), new File(args[1]), false);
        System.out.println("[server] serving " + s.data.getAbsolutePath() + " at http://127.0.0.1:" + s.port());
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port) keeping its data in dataDir. */
    public static ReplacementServer start(int port, File dataDir, boolean billingPays) throws IOException {
        return new ReplacementServer(port, dataDir, billingPays);
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    ReplacementServer(int port, File dataDir, boolean billingPays) throws IOException {
        this.data = dataDir;
        this.billingPays = billingPays;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // An app in the same JVM that has no server address yet is pointed here, before ServerURL loads.
        if (System.getProperty("printage.server") == null) System.setProperty("printage.server", "http://127.0.0.1:" + port());
        seed(new File(System.getProperty("server.seed", "stubs/server/data")), dataDir);
        caps = parse(String.join("", AppConfig.fString)).getAsJsonObject();
        countries = parse(String.join("", CountryConfig.fString)).getAsJsonObject();
        File[] saved = new File(dataDir, "orders").listFiles();
        if (saved != null) {
            Arrays.sort(saved);
            for (File o : saved) orders.put(o.getName().replace(".json", ""), parse(Files.readString(o.toPath())).getAsJsonObject());
        }
        route(ServerURL.GET_APP_CAPS, r -> r.json(caps));
        route(ServerURL.GET_COUNTRY, r -> r.json(countries));
        route(ServerURL.FRAME_CONFIG, this::frameConfig);
        route(ServerURL.GET_SERVER_STATUS, r -> r.json(obj("server_info", text(new File(data, "server_info.txt")).trim())));
        route(ServerURL.GET_MAGNET_ITEM, r -> r.json(load("magnet.json")));
        route(ServerURL.CHECK_POSTCODE, this::checkPostcode);
        route(ServerURL.GET_PUBLIC_ALBUM, this::publicAlbums);
        route(ServerURL.GET_PUBLIC_PHOTO, this::publicPhotos);
        route(ServerURL.UPLOAD_IMAGE_SERVER, this::upload);
        route(ServerURL.SET_ORDER_INFO_SERVER, this::setOrder);
        route(ServerURL.SET_TX_STATUS, this::setTxStatus);
        route(ServerURL.SET_TX_COUNT, this::setTxCount);
        route(ServerURL.SEND_ORDER_MAIL, this::sendOrderMail);
        route(ServerURL.QUERY_ORDER_V2, this::queryOrder);
        route(ServerURL.GET_BADGE, this::badge);
        route(ServerURL.GET_COUPON_STATUS, this::couponStatus);
        route(ServerURL.SET_COUNPON_USED, this::couponUsed);
        route(ServerURL.GET_MEMBER_STATUS, this::memberStatus);
        route(ServerURL.CHECK_DELIVER_FEE_V2, this::deliverFee);
        route(ServerURL.SET_INSTALL_REWARD, this::installReward);
        route(ServerURL.GET_REWARD, this::reward);
        route(ServerURL.CREATE_STRIPE_CUSTOMER, this::createCustomer);
        route(ServerURL.STRIPE_CHECKOUT, this::checkout);
        route(ServerURL.SEND_LOG, r -> appendLog("send_log.txt", r));
        route(ServerURL.SEND_LOG_NEW, r -> appendLog("send_log_new.txt", r));
        route(ServerURL.STRIPE_LOG, r -> appendLog("stripe_log.txt", r));
        route(ServerURL.SHOP_CART, this::cart);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    void route(String url, Endpoint e) { routes.put(URI.create(url).getPath(), e); }

    void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.ex = ex;
            r.path = ex.getRequestURI().getPath();
            readForm(r);
            StringBuilder log = new StringBuilder("[server] " + ex.getRequestMethod() + " " + ex.getRequestURI());
            for (Map.Entry<String, String> e : r.f.entrySet()) log.append(' ').append(e.getKey()).append('=').append(shorten(e.getValue()));
            if (r.file != null) log.append(" file=").append(r.fileName).append('(').append(r.file.length).append(" bytes)");
            System.out.println(log);
            Endpoint e = routes.get(r.path);
            String photos = URI.create(ServerURL.GET_PUBLIC_PHOTO).getPath() + "/";
            if (e == null && r.path.startsWith(photos)) e = this::photoFile;
            if (e == null) r.fail(404, "No such address: " + r.path);
            else synchronized (this) { e.serve(r); }
        } catch (Exception e) {
            e.printStackTrace();
            try { byte[] b = ("Server error: " + e).getBytes(StandardCharsets.UTF_8); ex.sendResponseHeaders(500, b.length); ex.getResponseBody().write(b); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    // ---- request parsing ----

    static void readForm(Req r) throws IOException {
        addUrlEncoded(r.f, r.ex.getRequestURI().getRawQuery());
        byte[] body;
        try (InputStream in = r.ex.getRequestBody()) { body = in.readAllBytes(); }
        String type = r.ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.length == 0) return;
        int b = type.indexOf("boundary=");
        if (type.startsWith("multipart/form-data") && b >= 0) {
            byte[] delim = ("\r\n--" + type.substring(b + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
            while (pos >= 0) {
                int start = pos + delim.length - 2;
                if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
                start += 2;
                int next = indexOf(body, delim, start);
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (next < 0 || headEnd < 0 || headEnd > next) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
                String name = headerParam(head, "name"), fileName = headerParam(head, "filename");
                if (fileName != null) { r.fileName = fileName; r.file = content; }
                else if (name != null) r.f.merge(name, new String(content, StandardCharsets.UTF_8), (x, y) -> x + "," + y);
                pos = next + 2;
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            addUrlEncoded(r.f, new String(body, StandardCharsets.UTF_8));
        }
    }

    static String headerParam(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    // The cart page is posted unencoded by the app (Util.genPostBody) and encoded by browsers.
    static void addUrlEncoded(Map<String, String> f, String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try { k = URLDecoder.decode(k, StandardCharsets.UTF_8); v = URLDecoder.decode(v, StandardCharsets.UTF_8); } catch (IllegalArgumentException ignored) { }
            f.merge(k, v, (x, y) -> x + "," + y);
        }
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- storage ----

    static void seed(File from, File to) throws IOException {
        to.mkdirs();
        File[] list = from.listFiles();
        if (list == null) return;
        for (File s : list) {
            File d = new File(to, s.getName());
            if (s.isDirectory()) seed(s, d);
            else if (!d.exists()) Files.copy(s.toPath(), d.toPath());
        }
    }

    static JsonElement parse(String s) { return JsonParser.parseString(s.startsWith("\uFEFF") ? s.substring(1) : s); }

    static String text(File f) throws IOException { return f.isFile() ? Files.readString(f.toPath()) : ""; }

    JsonElement load(String name) throws IOException {
        String s = text(new File(data, name));
        return s.isBlank() ? (name.equals("installs.json") ? new JsonArray() : new JsonObject()) : parse(s);
    }

    void save(String name, JsonElement e) throws IOException {
        File f = new File(data, name);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), GSON.toJson(e));
    }

    void saveOrder(JsonObject o) throws IOException {
        orders.put(str(o, "order_id"), o);
        save("orders/" + str(o, "order_id") + ".json", o);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else o.addProperty((String) kv[i], String.valueOf(v));
        }
        return o;
    }

    static JsonArray arr(JsonElement e) { JsonArray a = new JsonArray(); a.add(e); return a; }

    static String str(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : ""; }

    static boolean flag(JsonObject o, String k) { return o.has(k) && o.get(k).getAsBoolean(); }

    static float num(String s) { try { return Float.parseFloat(s.trim()); } catch (NumberFormatException e) { return 0; } }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()); }

    static String shorten(String s) { s = s.replace("\n", " "); return s.length() > 120 ? s.substring(0, 120) + "..." : s; }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    // ---- config ----

    void frameConfig(Req r) throws IOException {
        File f = new File(System.getProperty("server.frameConfig", "src/main/assets/frame_config.json"));
        if (!f.isFile()) r.fail(404, "No frame config at " + f.getAbsolutePath());
        else r.send(200, "application/json; charset=utf-8", Files.readAllBytes(f.toPath()));
    }

    // Each format uses 9 for a digit and A for a letter; other characters are separators. A
    // country with no formats listed takes any code, as the app's own form does.
    void checkPostcode(Req r) throws IOException {
        String raw = r.get("post_code").trim().toUpperCase(Locale.US), clean = raw.replaceAll("[^A-Z0-9]", "");
        boolean listed = false;
        for (JsonElement e : caps.getAsJsonArray("global_postcode_info")) {
            if (!str(e.getAsJsonObject(), "code").equalsIgnoreCase(r.get("country_code").trim())) continue;
            listed = true;
            for (JsonElement fe : e.getAsJsonObject().getAsJsonArray("format")) {
                String format = fe.getAsString();
                StringBuilder out = new StringBuilder();
                int i = 0;
                boolean ok = true;
                for (char c : format.toCharArray()) {
                    if (c != '9' && c != 'A') { out.append(c); continue; }
                    if (i >= clean.length() || (c == '9' ? !Character.isDigit(clean.charAt(i)) : !Character.isLetter(clean.charAt(i)))) { ok = false; break; }
                    out.append(clean.charAt(i++));
                }
                if (ok && i == clean.length()) { r.json(obj("result", out.toString(), "flag", 0)); return; }
            }
        }
        r.json(obj("result", raw, "flag", listed ? 1 : 0));
    }

    // ---- public albums ----

    File albumDir(String album) {
        File root = new File(data, "albums"), d = new File(root, album);
        return album.isEmpty() || album.contains("/") || album.contains("\\") || album.startsWith(".") || !d.isDirectory() ? null : d;
    }

    static List<File> photos(File dir) {
        List<File> l = new ArrayList<>();
        File[] fs = dir.listFiles();
        if (fs != null) for (File f : fs) if (f.getName().toLowerCase(Locale.US).matches(".*\\.(jpe?g|png)")) l.add(f);
        l.sort(null);
        return l;
    }

    String photoUrl(Req r, String kind, String album, File f) {
        return r.base() + URI.create(ServerURL.GET_PUBLIC_PHOTO).getPath() + "/" + kind + "/" + enc(album) + "/" + enc(f.getName());
    }

    static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20"); }

    void publicAlbums(Req r) throws IOException {
        JsonArray list = new JsonArray();
        File[] dirs = new File(data, "albums").listFiles(File::isDirectory);
        if (dirs != null) {
            Arrays.sort(dirs);
            for (File d : dirs) {
                List<File> ps = photos(d);
                JsonObject a = obj("albumId", d.getName(), "title", d.getName().replace('_', ' '));
                if (!ps.isEmpty()) { a.addProperty("count", ps.size()); a.addProperty("url", photoUrl(r, "thumb", d.getName(), ps.get(0))); }
                list.add(a);
            }
        }
        r.json(obj("albumList", list));
    }

    void publicPhotos(Req r) throws IOException {
        File dir = albumDir(r.get("albumId"));
        if (dir == null) { r.fail(404, "No such album: " + r.get("albumId")); return; }
        List<File> ps = photos(dir);
        int start = Math.max(0, (int) num(r.get("pageSt"))), count = r.get("pageNum").isEmpty() ? 100 : Math.max(1, (int) num(r.get("pageNum")));
        int end = Math.min(ps.size(), start + count);
        JsonArray items = new JsonArray();
        for (File p : ps.subList(Math.min(start, end), end)) {
            BufferedImage img = ImageIO.read(p);
            String title = p.getName().replaceAll("\\.[^.]*$", "");
            items.add(obj("baseUrl", photoUrl(r, "photo", dir.getName(), p), "thumbUrl", photoUrl(r, "thumb", dir.getName(), p),
                    "width", img == null ? 0 : img.getWidth(), "height", img == null ? 0 : img.getHeight(), "title", title));
        }
        JsonObject out = obj("mediaItems", items);
        if (end < ps.size()) out.addProperty("nextPageToken", String.valueOf(end));
        r.json(out);
    }

    // <GET_PUBLIC_PHOTO>/photo/<album>/<file> is the photo, .../thumb/... a copy at most 200 px wide or high.
    void photoFile(Req r) throws IOException {
        String[] p = r.path.substring(URI.create(ServerURL.GET_PUBLIC_PHOTO).getPath().length() + 1).split("/");
        File dir = p.length == 3 ? albumDir(p[1]) : null;
        File f = dir == null ? null : new File(dir, p[2]);
        if (f == null || p[2].startsWith(".") || !f.isFile() || !(p[0].equals("photo") || p[0].equals("thumb"))) { r.fail(404, "No such photo: " + r.path); return; }
        String type = f.getName().toLowerCase(Locale.US).endsWith(".png") ? "image/png" : "image/jpeg";
        if (p[0].equals("photo")) { r.send(200, type, Files.readAllBytes(f.toPath())); return; }
        BufferedImage img = ImageIO.read(f);
        float scale = Math.min(1f, 200f / Math.max(img.getWidth(), img.getHeight()));
        BufferedImage t = new BufferedImage(Math.max(1, Math.round(img.getWidth() * scale)), Math.max(1, Math.round(img.getHeight() * scale)), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = t.createGraphics();
        g.drawImage(img, 0, 0, t.getWidth(), t.getHeight(), null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(t, "jpg", out);
        r.send(200, "image/jpeg", out.toByteArray());
    }

    // ---- orders ----

    /** destDir as the app sends it ("ToPrint\" + path) as a folder under uploads/, or null if it leaves it. */
    File uploadDir(String destDir) {
        File d = new File(data, "uploads");
        for (String seg : destDir.split("[\\\\/]+")) {
            if (seg.isEmpty()) continue;
            if (seg.equals(".") || seg.equals("..")) return null;
            d = new File(d, seg);
        }
        return d;
    }

    void upload(Req r) throws IOException {
        File dir = uploadDir(r.get("destDir"));
        String name = r.fileName == null ? "" : new File(r.fileName.replace('\\', '/')).getName();
        if (r.file == null || dir == null || r.get("destDir").trim().isEmpty() || name.isEmpty() || name.startsWith(".")) {
            r.json(arr(obj("flag", 1, "msg", "A file and its destDir are needed")));
            return;
        }
        if (!r.get("fsize").isEmpty() && num(r.get("fsize")) != r.file.length) {
            r.json(arr(obj("flag", 2, "msg", "Size " + r.file.length + " does not match fsize " + r.get("fsize"))));
            return;
        }
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), r.file);
        r.json(arr(obj("flag", 0)));
    }

    JsonObject member(String umail) throws IOException {
        JsonObject coins = load("coins.json").getAsJsonObject();
        if (coins.has("members")) for (JsonElement e : coins.getAsJsonArray("members"))
            if (str(e.getAsJsonObject(), "umail").equalsIgnoreCase(umail.trim()) && !umail.trim().isEmpty()) return e.getAsJsonObject();
        return null;
    }

    JsonObject login(Req r, String pwdField) throws IOException {
        JsonObject m = member(r.get("umail"));
        return m != null && str(m, "upwd").equals(r.get(pwdField)) ? m : null;
    }

    float coinLeft(JsonObject m) {
        float left = num(str(m, "coins"));
        for (JsonObject o : orders.values()) if (flag(o, "paid") && str(o, "umail").equalsIgnoreCase(str(m, "umail"))) left -= num(str(o, "coin_used"));
        return left;
    }

    void markPaid(JsonObject o, String by) throws IOException {
        o.addProperty("paid", true);
        o.addProperty("paid_by", by);
        o.addProperty("paid_at", now());
        saveOrder(o);
        for (String id : str(o, "merge_order_id").split(",")) {
            JsonObject part = orders.get(id.trim());
            if (part != null && !part.has("merged_into")) { part.addProperty("merged_into", str(o, "order_id")); saveOrder(part); }
        }
    }

    void setOrder(Req r) throws IOException {
        String id = r.get("order_id").trim();
        if (!id.matches("[0-9A-Za-z_-]+") || orders.containsKey(id)) {
            r.json(arr(obj("flag", 1, "msg", id.isEmpty() ? "No order_id" : "Order id not usable or already taken: " + id)));
            return;
        }
        File dir = uploadDir(r.get("image_path").isEmpty() ? "" : "ToPrint\\" + r.get("image_path"));
        for (String name : r.get("image_filename").split(",")) {
            if (name.trim().isEmpty()) continue;
            if (dir == null || !new File(dir, name.trim()).isFile()) {
                r.json(arr(obj("flag", 2, "msg", "File not uploaded: " + r.get("image_path") + "/" + name.trim())));
                return;
            }
        }
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : r.f.entrySet()) o.addProperty(e.getKey(), e.getValue());
        o.addProperty("order_id", id);
        o.addProperty("received", now());
        o.addProperty("paid", false);
        boolean coinPay = r.get("tx_status").equals("8");
        if (coinPay) {
            JsonObject m = member(r.get("umail"));
            float used = num(r.get("coin_used"));
            if (num(r.get("amount")) != 0 || (used > 0 && (m == null || coinLeft(m) < used))) {
                r.json(arr(obj("flag", 3, "msg", "Points do not cover this order")));
                return;
            }
        }
        saveOrder(o);
        if (coinPay) markPaid(o, "coins");
        r.json(arr(obj("flag", 0, "order_id", id)));
    }

    void setTxStatus(Req r) throws IOException {
        JsonObject o = orders.get(r.get("order_id"));
        if (o == null) { r.fail(404, "No such order"); return; }
        o.addProperty("tx_status_set", now());
        saveOrder(o);
        r.json(obj("flag", 0, "paid", flag(o, "paid")));
    }

    void setTxCount(Req r) throws IOException {
        JsonObject o = orders.get(r.get("order_id"));
        if (o == null) { r.json(arr(obj("flag", 1, "msg", "No such order"))); return; }
        o.addProperty("tx_count", o.has("tx_count") ? o.get("tx_count").getAsInt() + 1 : 1);
        saveOrder(o);
        r.json(arr(obj("flag", 0)));
    }

    static int prints(JsonObject o) {
        int n = 0;
        for (String s : str(o, "duplicate_num").split(",")) n += (int) num(s);
        return n;
    }

    static String productName(int id) { return PRODUCT_NAMES.getOrDefault(id, "product" + id); }

    void sendOrderMail(Req r) throws IOException {
        JsonObject o = orders.get(r.get("order_id"));
        if (o == null) { r.fail(404, "No such order"); return; }
        StringBuilder m = new StringBuilder();
        m.append("To: ").append(str(o, "umail")).append("\nSubject: Your order ").append(str(o, "order_id")).append("\nDate: ").append(now()).append("\n\n");
        m.append("Dear ").append(str(o, "uname")).append(' ').append(str(o, "uname_l")).append(",\n\nThank you for your order.\n\n");
        m.append("Order: ").append(str(o, "order_id")).append("\nProduct: ").append(productName((int) num(str(o, "product")))).append(", ").append(prints(o)).append(" prints\n");
        for (String line : str(o, "amount_msg").split(";")) if (!line.isEmpty()) m.append("  ").append(line).append('\n');
        m.append("Total: ").append(str(o, "amount")).append(' ').append(str(o, "currency")).append(flag(o, "paid") ? " (paid)\n" : " (not paid)\n");
        m.append("Ship to: ").append(str(o, "rec_name")).append(' ').append(str(o, "rec_name_l")).append(", ").append(str(o, "rec_address")).append(' ').append(str(o, "rec_address2"))
                .append(", ").append(str(o, "rec_city")).append(", ").append(str(o, "rec_county")).append(' ').append(str(o, "rec_zip")).append(", ").append(str(o, "rec_country")).append('\n');
        File f = new File(data, "mail/" + str(o, "order_id") + ".txt");
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), m.toString());
        o.addProperty("mail_sent", now());
        saveOrder(o);
        r.json(obj("flag", 0));
    }

    /** The summary QUERY_ORDER_V2 gives for an order: itself, or the cart orders a cart merge holds. */
    JsonObject summary(JsonObject o, String country) throws IOException {
        List<JsonObject> parts = new ArrayList<>();
        if (o.has("merge_of")) for (JsonElement e : o.getAsJsonArray("merge_of")) parts.add(orders.get(e.getAsString()));
        else parts.add(o);
        int product = (int) num(str(parts.get(0), "product")), n = 0;
        List<String> dup = new ArrayList<>(), paths = new ArrayList<>(), styles = new ArrayList<>(), ids = new ArrayList<>();
        StringBuilder lines = new StringBuilder();
        for (JsonObject p : parts) {
            n += prints(p);
            dup.add(str(p, "duplicate_num"));
            paths.add(str(p, "image_path"));
            styles.add(str(p, "style_id"));
            ids.add(str(p, "order_id"));
            lines.append(";Order ").append(str(p, "order_id")).append(": ").append(prints(p)).append(" prints");
        }
        float amount = 0;
        String sign = "";
        JsonObject price = null;
        if (PRICE_TABLES.containsKey(product) && caps.has(PRICE_TABLES.get(product))) {
            for (JsonElement e : caps.getAsJsonArray(PRICE_TABLES.get(product))) {
                String code = str(e.getAsJsonObject(), "code");
                if (code.equals(country) || (price == null && code.equals("US"))) price = e.getAsJsonObject();
            }
        }
        if (price != null) {
            amount = num(str(price, "set")) + Math.max(0, n - 3) * num(str(price, "surplus"));
            sign = str(price, "sign");
        }
        String showstr = "*" + productName(product) + " Qty " + n + " " + sign + String.format(Locale.US, "%.2f", amount) + lines;
        return obj("product", product, "duplicate_num", String.join(",", dup), "image_path", String.join(",", paths), "product_arr", String.join(",", styles),
                "merge_amount", amount, "merge_order_id", String.join(",", ids), "showstr", showstr, "product_order", product + ":" + n);
    }

    void queryOrder(Req r) throws IOException {
        JsonObject o = orders.get(r.get("order_id").trim());
        if (o == null) { r.json(obj("fail", "No such order: " + r.get("order_id"))); return; }
        r.json(summary(o, r.get("country_code")));
    }

    boolean openCartOrder(JsonObject o) {
        return !o.has("merge_of") && str(o, "tx_status").equals("13") && !flag(o, "paid") && !o.has("merged_into");
    }

    void badge(Req r) throws IOException {
        JsonObject m = login(r, "upwd");
        if (m == null) { r.json(obj("flag", 1, "num", 0, "msg", "Unknown member or wrong password")); return; }
        int n = 0;
        for (JsonObject o : orders.values()) if (openCartOrder(o) && str(o, "umail").equalsIgnoreCase(str(m, "umail"))) n++;
        r.json(obj("flag", 0, "num", n));
    }

    // ---- coupons, points, delivery ----

    JsonObject coupon(String code) throws IOException {
        JsonElement all = load("coupons.json");
        if (all.isJsonArray()) for (JsonElement e : all.getAsJsonArray())
            if (str(e.getAsJsonObject(), "code").equalsIgnoreCase(code.trim()) && !code.trim().isEmpty()) return e.getAsJsonObject();
        return null;
    }

    int couponUses(JsonObject c) throws IOException {
        JsonObject used = load("coupons_used.json").getAsJsonObject();
        String code = str(c, "code").toUpperCase(Locale.US);
        return used.has(code) ? used.getAsJsonArray(code).size() : 0;
    }

    /** Why the coupon can't be taken, or null. product "0" (the cart page) names no product. */
    String couponProblem(JsonObject c, String product, float amount) throws IOException {
        if (c == null) return "This coupon code does not exist.";
        if (couponUses(c) >= (c.has("uses") ? c.get("uses").getAsInt() : 1)) return "This coupon has already been used.";
        String pid = product.split(":")[0].trim();
        JsonArray ps = c.getAsJsonArray("products");
        if (ps != null && ps.size() > 0 && !pid.equals("0") && !pid.isEmpty() && !ps.contains(new com.google.gson.JsonPrimitive(pid)))
            return "This coupon does not apply to this product.";
        if (amount < num(str(c, "min_amount"))) return "This coupon needs an order of at least " + str(c, "min_amount") + ".";
        return null;
    }

    void couponStatus(Req r) throws IOException {
        JsonObject c = coupon(r.get("cpid"));
        float amount = num(r.get("amount"));
        String problem = couponProblem(c, r.get("product"), amount);
        if (problem != null) { r.json(obj("flag", 1, "coupon_num", 0, "msg", problem)); return; }
        float value = Math.min(num(str(c, "amount")), amount);
        r.json(obj("flag", 0, "coupon_num", value, "msg", "Coupon " + str(c, "code") + ": -" + String.format(Locale.US, "%.2f", value)));
    }

    void couponUsed(Req r) throws IOException {
        JsonObject o = orders.get(r.get("order_id")), c = coupon(r.get("cpid"));
        String problem = o == null ? "No such order" : c == null ? "No such coupon" : couponUses(c) >= (c.has("uses") ? c.get("uses").getAsInt() : 1) ? "Coupon already used" : null;
        if (problem != null) { r.fail(409, problem); return; }
        JsonObject used = load("coupons_used.json").getAsJsonObject();
        String code = str(c, "code").toUpperCase(Locale.US);
        if (!used.has(code)) used.add(code, new JsonArray());
        used.getAsJsonArray(code).add(str(o, "order_id"));
        save("coupons_used.json", used);
        o.addProperty("coupon_used", code);
        saveOrder(o);
        r.json(obj("flag", 0));
    }

    void memberStatus(Req r) throws IOException {
        JsonObject m = login(r, "upwd");
        if (m == null) r.json(obj("flag", 1, "msg", "Unknown member or wrong password"));
        else r.json(obj("flag", 0, "coin_left", Math.max(0, coinLeft(m))));
    }

    // Fees and days are in deliver.json; the express choice is offered up to the app caps' us_ship_num items.
    void deliverFee(Req r) throws IOException {
        JsonObject d = load("deliver.json").getAsJsonObject();
        String[] po = r.get("product_order").split(":");
        int items = po.length > 1 ? (int) num(po[1]) : 0;
        boolean express = items <= caps.get("us_ship_num").getAsInt();
        JsonObject way = d.getAsJsonObject(express && r.get("deliver_select").trim().equals("1") ? "expedited" : "standard");
        float cost = num(r.get("items")), free = num(str(way, "free_from"));
        float fee = free > 0 && cost >= free ? 0 : num(str(way, "fee"));
        JsonArray std = d.getAsJsonObject("standard").getAsJsonArray("ship_days"), prod = d.getAsJsonArray("production_days");
        r.json(obj("deliver_fee", fee, "tx_twoday_ship_txt", str(d.getAsJsonObject("expedited"), "text"),
                "standard_day1", std.get(0).getAsInt(), "standard_day2", std.get(1).getAsInt(),
                "production_day1", prod.get(0).getAsInt(), "production_day2", prod.get(1).getAsInt(),
                "ship_way_num", express ? 2 : 1, "print_select_off", d.get("print_select_off").getAsInt()));
    }

    // ---- rewards ----

    void installReward(Req r) throws IOException {
        if (r.get("user_id").trim().isEmpty()) { r.fail(400, "No user_id"); return; }
        JsonArray installs = load("installs.json").getAsJsonArray();
        JsonObject rec = new JsonObject();
        for (String k : new String[] {"user_id", "sharer_id", "num_use", "os", "app", "reward_locale", "link_locale"}) rec.addProperty(k, r.get(k));
        rec.addProperty("time", now());
        installs.add(rec);
        save("installs.json", installs);
        r.json(obj("flag", 0));
    }

    /** The user who shared the link this user installed from (first install with num_use 1), or "". */
    static String sharerOf(JsonArray installs, String user) {
        for (JsonElement e : installs) {
            JsonObject i = e.getAsJsonObject();
            if (str(i, "user_id").equals(user) && str(i, "num_use").equals("1") && !str(i, "sharer_id").isEmpty()) return str(i, "sharer_id");
        }
        return "";
    }

    // A referred user gets one free item; the sharer gets one for each referred user who has paid an order.
    void reward(Req r) throws IOException {
        String user = r.get("user_id").trim();
        if (user.isEmpty()) { r.fail(400, "No user_id"); return; }
        JsonArray installs = load("installs.json").getAsJsonArray();
        String sharer = sharerOf(installs, user);
        int num = sharer.isEmpty() ? 0 : 1;
        List<String> counted = new ArrayList<>();
        for (JsonElement e : installs) {
            String friend = str(e.getAsJsonObject(), "user_id");
            if (counted.contains(friend) || !sharerOf(installs, friend).equals(user)) continue;
            counted.add(friend);
            for (JsonObject o : orders.values()) if (flag(o, "paid") && str(o, "user_id").equals(friend)) { num++; break; }
        }
        for (JsonObject o : orders.values()) if (flag(o, "paid") && str(o, "user_id").equals(user)) num -= (int) num(str(o, "tile_used"));
        JsonObject out = obj("num", Math.max(0, num));
        if (!sharer.isEmpty()) out.addProperty("sharer_id", sharer);
        r.json(out);
    }

    // ---- billing ----

    static final String UNPAID = "Payments are not taken by this test server; nothing was charged.";

    void createCustomer(Req r) throws IOException {
        if (!billingPays) { r.json(obj("flag", 1, "msg", UNPAID)); return; }
        if (r.get("token").trim().isEmpty()) { r.json(obj("flag", 2, "msg", "No card token")); return; }
        JsonObject customers = load("customers.json").getAsJsonObject();
        String id = "cus_" + (customers.size() + 1) + "_" + Long.toString(Math.abs(random.nextLong()), 36);
        customers.add(id, obj("token", r.get("token"), "email", r.get("email"), "desc", r.get("desc"), "created", now()));
        save("customers.json", customers);
        r.json(obj("flag", 0, "msg", id));
    }

    boolean truncated(String currency) {
        for (JsonElement e : caps.getAsJsonArray("currency_limit"))
            if (str(e.getAsJsonObject(), "currency").equalsIgnoreCase(currency)) return e.getAsJsonObject().get("truncate").getAsBoolean();
        return false;
    }

    void checkout(Req r) throws IOException {
        if (!billingPays) { r.json(obj("flag", 1, "msg", UNPAID)); return; }
        JsonObject o = orders.get(r.get("order_id"));
        if (o == null) { r.json(obj("flag", 2, "msg", "No such order")); return; }
        if (flag(o, "paid")) {
            boolean same = str(o, "update_key").equals(r.get("update_key"));
            r.json(same ? obj("flag", 0, "msg", "Already paid") : obj("flag", 3, "msg", "This order has already been paid."));
            return;
        }
        if (!load("customers.json").getAsJsonObject().has(r.get("token"))) { r.json(obj("flag", 4, "msg", "Unknown card customer.")); return; }
        String currency = str(o, "currency").isEmpty() ? r.get("currency") : str(o, "currency");
        if (!currency.equalsIgnoreCase(r.get("currency"))) { r.json(obj("flag", 5, "msg", "Currency " + r.get("currency") + " does not match the order (" + currency + ").")); return; }
        float amount = num(str(o, "amount"));
        String due = String.valueOf(truncated(currency) ? (int) amount : Math.round(amount * 100.0F));
        if (!due.equals(r.get("amount").trim())) { r.json(obj("flag", 6, "msg", "Amount " + r.get("amount") + " does not match the order (" + due + ").")); return; }
        o.addProperty("update_key", r.get("update_key"));
        o.addProperty("charged", due + " " + currency + " from " + r.get("token"));
        markPaid(o, "card");
        r.json(obj("flag", 0, "msg", "Paid"));
    }

    void appendLog(String name, Req r) throws IOException {
        File f = new File(data, "logs/" + name);
        f.getParentFile().mkdirs();
        JsonObject rec = new JsonObject();
        for (Map.Entry<String, String> e : r.f.entrySet()) rec.addProperty(e.getKey(), e.getValue());
        Files.writeString(f.toPath(), now() + " " + rec + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        r.json(obj("flag", 0));
    }

    // ---- cart page ----

    // Posted by the app (ver, app_index, app, country_code, local_order_id, umail + passwd or
    // umail + order_id) and by its own forms. A query with app_mergeorder_done merges the chosen
    // cart orders into one order the app then asks for with QUERY_ORDER_V2.
    void cart(Req r) throws IOException {
        String cartPath = URI.create(ServerURL.SHOP_CART).getPath();
        String query = r.ex.getRequestURI().getRawQuery() == null ? "" : r.ex.getRequestURI().getRawQuery();
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>Cart</title></head><body>");
        if (query.contains("app_mergeorder_done")) {
            List<JsonObject> parts = new ArrayList<>();
            String problem = null;
            for (String id : r.get("merge_id").split(",")) {
                JsonObject o = orders.get(id.trim());
                if (id.trim().isEmpty()) continue;
                if (o == null || !openCartOrder(o)) problem = "Order " + esc(id) + " is not an open cart order.";
                else if (!parts.isEmpty() && !str(o, "product").equals(str(parts.get(0), "product"))) problem = "Only orders of one product can be checked out together.";
                else parts.add(o);
            }
            if (parts.isEmpty() && problem == null) problem = "No order was chosen.";
            if (problem != null) {
                h.append("<p id=\"merge_error\">").append(problem).append("</p><a href=\"").append(cartPath).append("?continue_shop=1\">Continue shopping</a></body></html>");
                r.html(h.toString());
                return;
            }
            String id = new SimpleDateFormat("yyMMddHHmmssSSS", Locale.US).format(new Date()) + String.format(Locale.US, "%05d", random.nextInt(100000));
            JsonArray of = new JsonArray();
            for (JsonObject p : parts) of.add(str(p, "order_id"));
            saveOrder(obj("order_id", id, "merge_of", of, "umail", str(parts.get(0), "umail"), "received", now()));
            h.append("<div id=\"app_mergeorder_done_v2\">1</div><p>Your cart is ready for checkout as order <span id=\"order_id\">").append(id).append("</span>.</p></body></html>");
            r.html(h.toString());
            return;
        }
        JsonObject m = login(r, "passwd");
        boolean triedLogin = !r.get("passwd").isEmpty();
        List<JsonObject> open = new ArrayList<>();
        List<String> local = Arrays.asList(r.get("local_order_id").split(","));
        for (JsonObject o : orders.values()) {
            if (!openCartOrder(o)) continue;
            boolean mine = m != null && str(o, "umail").equalsIgnoreCase(str(m, "umail"));
            boolean here = local.contains(str(o, "order_id")) || (str(o, "order_id").equals(r.get("order_id")) && str(o, "umail").equalsIgnoreCase(r.get("umail")));
            if (mine || here) open.add(o);
        }
        h.append("<div style=\"display:none\"><span id=\"nuphoto_login_success\">").append(m != null ? 1 : 0).append("</span><span id=\"nuphoto_login_account\">")
                .append(m != null ? esc(str(m, "umail")) : "").append("</span><span id=\"nuphoto_login_passwd\">").append(m != null ? esc(r.get("passwd")) : "").append("</span></div>");
        String keep = "<input type=\"hidden\" name=\"country_code\" value=\"" + esc(r.get("country_code")) + "\"><input type=\"hidden\" name=\"local_order_id\" value=\"" + esc(r.get("local_order_id")) + "\">";
        if (m == null) {
            if (triedLogin) h.append("<p id=\"login_error\">The e-mail or password is wrong.</p>");
            h.append("<form method=\"post\" action=\"").append(cartPath).append("\">").append(keep)
                    .append("<input name=\"umail\" placeholder=\"E-mail\"> <input name=\"passwd\" type=\"password\" placeholder=\"Password\"> <button type=\"submit\">Log in</button></form>");
        }
        h.append("<h2>Cart</h2>");
        if (open.isEmpty()) h.append("<p id=\"cart_empty\">Your cart is empty.</p>");
        else {
            h.append("<form method=\"post\" action=\"").append(cartPath).append("?app_mergeorder_done=1\">").append(keep).append("<ul>");
            for (JsonObject o : open) {
                h.append("<li><label><input type=\"checkbox\" name=\"merge_id\" value=\"").append(esc(str(o, "order_id"))).append("\" checked> ")
                        .append(esc(productName((int) num(str(o, "product"))))).append(", ").append(prints(o)).append(" prints, order ").append(esc(str(o, "order_id"))).append("</label>");
                for (String line : str(o, "amount_msg").split(";")) if (!line.isEmpty()) h.append("<br>").append(esc(line));
                h.append("</li>");
            }
            h.append("</ul><button id=\"checkout\" type=\"submit\">Check out</button></form>");
        }
        h.append("<p><a id=\"continue\" href=\"").append(cartPath).append("?continue_shop=1\">Continue shopping</a></p></body></html>");
        r.html(h.toString());
    }
}
