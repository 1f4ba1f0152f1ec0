/*
 * Stand-in for the app's HTTP backend (not the real server): a small in-memory server on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1. It answers the routes the app posts to
 * (SessionManager's server address + "/route", form params, "Authorization" = the API key issued at
 * verify_otp, JSON {"error":bool,...}), stands in for the SMS gateway (the code made at request_sms
 * goes to the SmsListener as an SMS would) and for FCM sends (PushListener), stores S3 uploads
 * (PUT /bucket/key, path style, for the AWS SDK pointed at url of the aws_endpoint setting) and
 * serves the media named by backend/seed.json from backend/media.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

    /** Receives each SMS the server sends: the phone as posted to request_sms and the text. */
    public interface SmsListener {
        void onSms(String phone, String message);
    }

    /** Receives each push the server sends, as FCM would hand it to the device: data = {"data": json}. */
    public interface PushListener {
        void onPush(String userId, String registrationId, Map<String, String> data);
    }

    private interface Route {
        JSONObject answer(Req r) throws Exception;
    }

    private static final String API = "/api/v1/index.php";
    private static final int PAGE_SIZE = 10;
    private static final int CHAT_PAGE_SIZE = 30;
    private static BackendServer running;

    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Route> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private volatile SmsListener smsListener;
    private volatile PushListener pushListener;

    private JSONObject settings;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Post> posts = new LinkedHashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final Set<String> follows = new LinkedHashSet<>();
    private final Map<Integer, Message> messages = new LinkedHashMap<>();
    private final Map<Integer, Group> groups = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> featureAds = new LinkedHashMap<>();
    private final List<Credit> credits = new ArrayList<>();
    private final List<String[]> shares = new ArrayList<>();
    private final Map<String, String[]> downloads = new LinkedHashMap<>();
    private final Map<String, Pending> pendingCodes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, S3Object> objects = new HashMap<>();
    private int nextId = 1000;

    static final class User {
        int id, parent;
        String name, username = "", phone = "", description = "", image = "", website = "", email = "";
        String apiKey, gcmId;
        boolean isPrivate, tick;
        long lastSeen;
    }

    static final class Post {
        int id, userId, seen;
        String type, url, key, ratio, description, groupName, catId, city, state, country, createdAt;
        String promote = "0";
        Double lat, lng;
        final Set<Integer> likes = new LinkedHashSet<>();
        final Set<Integer> reportedBy = new LinkedHashSet<>();
    }

    static final class Comment {
        int id, postId, userId;
        String text, createdAt;
    }

    static final class Message {
        int id, from, to, group, replyTo;
        String message, type, url, duration, lat, lng, contactName, contactPhone, createdAt;
        boolean read;
        final Set<Integer> hiddenFor = new LinkedHashSet<>();
    }

    static final class Group {
        int id, owner;
        String name, image, createdAt;
        final List<Integer> members = new ArrayList<>();
    }

    static final class Credit {
        int id, userId;
        String amount, type, status, scratched, createdAt;
    }

    static final class Pending {
        String phone, name;
        int userId;
    }

    static final class S3Object {
        byte[] data;
        String contentType;
    }

    /** An answer other than success: the HTTP status and the message of {"error":true,"message":..}. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One API call: its params (query and form body) and the caller's API key. */
    final class Req {
        final Map<String, String> params;
        final String apiKey;
        final List<Runnable> after = new ArrayList<>();

        Req(Map<String, String> params, String apiKey) {
            this.params = params;
            this.apiKey = apiKey;
        }

        String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }

        String need(String name) {
            String value = get(name);
            if (value.isEmpty()) {
                throw new Fail(200, "Required field " + name + " is missing or empty");
            }
            return value;
        }

        int id(String name) {
            try {
                return Integer.parseInt(need(name));
            } catch (NumberFormatException e) {
                throw new Fail(200, "Invalid " + name);
            }
        }

        int page() {
            try {
                return Math.max(1, Integer.parseInt(get("page")));
            } catch (NumberFormatException e) {
                return 1;
            }
        }

        /** The user whose API key came with the call, or null. */
        User viewer() {
            if (apiKey == null || apiKey.isEmpty()) {
                return null;
            }
            for (User u : users.values()) {
                if (apiKey.equals(u.apiKey)) {
                    u.lastSeen = System.currentTimeMillis();
                    return u;
                }
            }
            return null;
        }

        User user() {
            User u = viewer();
            if (u == null) {
                throw new Fail(401, "Access Denied. Invalid Api key");
            }
            return u;
        }
    }

    private BackendServer() throws IOException {
        load();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        addRoutes();
    }

    /** Starts the server once per class loader and returns it; later calls return the same one. */
    public static synchronized BackendServer start() {
        if (running == null) {
            try {
                final BackendServer server = new BackendServer();
                // the dispatcher thread inherits daemon status from the thread that starts it
                Thread starter = new Thread(server.http::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                running = server;
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("backend stand-in did not start", e);
            }
        }
        return running;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL to store as SessionManager's server address; the app appends "/route". */
    public String url() {
        return root() + API;
    }

    /** The S3 endpoint to store as the aws_endpoint setting; objects live at endpoint/bucket/key. */
    public String root() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        synchronized (BackendServer.class) {
            http.stop(0);
            executor.shutdownNow();
            if (running == this) {
                running = null;
            }
        }
    }

    public void setSmsListener(SmsListener listener) {
        smsListener = listener;
    }

    public void setPushListener(PushListener listener) {
        pushListener = listener;
    }

    /** The last code sent by SMS to this phone (as posted to request_sms, or its digits), or null. */
    public synchronized String lastCode(String phone) {
        String code = lastCodes.get(phone);
        return code != null ? code : lastCodes.get(digits(phone));
    }

    /** The bytes stored under bucket/key by an S3 upload, or null. */
    public synchronized byte[] object(String bucket, String key) {
        S3Object object = objects.get("/" + bucket + "/" + key);
        return object == null ? null : object.data;
    }

    // ---------------------------------------------------------------- seed data

    private void load() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            settings = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
            JSONArray list = settings.getJSONArray("users");
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                User u = new User();
                u.id = o.getInt("id");
                u.name = o.getString("name");
                u.username = o.optString("username");
                u.phone = o.optString("phone");
                u.description = o.optString("description");
                u.image = o.has("media") ? "/media/" + o.getString("media") : "";
                u.parent = o.optInt("parent");
                u.isPrivate = o.optInt("private") == 1;
                u.tick = o.optInt("tick") == 1;
                users.put(u.id, u);
            }
            list = settings.getJSONArray("posts");
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                Post p = new Post();
                p.id = o.getInt("id");
                p.userId = o.getInt("user");
                p.type = o.getString("type");
                p.key = o.getString("media");
                p.url = "/media/" + p.key;
                p.ratio = o.getString("ratio");
                p.description = o.getString("description");
                p.groupName = o.optString("group_name");
                p.catId = o.optString("cat_id");
                p.city = o.optString("city");
                p.state = o.optString("state");
                p.country = o.optString("country");
                p.lat = o.has("lat") ? o.getDouble("lat") : null;
                p.lng = o.has("lng") ? o.getDouble("lng") : null;
                p.seen = o.optInt("seen");
                p.createdAt = time(System.currentTimeMillis() - (list.length() - i) * 3600_000L);
                JSONArray likes = o.getJSONArray("likes");
                for (int j = 0; j < likes.length(); j++) {
                    p.likes.add(likes.getInt(j));
                }
                posts.put(p.id, p);
            }
            list = settings.getJSONArray("comments");
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                addComment(o.getInt("post"), o.getInt("user"), o.getString("comment"));
            }
            list = settings.getJSONArray("follows");
            for (int i = 0; i < list.length(); i++) {
                follows.add(list.getJSONArray(i).getInt(0) + ">" + list.getJSONArray(i).getInt(1));
            }
            list = settings.getJSONArray("feature_ads");
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                featureAds.put(o.getInt("id"), o);
            }
            list = settings.getJSONArray("credits");
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                addCredit(o.getInt("user"), o.getString("amount"), o.getString("type"), o.getString("status"))
                        .scratched = o.getString("scratched");
            }
        } catch (JSONException e) {
            throw new IOException("backend/seed.json: " + e.getMessage(), e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(API + "/")) {
                api(exchange, path.substring(API.length() + 1));
            } else if (path.startsWith("/media/")) {
                media(exchange, path.substring("/media/".length()));
            } else {
                s3(exchange, path);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void api(HttpExchange exchange, String name) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        Req req = new Req(params, exchange.getRequestHeaders().getFirst("Authorization"));
        Route route = routes.get(name);
        int status = 200;
        JSONObject answer;
        try {
            if (route == null) {
                throw new Fail(404, "Unknown route " + name);
            }
            synchronized (this) {
                answer = route.answer(req);
            }
        } catch (Fail fail) {
            status = fail.status;
            answer = error(fail.getMessage());
        } catch (Exception e) {
            status = 500;
            answer = error(String.valueOf(e));
        }
        send(exchange, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        for (Runnable runnable : req.after) {
            runnable.run();
        }
    }

    private void media(HttpExchange exchange, String name) throws IOException {
        String file = name;
        if (name.endsWith("_thumb")) {
            file = name.substring(0, name.length() - "_thumb".length());
            if (file.endsWith(".mp4")) {
                file = file.substring(0, file.length() - 4) + ".png";
            }
        }
        byte[] data = null;
        if (!file.contains("..") && !file.contains("/")) {
            try (InputStream in = BackendServer.class.getResourceAsStream("media/" + file)) {
                data = in == null ? null : readAll(in);
            }
        }
        if (data == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, contentType(file), data);
        }
    }

    /** S3, path style: PUT stores /bucket/key, GET and HEAD serve it, DELETE removes it. */
    private void s3(HttpExchange exchange, String path) throws IOException {
        String method = exchange.getRequestMethod();
        // Requests are not checked for an Authorization header or a signature, and the bucket is
        // never checked to exist. Any PUT, GET, HEAD or DELETE on any path therefore succeeds
        // here, whatever credentials come with it. S3 rejects a request whose signature does not
        // match, and answers NoSuchBucket for a bucket that does not exist.
        if ("PUT".equals(method)) {
            // A PUT carrying an x-amz-copy-source header is stored as its own (usually empty)
            // body. The header is ignored, whereas S3 treats such a PUT as a copy of the named
            // source object. The query string is ignored too, so S3 calls told apart only by their
            // query, such as listing a bucket, are not recognised.
            byte[] body = readAll(exchange.getRequestBody());
            String encoding = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Encoding"));
            String sha = String.valueOf(exchange.getRequestHeaders().getFirst("x-amz-content-sha256"));
            if (encoding.contains("aws-chunked") || sha.startsWith("STREAMING-")) {
                // The chunk signatures in an aws-chunked body are dropped without being checked,
                // and the decoded length is not compared with x-amz-decoded-content-length. S3
                // verifies both and rejects the upload on a mismatch.
                body = decodeAwsChunked(body);
            }
            S3Object object = new S3Object();
            object.data = body;
            object.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            synchronized (this) {
                objects.put(path, object);
            }
            exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
            send(exchange, 200, "application/xml", new byte[0]);
            return;
        }
        S3Object object;
        synchronized (this) {
            if ("DELETE".equals(method)) {
                objects.remove(path);
                exchange.sendResponseHeaders(204, -1);
                return;
            }
            object = objects.get(path);
            // S3 answers NoSuchKey for any key that was never stored. In this stub, a missing key
            // ending in "_thumb" instead falls back to the object stored under the same path
            // without that suffix, as long as that object's type starts with "image". For example,
            // GET /b/a.png_thumb returns the bytes of /b/a.png.
            if (object == null && path.endsWith("_thumb")) {
                object = objects.get(path.substring(0, path.length() - "_thumb".length()));
                if (object != null && !contentType(path, object).startsWith("image")) {
                    object = null;
                }
            }
        }
        if (object == null) {
            // S3's NoSuchKey error body also carries Message, Key and RequestId elements. Here it
            // holds only the Code, and the same body is sent for a HEAD request.
            send(exchange, 404, "application/xml", "<Error><Code>NoSuchKey</Code></Error>".getBytes(StandardCharsets.UTF_8));
        } else {
            exchange.getResponseHeaders().set("ETag", "\"" + md5(object.data) + "\"");
            if ("HEAD".equals(method)) {
                exchange.getResponseHeaders().set("Content-Type", contentType(path, object));
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(object.data.length));
                exchange.sendResponseHeaders(200, -1);
            } else {
                // A Range header is ignored. The whole object is always sent with status 200,
                // whereas S3 answers a range request with 206 and only the requested bytes.
                send(exchange, 200, contentType(path, object), object.data);
            }
        }
    }

    /** The payload of an aws-chunked body: "hexsize;chunk-signature=..\r\n" data "\r\n", ..., size 0. */
    private static byte[] decodeAwsChunked(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int lineEnd = at;
            while (lineEnd + 1 < body.length && !(body[lineEnd] == '\r' && body[lineEnd + 1] == '\n')) {
                lineEnd++;
            }
            String header = new String(body, at, lineEnd - at, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) {
                break;
            }
            out.write(body, lineEnd + 2, size);
            at = lineEnd + 2 + size + 2;
        }
        return out.toByteArray();
    }

    /** The type the uploader gave, else the one its name or its first bytes tell. */
    private static String contentType(String path, S3Object object) {
        // S3 returns the Content-Type stored at upload unchanged and never inspects the data. This
        // stub replaces a missing or application/octet-stream type with one guessed from the first
        // bytes, and failing that from the key's extension. So a PNG uploaded as
        // application/octet-stream is served as image/png, where S3 would keep the uploaded type.
        if (object.contentType != null && !object.contentType.startsWith("application/octet-stream")) {
            return object.contentType;
        }
        byte[] d = object.data;
        if (d.length > 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
            return "image/png";
        } else if (d.length > 3 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        } else if (d.length > 8 && d[4] == 'f' && d[5] == 't' && d[6] == 'y' && d[7] == 'p') {
            return "video/mp4";
        }
        return contentType(path);
    }

    static String contentType(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".mp4")) {
            return "video/mp4";
        } else if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", true).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("error", false);
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    private static String now() {
        return time(System.currentTimeMillis());
    }

    private static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    /** Same number with or without country code: equal digits, or equal last ten digits. */
    private static boolean samePhone(String a, String b) {
        String x = digits(a);
        String y = digits(b);
        if (x.isEmpty() || y.isEmpty()) {
            return false;
        }
        if (x.length() >= 10 && y.length() >= 10) {
            return x.substring(x.length() - 10).equals(y.substring(y.length() - 10));
        }
        return x.equals(y);
    }

    /** Parses a list sent as ArrayList.toString(): "[a, b, c]". */
    private static List<String> list(String text) {
        List<String> items = new ArrayList<>();
        String inner = text.trim();
        if (inner.startsWith("[") && inner.endsWith("]")) {
            inner = inner.substring(1, inner.length() - 1);
        }
        for (String item : inner.split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items;
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = (page - 1) * size;
        return from >= all.size() ? Collections.<T>emptyList() : all.subList(from, Math.min(all.size(), from + size));
    }

    private String absolute(String url) {
        return url.startsWith("/") ? root() + url : url;
    }

    private boolean contains(String text, String keyword) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    private User userOf(int id) {
        User u = users.get(id);
        if (u == null) {
            throw new Fail(200, "User not found");
        }
        return u;
    }

    private Post postOf(Req r) {
        Post p = posts.get(r.id("post_id"));
        if (p == null) {
            throw new Fail(200, "Post not found");
        }
        return p;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) {
            if (samePhone(u.phone, phone)) {
                return u;
            }
        }
        return null;
    }

    private boolean follows(User from, int to) {
        return from != null && follows.contains(from.id + ">" + to);
    }

    private boolean visible(Post p, User viewer) {
        User author = users.get(p.userId);
        if (viewer != null && p.reportedBy.contains(viewer.id)) {
            return false;
        }
        return !author.isPrivate || (viewer != null && (viewer.id == author.id || follows(viewer, author.id)));
    }

    private List<Post> visiblePosts(User viewer) {
        List<Post> list = new ArrayList<>();
        for (Post p : posts.values()) {
            if (visible(p, viewer)) {
                list.add(p);
            }
        }
        list.sort((a, b) -> b.id - a.id);
        return list;
    }

    private int commentCount(Post p) {
        int count = 0;
        for (Comment c : comments) {
            count += c.postId == p.id ? 1 : 0;
        }
        return count;
    }

    private int plugs(User u) {
        int count = 0;
        for (User other : users.values()) {
            count += other.parent == u.id ? 1 : 0;
        }
        return count;
    }

    private int[] likesAndViews(User u) {
        int[] sums = new int[2];
        for (Post p : posts.values()) {
            if (p.userId == u.id) {
                sums[0] += p.likes.size();
                sums[1] += p.seen;
            }
        }
        return sums;
    }

    private int unread(User u) {
        int count = 0;
        for (Message m : messages.values()) {
            count += m.to == u.id && !m.read && !m.hiddenFor.contains(u.id) ? 1 : 0;
        }
        return count;
    }

    private Comment addComment(int postId, int userId, String text) {
        Comment c = new Comment();
        c.id = ++nextId;
        c.postId = postId;
        c.userId = userId;
        c.text = text;
        c.createdAt = now();
        comments.add(c);
        return c;
    }

    private Credit addCredit(int userId, String amount, String type, String status) {
        Credit c = new Credit();
        c.id = ++nextId;
        c.userId = userId;
        c.amount = amount;
        c.type = type;
        c.status = status;
        c.scratched = "0";
        c.createdAt = now();
        credits.add(c);
        return c;
    }

    // ---------------------------------------------------------------- JSON of the data

    private JSONObject postJson(Post p, User viewer) throws JSONException {
        User author = users.get(p.userId);
        String likes = String.valueOf(p.likes.size());
        String seen = String.valueOf(p.seen);
        JSONObject o = new JSONObject()
                .put("post_id", String.valueOf(p.id)).put("id", String.valueOf(p.id))
                .put("description", p.description).put("created_at", p.createdAt)
                .put("liked", viewer != null && p.likes.contains(viewer.id))
                .put("followed", follows(viewer, p.userId))
                .put("url", absolute(p.url)).put("key", p.key).put("key_video", p.key)
                .put("type", p.type).put("ratio", p.ratio)
                .put("likes", likes).put("like_count", likes).put("seen_count", seen).put("seen", seen)
                .put("comment_count", String.valueOf(commentCount(p)))
                .put("group_name", p.groupName).put("cat_id", p.catId).put("promote", p.promote)
                .put("city", p.city).put("state", p.state).put("country", p.country)
                .put("user_id", String.valueOf(author.id)).put("user_name", author.name)
                .put("user_image", absolute(author.image))
                .put("user", new JSONObject().put("u_user_id", String.valueOf(author.id))
                        .put("u_username", author.username).put("u_name", author.name)
                        .put("u_image", absolute(author.image)));
        if (p.lat != null) {
            o.put("latitude", String.valueOf(p.lat)).put("longitude", String.valueOf(p.lng));
        }
        JSONArray last = new JSONArray();
        for (Comment c : comments) {
            if (c.postId == p.id) {
                last.put(new JSONObject().put("comment", c.text).put("name", users.get(c.userId).name));
            }
        }
        while (last.length() > 3) {
            last.remove(0);
        }
        return o.put("comments", last);
    }

    private JSONArray postsJson(List<Post> list, User viewer) throws JSONException {
        JSONArray array = new JSONArray();
        for (Post p : list) {
            array.put(postJson(p, viewer));
        }
        return array;
    }

    private JSONObject userJson(User u, User viewer) throws JSONException {
        int[] sums = likesAndViews(u);
        int followers = 0;
        int following = 0;
        int postCount = 0;
        for (String f : follows) {
            followers += f.endsWith(">" + u.id) ? 1 : 0;
            following += f.startsWith(u.id + ">") ? 1 : 0;
        }
        for (Post p : posts.values()) {
            postCount += p.userId == u.id ? 1 : 0;
        }
        boolean self = viewer != null && viewer.id == u.id;
        JSONObject o = new JSONObject()
                .put("user_id", String.valueOf(u.id)).put("name", u.name).put("username", u.username)
                .put("image", absolute(u.image)).put("description", u.description)
                .put("likes", String.valueOf(sums[0])).put("views", String.valueOf(sums[1]))
                .put("plugs", String.valueOf(plugs(u))).put("plugs_count", String.valueOf(plugs(u)))
                .put("tick", u.tick ? "1" : "0").put("private", u.isPrivate ? 1 : 0)
                .put("followed", follows(viewer, u.id))
                .put("followers", String.valueOf(followers)).put("following", String.valueOf(following))
                .put("posts_count", String.valueOf(postCount));
        if (self) {
            o.put("phone", u.phone).put("website", u.website).put("email", u.email)
                    .put("unread_count", String.valueOf(unread(u)))
                    .put("plugged", u.parent != 0 ? 1 : 0)
                    .put("friend_user_id", u.parent != 0 ? String.valueOf(u.parent) : "");
        }
        return o;
    }

    private JSONObject personJson(User u) throws JSONException {
        return new JSONObject().put("user_id", String.valueOf(u.id)).put("name", u.name)
                .put("username", u.username).put("image", absolute(u.image));
    }

    private JSONObject messageJson(Message m, boolean withReply) throws JSONException {
        User from = users.get(m.from);
        JSONObject o = new JSONObject()
                .put("message_id", String.valueOf(m.id)).put("message", m.message).put("type", m.type)
                .put("url", m.url).put("duration", m.duration).put("latitude", m.lat).put("longitude", m.lng)
                .put("contact_name", m.contactName).put("contact_phone", m.contactPhone)
                .put("created_at", m.createdAt).put("is_group", m.group != 0 ? "1" : "0")
                .put("group_id", String.valueOf(m.group)).put("receiver_id", String.valueOf(m.to))
                .put("read", m.read ? "1" : "0").put("reply_id", String.valueOf(m.replyTo))
                .put("user", personJson(from));
        Message reply = messages.get(m.replyTo);
        if (withReply && reply != null) {
            o.put("reply", messageJson(reply, false));
        }
        return o;
    }

    private JSONObject creditJson(Credit c) throws JSONException {
        return new JSONObject().put("id", String.valueOf(c.id)).put("amount", c.amount).put("type", c.type)
                .put("status", c.status).put("scratched", c.scratched).put("created_at", c.createdAt);
    }

    private String balance(User u) {
        int sum = 0;
        for (Credit c : credits) {
            if (c.userId == u.id && "1".equals(c.scratched)) {
                sum += "add".equals(c.type) ? Integer.parseInt(c.amount) : "sub".equals(c.type) ? -Integer.parseInt(c.amount) : 0;
            }
        }
        return String.valueOf(sum);
    }

    private JSONObject adJson(JSONObject ad, User viewer) throws JSONException {
        JSONArray applied = ad.getJSONArray("applied");
        boolean mine = false;
        for (int i = 0; viewer != null && i < applied.length(); i++) {
            mine |= applied.getInt(i) == viewer.id;
        }
        JSONObject o = new JSONObject().put("id", String.valueOf(ad.getInt("id"))).put("applied", mine)
                .put("image", absolute("/media/" + ad.getString("media")))
                .put("applied_count", String.valueOf(applied.length()));
        for (String key : new String[]{"company_name", "description", "budget", "rate", "left_days", "ad_length", "cat_id"}) {
            o.put(key, ad.getString(key));
        }
        return o;
    }

    // ---------------------------------------------------------------- routes

    private void addRoutes() {
        // --- feed, update check, drawer
        routes.put("get_popular_posts", r -> {
            User viewer = r.viewer();
            final String state = r.get("state");
            final String country = r.get("country");
            List<Post> list = visiblePosts(viewer);
            // posts from the caller's state, then country, come first; then the most liked, seen and discussed
            Comparator<Post> byRegion = Comparator.comparingInt(p -> (p.state.equalsIgnoreCase(state) ? 2 : 0)
                    + (p.country.equalsIgnoreCase(country) ? 1 : 0));
            Comparator<Post> byScore = Comparator.comparingInt(p -> 3 * p.likes.size() + 2 * commentCount(p) + p.seen);
            list.sort(byRegion.thenComparing(byScore).reversed());
            return ok().put("posts", postsJson(page(list, r.page(), PAGE_SIZE), viewer));
        });
        routes.put("get_everyone_posts", r -> {
            User viewer = r.user();
            return ok().put("posts", postsJson(page(visiblePosts(viewer), r.page(), PAGE_SIZE), viewer));
        });
        routes.put("check_update", r -> {
            int current = parseInt(r.get("current_version"), 0);
            int serverVersion = settings.getInt("server_version");
            int adVersion = settings.getInt("ad_version");
            return ok().put("android_update_available", current < settings.getInt("app_version"))
                    .put("force_update", current < settings.getInt("min_app_version"))
                    .put("server_update_available", parseInt(r.get("server_version"), 0) < serverVersion)
                    .put("server_ip", url()).put("server_version", String.valueOf(serverVersion))
                    .put("bucket_name", settings.getString("bucket_name")).put("pool_id", settings.getString("pool_id"))
                    .put("aws_endpoint", root()).put("access_key", "local-access-key").put("secret_key", "local-secret-key")
                    .put("ad_update_available", parseInt(r.get("ad_version"), 0) < adVersion)
                    .put("ad_link", absolute("/media/" + settings.getString("ad_media")))
                    .put("ad_version", String.valueOf(adVersion));
        });
        routes.put("post_new_download", r -> {
            String device = r.need("device_id");
            boolean first = !downloads.containsKey(device);
            User viewer = r.viewer();
            downloads.put(device, new String[]{r.get("state"), r.get("country"), viewer == null ? "" : String.valueOf(viewer.id)});
            return ok().put("message", first ? "New download recorded" : "Download updated")
                    .put("new_download", first).put("downloads", String.valueOf(downloads.size()));
        });
        routes.put("get_user_profile", r -> {
            User u = r.user();
            return ok().put("user", userJson(u, u));
        });
        routes.put("post_seen_list", r -> {
            r.user();
            int counted = 0;
            for (String id : list(r.get("seen_list"))) {
                Post p = posts.get(parseInt(id, -1));
                if (p != null) {
                    p.seen++;
                    counted++;
                }
            }
            return ok().put("message", counted + " views recorded").put("count", counted);
        });
        routes.put("post_share_list", r -> {
            User u = r.user();
            List<String> phones = list(r.get("share_list"));
            List<String> names = list(r.get("share_list_name"));
            for (int i = 0; i < phones.size(); i++) {
                shares.add(new String[]{String.valueOf(u.id), phones.get(i), i < names.size() ? names.get(i) : ""});
            }
            return ok().put("message", phones.size() + " shares recorded").put("count", phones.size());
        });

        // --- sign in by phone and code, inviter ("plug")
        routes.put("request_sms", r -> {
            String phone = digits(r.need("phone"));
            if (phone.length() < 8 || phone.length() > 15) {
                throw new Fail(200, "Please enter a valid mobile number");
            }
            User caller = r.viewer();
            User existing = byPhone(phone);
            if (caller == null && existing == null && r.get("name").isEmpty()) {
                throw new Fail(200, "Please enter your name");
            }
            if (caller != null && existing != null && existing != caller) {
                throw new Fail(200, "This mobile number belongs to another account");
            }
            pendingCodes.values().removeIf(p -> p.phone.equals(phone));
            String code;
            do {
                code = String.format("%06d", random.nextInt(1_000_000));
            } while (pendingCodes.containsKey(code));
            Pending pending = new Pending();
            pending.phone = phone;
            pending.name = r.get("name");
            pending.userId = caller == null ? 0 : caller.id;
            pendingCodes.put(code, pending);
            lastCodes.put(phone, code);
            lastCodes.put(r.get("phone"), code);
            final String sentTo = r.get("phone");
            final String text = "Your verification code is: " + code;
            final SmsListener listener = smsListener;
            if (listener != null) {
                r.after.add(() -> listener.onSms(sentTo, text));
            }
            return ok().put("message", "SMS request is initiated! You will be receiving it shortly.");
        });
        routes.put("verify_otp", r -> {
            String code = r.need("otp");
            Pending pending = pendingCodes.get(code);
            if (pending == null || (!r.get("phone").isEmpty() && !samePhone(pending.phone, r.get("phone")))) {
                throw new Fail(200, "Sorry! Failed to verify your code. Please enter the code you received");
            }
            pendingCodes.remove(code);
            User u = pending.userId != 0 ? users.get(pending.userId) : byPhone(pending.phone);
            if (u == null) {
                u = new User();
                u.id = ++nextId;
                u.name = pending.name;
                users.put(u.id, u);
            }
            u.phone = pending.phone;
            if (u.apiKey == null) {
                u.apiKey = new java.math.BigInteger(128, random).toString(16);
            }
            u.lastSeen = System.currentTimeMillis();
            JSONObject user = userJson(u, u).put("api_key", u.apiKey);
            return ok().put("message", "Your mobile number is verified").put("user", user);
        });
        routes.put("get_shared_app_parent", r -> {
            User u = r.user();
            String phone = r.get("phone").isEmpty() ? u.phone : r.get("phone");
            for (String[] share : shares) {
                User sharer = users.get(Integer.parseInt(share[0]));
                if (sharer.id != u.id && samePhone(share[1], phone)) {
                    return ok().put("parent_found", true).put("parent_phone", sharer.phone)
                            .put("parent_user_id", String.valueOf(sharer.id));
                }
            }
            return ok().put("parent_found", false).put("parent_phone", "");
        });
        routes.put("get_user_profile_using_phone_and_username", r -> {
            String wanted = r.need("phone");
            String name = wanted.startsWith("@") ? wanted.substring(1) : wanted;
            for (User u : users.values()) {
                if (samePhone(u.phone, wanted) || (!u.username.isEmpty() && u.username.equalsIgnoreCase(name))) {
                    return ok().put("user", userJson(u, null));
                }
            }
            throw new Fail(404, "No user with this number");
        });
        routes.put("set_friend_user_id", r -> {
            User u = r.user();
            User friend = userOf(r.id("friend_user_id"));
            if (friend.id == u.id) {
                throw new Fail(200, "You cannot plug into yourself");
            }
            if (u.parent == friend.id) {
                return ok().put("plugged", 1).put("message", "Already plugged into " + friend.name);
            }
            if (u.parent != 0) {
                throw new Fail(200, "You are already plugged into another user");
            }
            for (User up = friend; up != null; up = users.get(up.parent)) {
                if (up.id == u.id) {
                    throw new Fail(200, friend.name + " is in your network");
                }
            }
            u.parent = friend.id;
            addCredit(friend.id, "10", "wait", "Plugged in: " + u.name);
            return ok().put("plugged", 1).put("message", "Plugged into " + friend.name);
        });

        // --- likes, follows, reports, comments
        routes.put("add_like", r -> {
            User u = r.user();
            Post p = postOf(r);
            boolean liked = p.likes.add(u.id) || !p.likes.remove(u.id);
            return ok().put("liked", liked).put("likes", String.valueOf(p.likes.size()));
        });
        routes.put("put_follow", r -> {
            User u = r.user();
            User other = userOf(r.id("follow_receiver_id"));
            if (other.id == u.id) {
                throw new Fail(200, "You cannot follow yourself");
            }
            String edge = u.id + ">" + other.id;
            boolean followed = follows.add(edge) || !follows.remove(edge);
            return ok().put("followed", followed).put("message", (followed ? "Following " : "Unfollowed ") + other.name);
        });
        routes.put("post_report", r -> {
            User u = r.user();
            postOf(r).reportedBy.add(u.id);
            return ok().put("message", "Post reported");
        });
        routes.put("get_comments", r -> {
            Post p = postOf(r);
            List<Comment> list = new ArrayList<>();
            for (Comment c : comments) {
                if (c.postId == p.id) {
                    list.add(c);
                }
            }
            JSONArray array = new JSONArray();
            for (Comment c : page(list, r.page(), PAGE_SIZE)) {
                array.put(commentJson(c));
            }
            return ok().put("comments", array).put("comment_count", String.valueOf(list.size()));
        });
        routes.put("add_comment", r -> {
            User u = r.user();
            Post p = postOf(r);
            if (r.get("comment").isEmpty()) {
                throw new Fail(200, "Comment is empty");
            }
            return ok().put("comment", commentJson(addComment(p.id, u.id, r.get("comment"))));
        });
        routes.put("delete_comment", r -> {
            User u = r.user();
            int id = r.id("comment_id");
            for (Comment c : comments) {
                if (c.id == id) {
                    if (c.userId != u.id && posts.get(c.postId).userId != u.id) {
                        throw new Fail(200, "You can delete only your comments or comments on your posts");
                    }
                    comments.remove(c);
                    return ok().put("message", "Comment deleted");
                }
            }
            throw new Fail(200, "Comment not found");
        });

        // --- profiles and a user's posts
        routes.put("get_user_profile_others", r -> ok().put("user", userJson(userOf(r.id("user_id")), r.viewer())));
        Route userPosts = r -> {
            User viewer = r.viewer();
            User owner = r.get("user_id").isEmpty() ? r.user() : userOf(r.id("user_id"));
            List<Post> list = new ArrayList<>();
            for (Post p : visiblePosts(viewer)) {
                if (p.userId == owner.id) {
                    list.add(p);
                }
            }
            return ok().put("posts", postsJson(page(list, r.page(), PAGE_SIZE), viewer));
        };
        routes.put("get_user_posts", userPosts);
        routes.put("get_user_posts_others", userPosts);
        routes.put("delete_post", r -> {
            User u = r.user();
            Post p = postOf(r);
            if (p.userId != u.id) {
                throw new Fail(200, "You can delete only your posts");
            }
            posts.remove(p.id);
            comments.removeIf(c -> c.postId == p.id);
            return ok().put("message", "Post deleted");
        });
        routes.put("update_promote", r -> {
            User u = r.user();
            Post p = postOf(r);
            if (p.userId != u.id) {
                throw new Fail(200, "You can promote only your posts");
            }
            p.promote = "1".equals(r.get("promote")) ? "1" : "0";
            return ok().put("promote", p.promote);
        });
        routes.put("upload_profile_image", r -> {
            User u = r.user();
            u.image = r.need("image");
            return ok().put("message", "Profile picture updated").put("image", u.image);
        });
        routes.put("update_user_settings", r -> {
            User u = r.user();
            String username = r.get("username");
            for (User other : users.values()) {
                if (other != u && !username.isEmpty() && other.username.equalsIgnoreCase(username)) {
                    throw new Fail(200, "Username is already taken");
                }
            }
            if (r.params.containsKey("name") && r.get("name").isEmpty()) {
                throw new Fail(200, "Name cannot be empty");
            }
            u.name = r.params.containsKey("name") ? r.get("name") : u.name;
            u.username = r.params.containsKey("username") ? username : u.username;
            u.description = r.params.containsKey("description") ? r.get("description") : u.description;
            u.website = r.params.containsKey("website") ? r.get("website") : u.website;
            u.email = r.params.containsKey("email") ? r.get("email") : u.email;
            return ok().put("message", "Settings saved").put("user", userJson(u, u));
        });
        routes.put("post_private", r -> {
            User u = r.user();
            u.isPrivate = "1".equals(r.need("private"));
            return ok().put("private", u.isPrivate ? 1 : 0)
                    .put("message", u.isPrivate ? "Your account is private" : "Your account is public");
        });

        // --- explore, people, contacts, nearby
        routes.put("get_category_posts", r -> {
            User viewer = r.viewer();
            String keyword = r.get("keyword");
            String category = r.get("cat_id");
            List<Post> list = new ArrayList<>();
            for (Post p : visiblePosts(viewer)) {
                User author = users.get(p.userId);
                boolean match = !keyword.isEmpty()
                        ? contains(p.description, keyword) || contains(p.groupName, keyword)
                        || contains(author.name, keyword) || contains(author.username, keyword)
                        : category.isEmpty() || category.equals(p.catId);
                if (match) {
                    list.add(p);
                }
            }
            return ok().put("posts", postsJson(page(list, r.page(), PAGE_SIZE), viewer));
        });
        routes.put("get_all_people", r -> {
            User viewer = r.viewer();
            List<User> list = new ArrayList<>();
            for (User u : users.values()) {
                if (u != viewer && (contains(u.name, r.get("keyword")) || contains(u.username, r.get("keyword")))) {
                    list.add(u);
                }
            }
            list.sort(Comparator.comparing(u -> u.name.toLowerCase(Locale.ROOT)));
            JSONArray array = new JSONArray();
            for (User u : page(list, r.page(), PAGE_SIZE)) {
                array.put(personJson(u));
            }
            return ok().put("users", array);
        });
        routes.put("get_contacts", r -> {
            User viewer = r.user();
            JSONArray array = new JSONArray();
            for (User u : users.values()) {
                if (u != viewer && connected(viewer, u) && (contains(u.name, r.get("keyword")) || contains(u.username, r.get("keyword")))) {
                    array.put(personJson(u));
                }
            }
            return ok().put("contacts", array);
        });
        routes.put("get_nearby_posts", r -> {
            User viewer = r.viewer();
            final double lat = parseDouble(r.need("latitude"));
            final double lng = parseDouble(r.need("longitude"));
            double radius = r.get("distance").isEmpty() ? 500 : parseDouble(r.get("distance"));
            List<Post> list = new ArrayList<>();
            for (Post p : visiblePosts(viewer)) {
                if (p.lat != null && distance(lat, lng, p.lat, p.lng) <= radius) {
                    list.add(p);
                }
            }
            list.sort(Comparator.comparingDouble(p -> distance(lat, lng, p.lat, p.lng)));
            JSONArray array = new JSONArray();
            for (Post p : page(list, r.page(), PAGE_SIZE)) {
                array.put(postJson(p, viewer).put("distance", String.format(Locale.US, "%.1f", distance(lat, lng, p.lat, p.lng))));
            }
            return ok().put("posts", array);
        });

        // --- feature ads, about, network, credits
        routes.put("get_feature_ads", r -> {
            User viewer = r.viewer();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject ad : featureAds.values()) {
                if (r.get("cat_id").isEmpty() || r.get("cat_id").equals(ad.getString("cat_id"))) {
                    list.add(ad);
                }
            }
            JSONArray array = new JSONArray();
            for (JSONObject ad : page(list, r.page(), PAGE_SIZE)) {
                array.put(adJson(ad, viewer));
            }
            return ok().put("feature_ads", array);
        });
        routes.put("get_feature_ad_inside", r -> {
            JSONObject ad = featureAds.get(r.id("id"));
            if (ad == null) {
                throw new Fail(200, "Feature ad not found");
            }
            return ok().put("feature_ad", adJson(ad, r.viewer()));
        });
        routes.put("get_about_text", r -> ok().put("about_text", settings.getString("about_text"))
                .put("share_text", settings.getString("share_text") + url()));
        routes.put("get_network", r -> {
            User viewer = r.user();
            User top = r.get("user_id").isEmpty() ? viewer : userOf(r.id("user_id"));
            boolean inNetwork = false;
            for (User up = top; up != null; up = users.get(up.parent)) {
                inNetwork |= up.id == viewer.id;
            }
            if (!inNetwork) {
                throw new Fail(200, "This user is not in your network");
            }
            JSONArray array = new JSONArray();
            network(top, 1, array);
            return ok().put("network", array).put("plugs_count", String.valueOf(array.length()));
        });
        routes.put("get_credits", r -> {
            User u = r.user();
            JSONArray array = new JSONArray();
            for (int i = credits.size() - 1; i >= 0; i--) {
                if (credits.get(i).userId == u.id) {
                    array.put(creditJson(credits.get(i)));
                }
            }
            return ok().put("credits", array).put("balance", balance(u));
        });
        routes.put("scratch_credit", r -> {
            User u = r.user();
            int id = r.id("id");
            for (Credit c : credits) {
                if (c.id == id && c.userId == u.id) {
                    if ("1".equals(c.scratched)) {
                        throw new Fail(200, "This card is already scratched");
                    }
                    c.scratched = "1";
                    c.type = "wait".equals(c.type) ? "add" : c.type;
                    return ok().put("credit", creditJson(c)).put("balance", balance(u));
                }
            }
            throw new Fail(200, "Credit not found");
        });

        // --- chat, groups, push registration
        routes.put("update_gcm_id", r -> {
            User u = r.user();
            u.gcmId = r.need("gcm_registration_id");
            return ok().put("message", "GCM registration id updated");
        });
        routes.put("chat_rooms", r -> {
            User viewer = r.user();
            Map<Integer, Message> last = new LinkedHashMap<>();
            for (Message m : messages.values()) {
                if (m.group == 0 && (m.from == viewer.id || m.to == viewer.id) && !m.hiddenFor.contains(viewer.id)) {
                    last.put(m.from == viewer.id ? m.to : m.from, m);
                }
            }
            List<Map.Entry<Integer, Message>> rooms = new ArrayList<>(last.entrySet());
            rooms.sort((a, b) -> b.getValue().id - a.getValue().id);
            JSONArray array = new JSONArray();
            for (Map.Entry<Integer, Message> room : rooms) {
                int count = 0;
                for (Message m : conversation(viewer, users.get(room.getKey()))) {
                    count += m.to == viewer.id && !m.read ? 1 : 0;
                }
                Message m = room.getValue();
                array.put(personJson(users.get(room.getKey())).put("message", m.message).put("type", m.type)
                        .put("unread_count", count).put("created_at", m.createdAt));
            }
            return ok().put("chat_rooms", array);
        });
        routes.put("get_active_friends", r -> {
            User viewer = r.user();
            List<User> list = new ArrayList<>();
            for (User u : users.values()) {
                if (u != viewer && connected(viewer, u) && u.lastSeen > 0) {
                    list.add(u);
                }
            }
            list.sort((a, b) -> Long.compare(b.lastSeen, a.lastSeen));
            JSONArray array = new JSONArray();
            for (User u : list) {
                int minutes = (int) ((System.currentTimeMillis() - u.lastSeen) / 60_000L);
                String ago = minutes < 1 ? "Active now" : minutes < 60 ? minutes + " min ago"
                        : minutes < 1440 ? minutes / 60 + " h ago" : minutes / 1440 + " d ago";
                array.put(personJson(u).put("ago", new JSONObject().put("ago_string", ago).put("ago_int", minutes)));
            }
            return ok().put("active_friends", array);
        });
        routes.put("get_chat_messages", r -> {
            User viewer = r.user();
            User other = userOf(r.id("sender_id"));
            List<Message> list = conversation(viewer, other);
            Collections.reverse(list);
            List<Message> shown = new ArrayList<>(page(list, r.page(), CHAT_PAGE_SIZE));
            Collections.reverse(shown);
            JSONArray array = new JSONArray();
            for (Message m : shown) {
                m.read |= m.to == viewer.id;
                array.put(messageJson(m, true));
            }
            return ok().put("messages", array).put("user", personJson(other));
        });
        routes.put("send_message", r -> {
            User viewer = r.user();
            User other = userOf(r.id("receiver_id"));
            if (other.id == viewer.id) {
                throw new Fail(200, "You cannot message yourself");
            }
            Message m = addMessage(r, viewer, other.id, 0);
            push(other, viewer.name, m);
            return ok().put("message", messageJson(m, true));
        });
        routes.put("delete_message_list", r -> {
            User viewer = r.user();
            int deleted = 0;
            for (String id : list(r.get("delete_list"))) {
                Message m = messages.get(parseInt(id, -1));
                if (m != null && (m.from == viewer.id || m.to == viewer.id || isMember(viewer, m.group))) {
                    if (m.from == viewer.id) {
                        messages.remove(m.id);
                    } else {
                        m.hiddenFor.add(viewer.id);
                    }
                    deleted++;
                }
            }
            return ok().put("message", deleted + " messages deleted").put("deleted", deleted);
        });
        routes.put("create_group_chat", r -> {
            User viewer = r.user();
            Group g = new Group();
            g.name = r.need("group_name");
            g.image = r.get("group_image");
            g.owner = viewer.id;
            g.members.add(viewer.id);
            for (String id : list(r.get("selected_list"))) {
                User member = users.get(parseInt(id, -1));
                if (member != null && !g.members.contains(member.id)) {
                    g.members.add(member.id);
                }
            }
            if (g.members.size() < 2) {
                throw new Fail(200, "Select at least one member");
            }
            g.id = ++nextId;
            g.createdAt = now();
            groups.put(g.id, g);
            return ok().put("group_id", String.valueOf(g.id)).put("group", groupJson(g));
        });
        routes.put("get_groups", r -> {
            User viewer = r.user();
            JSONArray array = new JSONArray();
            for (Group g : groups.values()) {
                if (g.members.contains(viewer.id)) {
                    array.put(groupJson(g));
                }
            }
            return ok().put("groups", array);
        });
        routes.put("get_group_messages", r -> {
            User viewer = r.user();
            Group g = groupOf(r, viewer);
            List<Message> list = new ArrayList<>();
            for (Message m : messages.values()) {
                if (m.group == g.id && !m.hiddenFor.contains(viewer.id)) {
                    list.add(m);
                }
            }
            Collections.reverse(list);
            List<Message> shown = new ArrayList<>(page(list, r.page(), CHAT_PAGE_SIZE));
            Collections.reverse(shown);
            JSONArray array = new JSONArray();
            for (Message m : shown) {
                array.put(messageJson(m, true));
            }
            return ok().put("messages", array).put("group", groupJson(g));
        });
        routes.put("send_group_message", r -> {
            User viewer = r.user();
            Group g = groupOf(r, viewer);
            Message m = addMessage(r, viewer, 0, g.id);
            for (int member : g.members) {
                if (member != viewer.id) {
                    push(users.get(member), g.name, m);
                }
            }
            return ok().put("message", messageJson(m, true));
        });

        // --- publishing
        routes.put("publish_post", r -> {
            User u = r.user();
            String type = r.need("type");
            if (!type.equals("video") && !type.equals("image")) {
                throw new Fail(200, "Type must be video or image");
            }
            String url = r.get("url");
            String key = r.get("key");
            if (url.isEmpty()) {
                url = root() + "/" + settings.getString("bucket_name") + "/" + r.need("key");
            }
            if (url.startsWith(root() + "/") && !objects.containsKey(url.substring(root().length()))) {
                throw new Fail(200, "The upload was not found; nothing was published");
            }
            Post p = new Post();
            p.id = ++nextId;
            p.userId = u.id;
            p.type = type;
            p.url = url;
            p.key = key.isEmpty() ? url.substring(url.lastIndexOf('/') + 1) : key;
            p.ratio = r.get("ratio").isEmpty() ? "1.0" : r.get("ratio");
            p.description = r.get("description");
            p.groupName = r.get("group_name");
            p.catId = r.get("cat_id");
            p.city = r.get("city");
            p.state = r.get("state");
            p.country = r.get("country");
            if (!r.get("latitude").isEmpty() && !r.get("longitude").isEmpty()) {
                p.lat = parseDouble(r.get("latitude"));
                p.lng = parseDouble(r.get("longitude"));
            }
            p.createdAt = now();
            posts.put(p.id, p);
            return ok().put("message", "Post published").put("post", postJson(p, u));
        });
    }

    private JSONObject commentJson(Comment c) throws JSONException {
        return personJson(users.get(c.userId)).put("comment_id", String.valueOf(c.id)).put("comment", c.text)
                .put("post_id", String.valueOf(c.postId)).put("created_at", c.createdAt);
    }

    private JSONObject groupJson(Group g) throws JSONException {
        JSONArray members = new JSONArray();
        for (int id : g.members) {
            members.put(personJson(users.get(id)));
        }
        Message last = null;
        for (Message m : messages.values()) {
            last = m.group == g.id ? m : last;
        }
        return new JSONObject().put("group_id", String.valueOf(g.id)).put("name", g.name).put("image", g.image)
                .put("owner_id", String.valueOf(g.owner)).put("created_at", g.createdAt).put("members", members)
                .put("members_count", String.valueOf(g.members.size()))
                .put("message", last == null ? "" : last.message);
    }

    private Group groupOf(Req r, User viewer) {
        Group g = groups.get(r.id("group_id"));
        if (g == null || !g.members.contains(viewer.id)) {
            throw new Fail(200, "Group not found");
        }
        return g;
    }

    private boolean isMember(User u, int groupId) {
        Group g = groups.get(groupId);
        return g != null && g.members.contains(u.id);
    }

    /** Friends: one follows the other, one plugged into the other, or they have chatted. */
    private boolean connected(User a, User b) {
        return follows(a, b.id) || follows(b, a.id) || a.parent == b.id || b.parent == a.id
                || !conversation(a, b).isEmpty();
    }

    private List<Message> conversation(User a, User b) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages.values()) {
            if (m.group == 0 && ((m.from == a.id && m.to == b.id) || (m.from == b.id && m.to == a.id))
                    && !m.hiddenFor.contains(a.id)) {
                list.add(m);
            }
        }
        return list;
    }

    private Message addMessage(Req r, User from, int to, int group) {
        Message m = new Message();
        m.type = r.get("type").isEmpty() ? "text" : r.get("type");
        m.message = r.get("message");
        m.url = r.get("url");
        m.duration = r.get("duration").isEmpty() ? "0" : r.get("duration");
        m.lat = r.get("latitude");
        m.lng = r.get("longitude");
        m.contactName = r.get("contact_name");
        m.contactPhone = r.get("contact_phone");
        boolean complete = m.type.equals("text") ? !m.message.isEmpty()
                : m.type.equals("location") ? !m.lat.isEmpty() && !m.lng.isEmpty()
                : m.type.equals("contact") ? !m.contactPhone.isEmpty() : !m.url.isEmpty();
        if (!complete) {
            throw new Fail(200, "Message is empty");
        }
        int reply = parseInt(r.get("reply_id"), 0);
        m.replyTo = messages.containsKey(reply) ? reply : 0;
        m.id = ++nextId;
        m.from = from.id;
        m.to = to;
        m.group = group;
        m.createdAt = now();
        messages.put(m.id, m);
        return m;
    }

    /** Hands the stored message to the receiver's device as an FCM data message, if it registered. */
    private void push(User to, String title, Message m) throws JSONException {
        final PushListener listener = pushListener;
        if (listener == null || to.gcmId == null) {
            return;
        }
        JSONObject data = new JSONObject().put("title", title).put("is_background", false)
                .put("flag", m.group != 0 ? "group" : "chat").put("group_id", String.valueOf(m.group))
                .put("image", m.type.equals("image") ? m.url : "none").put("timestamp", m.createdAt)
                .put("message", messageJson(m, false)).put("user", personJson(users.get(m.from)));
        final Map<String, String> payload = new HashMap<>();
        payload.put("data", data.toString());
        final String userId = String.valueOf(to.id);
        final String token = to.gcmId;
        executor.execute(() -> listener.onPush(userId, token, payload));
    }

    private void network(User top, int level, JSONArray into) throws JSONException {
        for (User u : users.values()) {
            if (u.parent == top.id) {
                int[] sums = likesAndViews(u);
                into.put(personJson(u).put("level", level).put("likes_count", String.valueOf(sums[0]))
                        .put("views_count", String.valueOf(sums[1])).put("plugs_count", String.valueOf(plugs(u)))
                        .put("parent_id", String.valueOf(top.id)));
                network(u, level + 1, into);
            }
        }
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static double parseDouble(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new Fail(200, "Invalid number " + text);
        }
    }
}
