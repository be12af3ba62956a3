/*
 * Stand-in for the live-class server, which runs the lesson and commands its clients. It plays the one lesson in
 * lesson.json: each entry into the class (GET /api/class/enter_info) opens a run of it, whose stages come due on
 * their own, counted from the moment the first client connects to the run's WebSocket. It serves the class
 * WebSocket (Java-WebSocket, 127.0.0.1, a free port) and the live class's HTTP calls on StubServer's base url.
 * StubServer.start() starts it.
 */
package com.jalrorix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ClassServer {

    static final String ROLE_STUDENT = "学生";
    static final String ROLE_INSTRUCTOR = "助教";
    static final String STAGE_INTERRUPT = "中断答题中";
    static final String STAGE_HONGBAO = "抢红包中";
    static final String STAGE_PAUSE = "暂停中";
    static final String STAGE_GROUPS = "分组结果公示";
    static final String STAGE_PREVIEW = "课前预习";
    private static final Pattern BLANK = Pattern.compile("\\[([^\\[\\]]*)\\]");

    private static JsonObject lesson;
    private static Sockets sockets;
    private static final Map<String, Run> runs = new ConcurrentHashMap<>();
    private static final AtomicInteger runIds = new AtomicInteger();
    /** Objects uploaded to the storage stand-in (OSS), by key. */
    private static final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    /** What else the clients handed in over HTTP: evaluations and logs. */
    private static final List<JsonObject> uploads = new CopyOnWriteArrayList<>();
    /** The checks of the lesson's exercises (verify_check), in order. */
    private static final List<JsonObject> checks = new CopyOnWriteArrayList<>();
    private static final byte[] ossSecret = new byte[16];
    private static final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "class-server-clock");
        thread.setDaemon(true);
        return thread;
    });

    /** Loads the lesson, starts the WebSocket and adds the HTTP routes to StubServer. */
    static void start() throws IOException {
        new SecureRandom().nextBytes(ossSecret);
        try (InputStream in = ClassServer.class.getResourceAsStream("lesson.json")) {
            if (in == null) {
                throw new IOException("lesson.json is missing from the class path");
            }
            lesson = absolute(new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8))).getAsJsonObject();
        }
        sockets = new Sockets();
        sockets.setDaemon(true);
        sockets.setReuseAddr(true);
        sockets.start();
        try {
            if (!sockets.started.await(10, TimeUnit.SECONDS)) {
                throw new IOException("class WebSocket did not start");
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        // the chat stand-in (IMHelper) links to /im on the same WebSocket server
        System.setProperty("jalrorix.im", "ws://" + URI.create(StubServer.url("/")).getHost() + ":" + sockets.getPort() + "/im");
        HttpHandler handler = ClassServer::route;
        for (String prefix : new String[]{"/api/class/", "/api/app/", "/api/im/", "/vschool/", "/oss/", "/auth/"}) {
            StubServer.addRoutes(prefix, handler);
        }
        StubServer.addRoutes("/btob/", handler);
        StubServer.addRoutes(URI.create(lesson.getAsJsonObject("video").get("url").getAsString()).getPath(), ClassServer::video);
        StubServer.addRoutes(URI.create(lesson.get("speed_test").getAsString()).getPath(), ClassServer::video);
    }

    /**
     * The class json a web page passes to enterClass, fetched from the server as the page would: each call
     * opens a new run of the lesson.
     */
    public static String enterInfo() throws IOException {
        return get(StubServer.url("/api/class/enter_info"));
    }

    /** The messages the server has received from the clients of the run behind this class json's ws_url. */
    public static JsonArray received(String classJson) throws IOException {
        String ws = new JsonParser().parse(classJson).getAsJsonObject().get("ws_url").getAsString();
        String run = URI.create(ws).getPath().replaceFirst("^/class/", "");
        return new JsonParser().parse(get(StubServer.url("/api/class/" + run + "/seen"))).getAsJsonArray();
    }

    // ---- test-side controls: what a network or a teacher's console would do to a run ----

    private static Run run(String classJson) {
        String ws = new JsonParser().parse(classJson).getAsJsonObject().get("ws_url").getAsString();
        Run run = runs.get(URI.create(ws).getPath().replaceFirst("^/class/", ""));
        if (run == null) {
            throw new IllegalArgumentException("no run behind " + ws);
        }
        return run;
    }

    /** How many connections the run's server holds open. */
    public static int connections(String classJson) {
        Run run = run(classJson);
        synchronized (run) {
            return run.conns.size();
        }
    }

    /** While stalled, the run's server sends nothing to its clients (answers and pushes are lost), as a hung server. */
    public static void stall(String classJson, boolean stalled) {
        run(classJson).stalled = stalled;
    }

    /** While refusing, the run's server cuts new connections before they are upgraded, as a server that is down. */
    public static void refuse(String classJson, boolean refusing) {
        run(classJson).refusing = refusing;
    }

    /** How many connections the run's server has refused. */
    public static int refused(String classJson) {
        return run(classJson).refused.get();
    }

    /** Drops the run's connections: with a close frame of this code, or for 1006 by cutting the connection. */
    public static void drop(String classJson, int code) {
        Run run = run(classJson);
        synchronized (run) {
            for (WebSocket conn : new ArrayList<>(run.conns)) {
                if (code == 1006) {
                    conn.closeConnection(code, "connection lost");
                } else {
                    conn.close(code, "dropped by the server");
                }
            }
        }
    }

    /** From now on the run's lesson has no exercises of this type (as a lesson made without them). */
    public static void leaveOut(String classJson, String type) {
        Run run = run(classJson);
        synchronized (run) {
            for (JsonElement stage : run.stages) {
                JsonElement content = stage.getAsJsonObject().get("content");
                if (content.isJsonObject() && content.getAsJsonObject().has("exercises")) {
                    JsonArray exercises = content.getAsJsonObject().getAsJsonArray("exercises");
                    for (int i = exercises.size() - 1; i >= 0; i--) {
                        if (type.equals(exercises.get(i).getAsJsonObject().get("type").getAsString())) {
                            exercises.remove(i);
                        }
                    }
                }
            }
        }
    }

    /** The class moves to stage `index`, `passed` ms into it, as when its teacher moves it on. */
    public static void enterStage(String classJson, int index, long passed) {
        Run run = run(classJson);
        synchronized (run) {
            run.jump(index, passed);
        }
    }

    /** What the clients of all runs handed in over HTTP besides answers: evaluations, saved captures and logs, in order. */
    public static JsonArray uploaded() {
        JsonArray list = new JsonArray();
        for (JsonObject upload : uploads) {
            list.add(upload.deepCopy());
        }
        return list;
    }

    /** The checks of the lesson's exercises the server recorded ({exercise_id, result: pass or fail}), in order. */
    public static JsonArray verifyChecks() {
        JsonArray list = new JsonArray();
        for (JsonObject check : checks) {
            list.add(check.deepCopy());
        }
        return list;
    }

    // ---- checking the lesson's exercises before class ----

    /**
     * The lesson's interrupts for checking their exercises (VerifyExercise): each interrupt stage with its PPT page,
     * its set time (ms) and its exercises, each carrying the links that record it as passed or failed.
     * ?interrupt_index= is the interrupt the check begins with.
     */
    private static JsonObject verifyExercise(Map<String, String> query) {
        JsonArray interrupts = new JsonArray();
        for (JsonElement e : lesson.getAsJsonArray("stages")) {
            JsonObject stage = e.getAsJsonObject();
            if (!STAGE_INTERRUPT.equals(stage.get("name").getAsString())) {
                continue;
            }
            JsonObject content = stage.getAsJsonObject("content");
            JsonArray exercises = new JsonArray();
            for (JsonElement x : content.getAsJsonArray("exercises")) {
                JsonObject exercise = x.getAsJsonObject().deepCopy();
                String check = StubServer.url("/api/class/verify_check?exercise_id=" + exercise.get("id").getAsInt() + "&result=");
                JsonObject links = new JsonObject();
                links.addProperty("pass", check + "pass");
                links.addProperty("fail", check + "fail");
                exercise.add("_check", links);
                exercises.add(exercise);
            }
            JsonObject interrupt = new JsonObject();
            interrupt.add("page", content.get("page"));
            interrupt.addProperty("duration", stage.get("seconds").getAsLong() * 1000);
            interrupt.add("exercises", exercises);
            interrupts.add(interrupt);
        }
        JsonObject verify = new JsonObject();
        verify.addProperty("interrupt_index", parseLong(query.get("interrupt_index"), 0));
        verify.add("interrupts", interrupts);
        return verify;
    }

    /** A check link: records the lesson's exercise as passed or failed; refuses an exercise the lesson hasn't. */
    private static void verifyCheck(HttpExchange exchange, Map<String, String> query) throws IOException {
        long id = parseLong(query.get("exercise_id"), -1);
        String result = query.get("result");
        boolean known = false;
        for (JsonElement e : lesson.getAsJsonArray("stages")) {
            JsonElement content = e.getAsJsonObject().get("content");
            if (STAGE_INTERRUPT.equals(e.getAsJsonObject().get("name").getAsString()) && content.getAsJsonObject().has("exercises")) {
                for (JsonElement x : content.getAsJsonObject().getAsJsonArray("exercises")) {
                    known |= x.getAsJsonObject().get("id").getAsLong() == id;
                }
            }
        }
        if (!"POST".equals(exchange.getRequestMethod()) || !known || !("pass".equals(result) || "fail".equals(result))) {
            StubServer.send(exchange, 400, "text/plain", ("no check " + id + " " + result).getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject check = new JsonObject();
        check.addProperty("exercise_id", id);
        check.addProperty("result", result);
        checks.add(check);
        StubServer.sendJson(exchange, result("SUCC", "第" + id + "题" + ("pass".equals(result) ? "通过" : "不通过")));
    }

    private static String get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(StubServer.readAll(in), StandardCharsets.UTF_8);
        }
    }

    // ---- the lesson's video ----

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");
    private static final AtomicLong lineSent = new AtomicLong();

    /** Bytes of the lesson's video and speed-test file the server has sent (to every client, all runs). */
    public static long lineBytesSent() {
        return lineSent.get();
    }

    /**
     * The lesson's video and its speed-test file: the media StubServer serves for the path, sent at the lesson
     * video's bytes_per_second as a line of that speed would. "Range: bytes=n-" gets the rest from n (206), HEAD
     * the headers only.
     */
    private static void video(HttpExchange exchange) throws IOException {
        byte[] media = StubServer.media(exchange.getRequestURI().getPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher ranged = range == null ? null : RANGE.matcher(range);
        int start = 0;
        if (ranged != null && ranged.find()) {
            start = (int) Math.min(Long.parseLong(ranged.group(1)), media.length);
            if (start == media.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + media.length);
                StubServer.send(exchange, 416, "text/plain", new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (media.length - 1) + "/" + media.length);
        } else {
            ranged = null;
        }
        exchange.getResponseHeaders().set("Content-Type", "video/mp4");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        int code = ranged != null ? 206 : 200;
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(media.length - start));
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, media.length - start);
        JsonElement pace = lesson.getAsJsonObject("video").get("bytes_per_second");
        long rate = pace == null ? 0 : pace.getAsLong();
        long begin = System.nanoTime();
        long sent = 0;
        try (java.io.OutputStream out = exchange.getResponseBody()) {
            for (int at = start; at < media.length; ) {
                int n = Math.min(8192, media.length - at);
                out.write(media, at, n);
                out.flush();
                at += n;
                sent += n;
                lineSent.addAndGet(n);
                long due = rate <= 0 ? 0 : sent * 1000 / rate - (System.nanoTime() - begin) / 1000000;
                if (due > 0) {
                    Thread.sleep(due);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the client hung up
        }
    }

    // ---- HTTP ----

    private static void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
        if (path.equals("/api/class/enter_info")) {
            StubServer.sendJson(exchange, enter(query));
        } else if (path.equals("/api/class/verify_exercise")) {
            StubServer.sendJson(exchange, verifyExercise(query));
        } else if (path.equals("/api/class/verify_check")) {
            verifyCheck(exchange, query);
        } else if (path.startsWith("/api/class/")) {
            String[] parts = path.substring("/api/class/".length()).split("/");
            Run run = parts.length == 2 ? runs.get(parts[0]) : null;
            if (run == null) {
                StubServer.send(exchange, 404, "text/plain", ("no class " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            synchronized (run) {
                run.http(exchange, parts[1], query);
            }
        } else if (path.equals("/vschool/get_oss_utoken")) {
            StubServer.sendJson(exchange, ossToken(query.get("objectKey")));
        } else if (path.equals("/oss/upload")) {
            ossUpload(exchange);
        } else if (path.equals("/vschool/save_capture")) {
            saveCapture(exchange, query);
        } else if (path.equals("/vschool/evaluation_results_upload")) {
            JsonObject body = StubServer.readJson(exchange);
            JsonObject item = body == null || !body.has("save_value") ? null : body.getAsJsonObject("save_value");
            if (item == null || !item.has("exercise_id")) {
                StubServer.sendJson(exchange, result("FAIL", "save_value.exercise_id is required"));
            } else {
                uploads.add(body);
                StubServer.sendJson(exchange, result("SUCC", "saved evaluation of exercise " + item.get("exercise_id").getAsString()
                        + ", overall " + (item.has("overall") ? item.get("overall").getAsString() : "-")));
            }
        } else if (path.equals("/btob/vschool_class/speed_detect")) {
            JsonObject data = new JsonObject();
            data.add("video_url", lesson.get("speed_test"));
            JsonObject reply = result("SUCC", "");
            reply.add("data", data);
            StubServer.sendJson(exchange, reply);
        } else if (path.equals("/api/app/video_route")) {
            StubServer.sendJson(exchange, lesson.getAsJsonObject("lines"));
        } else if (path.equals("/api/app/video-size")) {
            JsonObject size = new JsonObject();
            size.addProperty("video_id", query.get("video"));
            size.addProperty("size", StubServer.MEDIA_SIZE);
            size.addProperty("hd_size", StubServer.MEDIA_SIZE);
            StubServer.sendJson(exchange, size);
        } else if (path.equals("/api/app/upload_log")) {
            Map<String, byte[]> parts = multipart(exchange);
            JsonObject log = new JsonObject();
            for (String name : new String[]{"user_id", "type", "desc", "system"}) {
                log.addProperty(name, parts.containsKey(name) ? new String(parts.get(name), StandardCharsets.UTF_8) : "");
            }
            log.addProperty("file_size", parts.containsKey("file") ? parts.get("file").length : 0);
            uploads.add(log);
            StubServer.sendJson(exchange, result("SUCC", "log received, " + log.get("file_size").getAsInt() + " bytes"));
        } else if (path.equals("/api/im/add_friend")) {
            Map<String, String> form = params(body(exchange));
            JsonObject user = findUser(lesson.getAsJsonArray("users"), parseLong(form.get("to_user_id"), -1));
            if (user == null) {
                StubServer.sendJson(exchange, result("FAIL", "用户不存在"));
            } else {
                StubServer.sendJson(exchange, result("SUCC", "已向" + user.get("name").getAsString() + "发送好友申请"));
            }
        } else if (path.equals("/auth/token_fire")) {
            String token = query.get("token");
            JsonObject user = findUser(lesson.getAsJsonArray("users"), parseLong(query.get("user_id"), -1));
            if (token == null || token.isEmpty() || user == null) {
                StubServer.sendJson(exchange, result("FAIL", "二维码无效，请重新扫码"));
            } else {
                StubServer.sendJson(exchange, result("SUCC", user.get("name").getAsString() + "的课堂已在电脑上打开"));
            }
        } else {
            StubServer.send(exchange, 404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Opens a run for the entering user (?user_id=, else the lesson's student); ?late=s: the lesson began s ago;
     * ?scan=1: the class reads aloud on a phone, and the class json carries scan_url, the QR code the TV shows;
     * ?pause=1: the first 视频授课 is followed by a 暂停中 stage, which pause_lesson moves a playback into.
     */
    private static JsonObject enter(Map<String, String> query) {
        long userId = parseLong(query.get("user_id"), lesson.get("student_id").getAsLong());
        int late = (int) parseLong(query.get("late"), 0);
        String id = String.valueOf(runIds.incrementAndGet());
        long origin = System.currentTimeMillis() / 1000 * 1000;
        Run run = new Run(id, origin, late, "1".equals(query.get("pause")));
        runs.put(id, run);
        JsonObject info = new JsonObject();
        info.addProperty("start_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(origin)));
        info.addProperty("ws_url", "ws://" + URI.create(StubServer.url("/")).getHost() + ":" + sockets.getPort() + "/class/" + id + "?user_id=" + userId);
        info.addProperty("im_group_id", lesson.get("im_group_id").getAsString());
        info.add("http_urls", run.links(userId));
        info.addProperty("video_url", lesson.getAsJsonObject("video").get("url").getAsString() + "?video="
                + lesson.getAsJsonObject("video").get("id").getAsString());
        if ("1".equals(query.get("scan"))) {
            info.addProperty("scan_url", StubServer.url("/static/photo/scan-" + id + "-" + userId + ".png"));
        }
        // ?races=1: the class has the lesson's races in its 课前预习 stage
        if ("1".equals(query.get("races")) && lesson.has("races")) {
            run.withRaces = true;
            info.addProperty("race_url", StubServer.url("/api/class/" + id + "/races?user_id=" + userId));
        }
        return info;
    }

    private static JsonObject ossToken(String prefix) {
        JsonObject token = new JsonObject();
        if (prefix == null || prefix.isEmpty()) {
            token.addProperty("errcode", 1);
            return token;
        }
        JsonObject policy = new JsonObject();
        policy.addProperty("key_prefix", prefix);
        policy.addProperty("expiration", System.currentTimeMillis() + 3600 * 1000);
        String encoded = Base64.getEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        token.addProperty("errcode", 0);
        token.addProperty("host", StubServer.url("/oss/upload"));
        token.addProperty("accessKeyId", "class-server");
        token.addProperty("policy", encoded);
        token.addProperty("signature", sign(encoded));
        token.addProperty("objectKey", prefix);
        return token;
    }

    /** Form upload to the storage: the policy must carry the server's signature and the key stay under its prefix. */
    private static void ossUpload(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = multipart(exchange);
        String policy = text(parts, "policy");
        String key = text(parts, "key");
        String status = text(parts, "success_action_status");
        int code = status.isEmpty() ? 204 : Integer.parseInt(status);
        if (policy.isEmpty() || !sign(policy).equals(text(parts, "Signature"))) {
            StubServer.send(exchange, 403, "text/plain", "bad signature".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject p = new JsonParser().parse(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8)).getAsJsonObject();
        if (!key.startsWith(p.get("key_prefix").getAsString()) || p.get("expiration").getAsLong() < System.currentTimeMillis()
                || !parts.containsKey("file")) {
            StubServer.send(exchange, 400, "text/plain", ("refused key " + key).getBytes(StandardCharsets.UTF_8));
            return;
        }
        objects.put(key, parts.get("file"));
        StubServer.send(exchange, code, "text/plain", code == 204 ? new byte[0] : key.getBytes(StandardCharsets.UTF_8));
    }

    private static void saveCapture(HttpExchange exchange, Map<String, String> query) throws IOException {
        String dir = query.get("image_dir");
        String key = dir == null ? "" : dir.replaceFirst("^/", "");
        if (!objects.containsKey(key)) {
            StubServer.send(exchange, 404, "application/json", ("{\"error\":\"no object " + key + "\"}").getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject saved = new JsonObject();
        saved.addProperty("vs_class_id", query.get("vs_class_id"));
        saved.addProperty("milesson_item_id", query.get("milesson_item_id"));
        saved.addProperty("image_dir", dir);
        uploads.add(saved);
        StubServer.sendJson(exchange, saved);
    }

    private static String sign(String policy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(ossSecret, "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the class WebSocket ----

    private static class Client {
        final Run run;
        final long userId;

        Client(Run run, long userId) {
            this.run = run;
            this.userId = userId;
        }
    }

    private static class Sockets extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Sockets() {
            super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft, ClientHandshake request)
                throws InvalidDataException {
            URI uri = URI.create(request.getResourceDescriptor());
            Run run = uri.getPath().startsWith("/class/") ? runs.get(uri.getPath().substring("/class/".length())) : null;
            if (run != null && run.refusing) {
                run.refused.incrementAndGet();
                // cut at once: a refused handshake's connection would otherwise stay open for the client to reuse
                conn.closeConnection(CloseFrame.TRY_AGAIN_LATER, "the class server refuses connections");
                throw new InvalidDataException(CloseFrame.TRY_AGAIN_LATER, "the class server refuses connections");
            }
            return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            URI uri = URI.create(handshake.getResourceDescriptor());
            if (uri.getPath().equals("/im")) {
                conn.setAttachment(new ChatLink());
                return;
            }
            Run run = uri.getPath().startsWith("/class/") ? runs.get(uri.getPath().substring("/class/".length())) : null;
            if (run == null) {
                conn.close(3001, "no such class");
                return;
            }
            long userId = parseLong(params(uri.getRawQuery()).get("user_id"), -1);
            synchronized (run) {
                run.open(conn, userId);
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            if (conn.getAttachment() instanceof ChatLink) {
                Chat.links.remove(conn);
                return;
            }
            Client client = conn.getAttachment();
            if (client != null) {
                synchronized (client.run) {
                    client.run.close(conn, client.userId);
                }
            }
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            if (conn.getAttachment() instanceof ChatLink) {
                Chat.receive(conn, message);
                return;
            }
            Client client = conn.getAttachment();
            if (client == null) {
                return;
            }
            synchronized (client.run) {
                client.run.receive(conn, client.userId, message);
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            System.err.println("class server: " + ex);
        }
    }

    // ---- one run of the lesson ----

    private static class Run {
        final String id;
        /** The class's start (the class json's start_at); every time on the wire is in ms from it. */
        final long origin;
        final int late;
        final JsonObject room = new JsonObject();
        final JsonArray stages = new JsonArray();
        /** The lesson.json stages the run plays, in its order (with ?pause=1 a 暂停中 after the first 视频授课). */
        final JsonArray plan = new JsonArray();
        final List<WebSocket> conns = new ArrayList<>();
        final JsonArray seen = new JsonArray();
        /** user id → exercise id → {answer, correct, score, speed, stage_index}, in the order answered. */
        final Map<Long, Map<Integer, JsonObject>> answers = new HashMap<>();
        final Map<Long, Integer> hongBaoOpened = new HashMap<>();
        final Set<Long> gaveFlower = new HashSet<>();
        final Set<Long> leftEarly = new HashSet<>();
        /** Test-side controls: see stall and refuse. */
        volatile boolean stalled;
        volatile boolean refusing;
        final AtomicInteger refused = new AtomicInteger();
        int nextPacket;
        int current = -1;
        /** Entered with ?races=1; the races are timed when the 课前预习 stage begins. */
        volatile boolean withRaces;
        RaceRun races;
        ScheduledFuture<?> next;

        Run(String id, long origin, int late, boolean pause) {
            this.id = id;
            this.origin = origin;
            this.late = late;
            room.add("class", lesson.get("class").deepCopy());
            room.add("lesson", lesson.get("lesson").deepCopy());
            room.add("groups", lesson.get("groups").deepCopy());
            JsonArray users = lesson.getAsJsonArray("users").deepCopy();
            for (JsonElement e : users) {
                JsonObject user = e.getAsJsonObject();
                user.addProperty("is_later", 0);
                user.addProperty("achieve_count", 0);
                user.addProperty("class_score", 0);
                user.addProperty("praise_count", 0);
                user.add("praise_list", new JsonArray());
                user.addProperty("allowed_to_hong_bao", false);
                user.addProperty("hong_bao_count", 0);
                user.addProperty("hong_bao_title", "");
                user.addProperty("total_hong_bao_count", 0);
            }
            room.add("users", users);
            for (JsonElement e : lesson.getAsJsonArray("stages")) {
                plan.add(e);
                if (pause && "视频授课".equals(e.getAsJsonObject().get("name").getAsString())) {
                    // the pause lasts until the user goes on (or ten minutes)
                    JsonObject paused = new JsonObject();
                    paused.addProperty("name", STAGE_PAUSE);
                    paused.addProperty("seconds", 600);
                    paused.add("content", new JsonObject());
                    plan.add(paused);
                    pause = false;
                }
            }
            int index = 0;
            for (JsonElement e : plan) {
                JsonObject from = e.getAsJsonObject();
                JsonObject stage = new JsonObject();
                stage.addProperty("index", index++);
                stage.addProperty("name", from.get("name").getAsString());
                stage.addProperty("display_name", from.get("name").getAsString());
                stage.addProperty("max_duration", from.get("seconds").getAsLong() * 1000);
                stage.addProperty("duration", from.get("seconds").getAsLong() * 1000);
                stage.add("content", from.get("content").deepCopy());
                stages.add(stage);
            }
            updateScores();
        }

        long now() {
            return System.currentTimeMillis() - origin;
        }

        JsonObject stage(int index) {
            return stages.get(index).getAsJsonObject();
        }

        /** The run's links for this user: the class json's http_urls and the room's links. */
        JsonObject links(long userId) {
            JsonObject links = new JsonObject();
            for (String name : new String[]{"pk_info", "class_score", "exercises_review", "next_lesson", "exercise", "survey",
                    "reward_task", "leave_room", "submit_exercise", "pause_lesson", "submit_result"}) {
                links.addProperty(name, StubServer.url("/api/class/" + id + "/" + name + "?user_id=" + userId));
            }
            return links;
        }

        // -- connections --

        void open(WebSocket conn, long userId) {
            JsonObject user = user(userId);
            if (user == null || "AI助教".equals(user.get("role").getAsString())) {
                conn.close(3004, "not in this class");
                return;
            }
            for (WebSocket other : new ArrayList<>(conns)) {
                Client c = other.getAttachment();
                if (c.userId == userId) {
                    // one device per user: the older connection is told it was logged in elsewhere
                    conns.remove(other);
                    other.setAttachment(null);
                    other.close(3006, "logged in on another device");
                }
            }
            conn.setAttachment(new Client(this, userId));
            conns.add(conn);
            if (current < 0) {
                begin(userId);
            }
            JsonObject welcome = new JsonObject();
            welcome.add("id", user.get("id"));
            welcome.add("name", user.get("name"));
            welcome.add("head_img", user.get("head_img"));
            send(conn, "welcome", welcome);
            boolean wasLiving = user.get("living").getAsBoolean();
            user.addProperty("living", true);
            if (!wasLiving) {
                broadcastExcept(conn, "new_user_enter", user);
            }
        }

        void close(WebSocket conn, long userId) {
            if (!conns.remove(conn)) {
                return;
            }
            leave(userId);
        }

        void leave(long userId) {
            if (connected(userId)) {
                return;
            }
            JsonObject user = user(userId);
            if (user != null && user.get("living").getAsBoolean()) {
                user.addProperty("living", false);
                if (current < stages.size() - 1) {
                    leftEarly.add(userId);
                }
                broadcast("user_leave", user);
            }
        }

        // -- the lesson's clock --

        /** The lesson begins when its first client connects (or `late` seconds before). */
        void begin(long userId) {
            long at = now() - late * 1000L;
            for (JsonElement e : stages) {
                JsonObject stage = e.getAsJsonObject();
                stage.addProperty("start_at", at);
                at += stage.get("max_duration").getAsLong();
            }
            user(userId).addProperty("is_later", late > 0 ? 1 : 0);
            int due = 0;
            while (due + 1 < stages.size() && stage(due + 1).get("start_at").getAsLong() <= now()) {
                due++;
            }
            for (int i = 0; i <= due; i++) {
                enter(i, false);
            }
        }

        /** Makes stage `index` the current one: tells the clients, pushes what the stage brings, times the next. */
        void enter(int index, boolean tell) {
            current = index;
            JsonObject stage = stage(index);
            if (tell) {
                JsonObject data = new JsonObject();
                data.addProperty("stage_index", index);
                data.add("start_at", stage.get("start_at"));
                broadcast("enter_stage", data);
                JsonObject from = plan.get(index).getAsJsonObject();
                if (from.has("push")) {
                    for (JsonElement type : from.getAsJsonArray("push")) {
                        broadcast(type.getAsString(), build(type.getAsString(), -1));
                    }
                }
            }
            if (STAGE_INTERRUPT.equals(stage.get("name").getAsString())) {
                classmatesAnswer(index, false);
            }
            if (withRaces && races == null && STAGE_PREVIEW.equals(stage.get("name").getAsString())) {
                races = new RaceRun(this, stage.get("start_at").getAsLong());
            }
            assignRest(tell);
            if (next != null) {
                next.cancel(false);
                next = null;
            }
            if (index + 1 < stages.size()) {
                final int following = index + 1;
                long delay = Math.max(0, stage(following).get("start_at").getAsLong() - now());
                next = clock.schedule(() -> {
                    synchronized (Run.this) {
                        if (current == following - 1) {
                            enter(following, true);
                        }
                    }
                }, delay, TimeUnit.MILLISECONDS);
            }
        }

        /** A client moves the lesson to a stage, passed_time ms into it; the stages after it follow on. */
        void jump(int index, long passed) {
            long at = now() - passed;
            for (int i = index; i < stages.size(); i++) {
                stage(i).addProperty("start_at", at);
                at += stage(i).get("max_duration").getAsLong();
            }
            for (int i = current + 1; i < index; i++) {
                if (STAGE_INTERRUPT.equals(stage(i).get("name").getAsString())) {
                    classmatesAnswer(i, true);
                }
            }
            enter(index, true);
        }

        /** The classmates in lesson.json answer an interrupt stage's exercises at their own speed (all at once if skipped). */
        void classmatesAnswer(final int index, boolean skipped) {
            Set<Integer> ids = exerciseIds(index);
            for (JsonElement e : lesson.getAsJsonArray("classmates")) {
                final JsonObject mate = e.getAsJsonObject();
                final long userId = mate.get("user_id").getAsLong();
                long at = stage(index).get("start_at").getAsLong();
                for (JsonElement a : mate.getAsJsonArray("answers")) {
                    final JsonObject answer = a.getAsJsonObject();
                    if (!ids.contains(answer.get("exercise_id").getAsInt())) {
                        continue;
                    }
                    at += answer.get("speed").getAsLong();
                    long delay = at - now();
                    if (delay <= 0 || skipped) {
                        submit(userId, answer.get("exercise_id").getAsInt(), answer.get("answer").getAsString(), answer.get("speed").getAsLong());
                    } else {
                        clock.schedule(() -> {
                            synchronized (Run.this) {
                                submit(userId, answer.get("exercise_id").getAsInt(), answer.get("answer").getAsString(),
                                        answer.get("speed").getAsLong());
                            }
                        }, delay, TimeUnit.MILLISECONDS);
                    }
                }
            }
        }

        JsonObject schedule(boolean partial) {
            JsonObject schedule = new JsonObject();
            schedule.addProperty("current_stage", current);
            schedule.addProperty("total_stage", stages.size());
            schedule.addProperty("partial", partial);
            JsonArray list = new JsonArray();
            for (int i = 0; i < stages.size(); i++) {
                JsonObject stage = stage(i).deepCopy();
                stage.addProperty("state", i < current ? "已过去" : i == current ? "进行中" : "未开始");
                if (partial) {
                    stage.remove("content");
                }
                list.add(stage);
            }
            schedule.add("stages", list);
            return schedule;
        }

        // -- what the clients send --

        void receive(WebSocket conn, long userId, String text) {
            JsonObject message;
            try {
                message = new JsonParser().parse(text).getAsJsonObject();
            } catch (RuntimeException e) {
                send(conn, "error", error("消息格式不对"));
                return;
            }
            JsonObject record = message.deepCopy();
            record.addProperty("user_id", userId);
            seen.add(record);
            String type = message.has("type") ? message.get("type").getAsString() : "";
            JsonObject data = message.has("data") && message.get("data").isJsonObject() ? message.getAsJsonObject("data") : new JsonObject();
            JsonObject me = user(userId);
            switch (type) {
                case "ping": {
                    JsonObject pong = new JsonObject();
                    long now = now();
                    pong.addProperty("timestamp", now);
                    pong.addProperty("delay", data.has("timestamp") ? now - data.get("timestamp").getAsLong() : 0);
                    send(conn, "pong", pong);
                    break;
                }
                case "pong":
                    break;
                case "get_schedule":
                    send(conn, "schedule", schedule(data.has("no_content") && data.get("no_content").getAsBoolean()));
                    break;
                case "get_room":
                    send(conn, "room", room(userId));
                    break;
                case "enter_stage": {
                    int index = data.has("stage_index") ? data.get("stage_index").getAsInt() : -1;
                    if (index < 0 || index >= stages.size()) {
                        send(conn, "error", error("没有第" + index + "个环节"));
                    } else {
                        jump(index, data.has("passed_time") ? Math.max(0, data.get("passed_time").getAsLong()) : 0);
                    }
                    break;
                }
                case "submit_exercise": {
                    JsonObject result = submit(userId, data.has("exercise_id") ? data.get("exercise_id").getAsInt() : -1,
                            data.has("user_answer") ? data.get("user_answer").getAsString() : "",
                            data.has("speed") ? data.get("speed").getAsLong() : 0);
                    if (result == null) {
                        send(conn, "error", error("没有这道题"));
                    }
                    break;
                }
                case "get_exercises_statistics":
                    send(conn, "exercises_statistics", build("exercises_statistics", userId));
                    break;
                case "get_pk_summary":
                    send(conn, "pk_summary", build("pk_summary", userId));
                    break;
                case "choose_group":
                    chooseGroup(me);
                    break;
                case "dian_zan": {
                    JsonObject target = user(data.has("target_user_id") ? data.get("target_user_id").getAsLong() : -1);
                    if (target == null) {
                        send(conn, "error", error("没有这个用户"));
                        break;
                    }
                    target.addProperty("praise_count", target.get("praise_count").getAsInt() + 1);
                    // praise_list: the users this user has liked
                    me.getAsJsonArray("praise_list").add(target.get("id"));
                    JsonObject zan = new JsonObject();
                    zan.add("target_user_id", target.get("id"));
                    zan.addProperty("from_user_id", userId);
                    broadcast("dian_zan", zan);
                    break;
                }
                case "flower_to_user":
                    flower(conn, me, data);
                    break;
                case "message_to_user": {
                    JsonObject target = user(data.has("target_user_id") ? data.get("target_user_id").getAsLong() : -1);
                    if (target == null || !data.has("message")) {
                        send(conn, "error", error("没有这个用户"));
                        break;
                    }
                    sendTo(target.get("id").getAsLong(), "message_to_user", privateMessage(userId, target.get("id").getAsLong(),
                            data.get("message").getAsString()));
                    break;
                }
                case "message_to_robot":
                    robot(conn, userId, data.has("message") ? data.get("message").getAsString() : "");
                    break;
                case "forbid_user_talk":
                case "unblock_user_talk": {
                    if (!ROLE_INSTRUCTOR.equals(me.get("role").getAsString())) {
                        send(conn, "error", error("只有助教可以" + ("forbid_user_talk".equals(type) ? "禁言" : "解除禁言")));
                        break;
                    }
                    // the chat holds the ban (or lifts it) before the class hears of it
                    Chat.mute(string(data, "group_id"), "nmb_" + string(data, "target_user_id"),
                            "forbid_user_talk".equals(type) ? parseLong(string(data, "duration"), 0) : 0);
                    JsonObject ban = data.deepCopy();
                    ban.addProperty("from_user_id", userId);
                    broadcast(type, ban);
                    break;
                }
                case "report_abuse": {
                    JsonObject ack = new JsonObject();
                    ack.addProperty("target_user_id", parseLong(data.has("target_user_id") ? data.get("target_user_id").getAsString() : null, -1));
                    ack.addProperty("from_user_id", userId);
                    ack.add("msg_seq", data.get("msg_seq"));
                    ack.addProperty("message", "举报已受理：" + string(data, "reason") + "（" + string(data, "msg_content") + "）");
                    send(conn, "report_abuse", ack);
                    for (WebSocket c : conns) {
                        if (c != conn && ROLE_INSTRUCTOR.equals(user(((Client) c.getAttachment()).userId).get("role").getAsString())) {
                            send(c, "report_abuse", ack);
                        }
                    }
                    break;
                }
                case "upload_user_state": {
                    JsonObject state = new JsonObject();
                    state.addProperty("focus", data.has("focus") ? data.get("focus").getAsLong() : 0);
                    state.addProperty("userpresent", data.has("userpresent") ? data.get("userpresent").getAsLong() : 0);
                    me.add("face_detect_state", state);
                    break;
                }
                case "get_hong_bao_access":
                    send(conn, "hong_bao_access", build("hong_bao_access", userId));
                    break;
                case "open_hong_bao":
                    openHongBao(conn, me, data.has("id") ? data.get("id").getAsLong() : 0);
                    break;
                case "video_buffered":
                case "video_loading":
                    break;
                default:
                    send(conn, "error", error("不认识的消息：" + type));
                    break;
            }
        }

        /** Once the grouping results are due (or passed), the students who picked no card are put in a group as if they had. */
        void assignRest(boolean tell) {
            for (int i = 0; i <= current; i++) {
                if (STAGE_GROUPS.equals(stage(i).get("name").getAsString())) {
                    for (JsonElement e : room.getAsJsonArray("users")) {
                        JsonObject user = e.getAsJsonObject();
                        if (ROLE_STUDENT.equals(user.get("role").getAsString()) && group(user.get("group").getAsLong()) == null) {
                            chooseGroup(user, tell);
                        }
                    }
                    return;
                }
            }
        }

        JsonObject group(long id) {
            for (JsonElement e : room.getAsJsonArray("groups")) {
                if (e.getAsJsonObject().get("id").getAsLong() == id) {
                    return e.getAsJsonObject();
                }
            }
            return null;
        }

        void chooseGroup(JsonObject me) {
            chooseGroup(me, true);
        }

        /** The student's group, or the one with the fewest members (the first of equals) for one who has none yet. */
        void chooseGroup(JsonObject me, boolean tell) {
            JsonArray groups = room.getAsJsonArray("groups");
            JsonObject chosen = group(me.get("group").getAsLong());
            if (chosen == null) {
                for (JsonElement e : groups) {
                    JsonObject group = e.getAsJsonObject();
                    if (chosen == null || group.getAsJsonArray("user_id_list").size() < chosen.getAsJsonArray("user_id_list").size()) {
                        chosen = group;
                    }
                }
                chosen.getAsJsonArray("user_id_list").add(me.get("id"));
                me.add("group", chosen.get("id"));
            }
            if (!tell) {
                return;
            }
            JsonObject assign = new JsonObject();
            assign.add("user_id", me.get("id"));
            assign.add("group_id", chosen.get("id"));
            broadcast("assign_group", assign);
        }

        void flower(WebSocket conn, JsonObject me, JsonObject data) {
            JsonObject target = user(data.has("target_user_id") ? data.get("target_user_id").getAsLong() : -1);
            int count = data.has("count") ? data.get("count").getAsInt() : 0;
            int left = me.get("flower_count").getAsInt();
            if (target == null || count <= 0) {
                send(conn, "error", error("送花失败"));
                return;
            }
            if (left < count) {
                send(conn, "error", error("鲜花不足，还剩" + left + "朵"));
                return;
            }
            me.addProperty("flower_count", left - count);
            target.addProperty("flower_count", target.get("flower_count").getAsInt() + count);
            gaveFlower.add(me.get("id").getAsLong());
            JsonObject flower = new JsonObject();
            flower.add("target_user_id", target.get("id"));
            flower.add("from_user_id", me.get("id"));
            flower.addProperty("count", count);
            flower.addProperty("remaincount", left - count);
            broadcast("flower_to_user", flower);
        }

        void robot(WebSocket conn, long userId, String question) {
            JsonObject lessonInfo = room.getAsJsonObject("lesson");
            long robotId = lessonInfo.get("AI_instructor_id").getAsLong();
            String reply = null;
            for (JsonElement e : lesson.getAsJsonArray("robot")) {
                for (JsonElement keyword : e.getAsJsonObject().getAsJsonArray("keywords")) {
                    if (reply == null && question.contains(keyword.getAsString())) {
                        reply = e.getAsJsonObject().get("reply").getAsString();
                    }
                }
            }
            if (reply == null) {
                reply = "小智收到你的问题“" + question + "”，已经转给" + lessonInfo.get("instructor_name").getAsString() + "老师";
                sendTo(lessonInfo.get("instructor_id").getAsLong(), "message_to_user",
                        privateMessage(userId, lessonInfo.get("instructor_id").getAsLong(), question));
            }
            send(conn, "message_to_user", privateMessage(robotId, userId, reply));
        }

        void openHongBao(WebSocket conn, JsonObject me, long packetId) {
            JsonObject rules = lesson.getAsJsonObject("hong_bao");
            JsonArray packets = rules.getAsJsonArray("packets");
            long userId = me.get("id").getAsLong();
            int opened = hongBaoOpened.containsKey(userId) ? hongBaoOpened.get(userId) : 0;
            JsonObject content = new JsonObject();
            content.addProperty("id", packetId);
            boolean may = STAGE_HONGBAO.equals(stage(current).get("name").getAsString()) && "YES".equals(access(me))
                    && opened < rules.get("per_user").getAsInt() && nextPacket < packets.size();
            if (!may) {
                content.addProperty("content_type", "现金");
                content.addProperty("count", 0);
                send(conn, "hong_bao_content", content);
                return;
            }
            JsonObject packet = packets.get(nextPacket++).getAsJsonObject();
            hongBaoOpened.put(userId, opened + 1);
            int count = packet.get("count").getAsInt();
            me.addProperty("hong_bao_count", opened + 1);
            me.addProperty("total_hong_bao_count", me.get("total_hong_bao_count").getAsInt() + count);
            content.add("content_type", packet.get("content_type"));
            content.addProperty("count", count);
            send(conn, "hong_bao_content", content);
            JsonObject grabbed = new JsonObject();
            grabbed.addProperty("user_id", userId);
            grabbed.addProperty("count", count);
            grabbed.add("content_type", packet.get("content_type"));
            broadcastExcept(conn, "send_hong_bao", grabbed);
        }

        String access(JsonObject user) {
            return ROLE_STUDENT.equals(user.get("role").getAsString())
                    && user.get("correct_exercises_count").getAsInt() >= lesson.getAsJsonObject("hong_bao").get("min_correct").getAsInt()
                    ? "YES" : "NO";
        }

        // -- exercises and scores --

        /** Scores an answer with the lesson's answer key; null when the lesson has no such exercise. */
        JsonObject submit(long userId, int exerciseId, String answer, long speed) {
            int stageIndex = -1;
            JsonObject exercise = null;
            for (int i = 0; i < stages.size() && exercise == null; i++) {
                for (JsonObject e : exercises(i)) {
                    if (e.get("id").getAsInt() == exerciseId) {
                        exercise = e;
                        stageIndex = i;
                    }
                }
            }
            JsonObject user = user(userId);
            if (exercise == null || user == null) {
                return null;
            }
            Map<Integer, JsonObject> mine = answers.get(userId);
            if (mine == null) {
                mine = new LinkedHashMap<>();
                answers.put(userId, mine);
            }
            boolean correct = check(exercise, answer);
            JsonObject result = new JsonObject();
            result.addProperty("exercise_id", exerciseId);
            result.addProperty("stage_index", stageIndex);
            result.addProperty("answer", answer);
            result.addProperty("correct", correct);
            result.addProperty("score", correct ? exercise.get("score").getAsInt() : 0);
            result.addProperty("speed", speed);
            if (!mine.containsKey(exerciseId)) {
                mine.put(exerciseId, result);
                updateScores();
                broadcast("users", build("users", -1));
                Set<Integer> ids = exerciseIds(stageIndex);
                if (mine.keySet().containsAll(ids)) {
                    int score = 0;
                    int right = 0;
                    long time = 0;
                    for (int id : ids) {
                        score += mine.get(id).get("score").getAsInt();
                        right += mine.get(id).get("correct").getAsBoolean() ? 1 : 0;
                        time += mine.get(id).get("speed").getAsLong();
                    }
                    JsonObject finished = new JsonObject();
                    finished.addProperty("user_id", userId);
                    finished.addProperty("stage_index", stageIndex);
                    finished.addProperty("score", score);
                    finished.addProperty("time_consume", time);
                    finished.addProperty("correct_rate", ids.isEmpty() ? 0f : right / (float) ids.size());
                    broadcast("finished_exercise", finished);
                }
            }
            JsonObject reply = mine.get(exerciseId).deepCopy();
            reply.addProperty("current_score", user.get("current_score").getAsLong());
            return reply;
        }

        /** Recomputes every student's counts, rates and ranks, and the groups' scores, from the answers. */
        void updateScores() {
            List<Integer> all = new ArrayList<>();
            for (int i = 0; i < stages.size(); i++) {
                all.addAll(exerciseIds(i));
            }
            List<JsonObject> students = new ArrayList<>();
            for (JsonElement e : room.getAsJsonArray("users")) {
                JsonObject user = e.getAsJsonObject();
                Map<Integer, JsonObject> mine = answers.containsKey(user.get("id").getAsLong())
                        ? answers.get(user.get("id").getAsLong()) : Collections.<Integer, JsonObject>emptyMap();
                int right = 0;
                long score = 0;
                long time = 0;
                JsonArray results = new JsonArray();
                for (int id : all) {
                    JsonObject a = mine.get(id);
                    results.add(a == null ? -1 : a.get("correct").getAsBoolean() ? 1 : 0);
                    if (a != null) {
                        right += a.get("correct").getAsBoolean() ? 1 : 0;
                        score += a.get("score").getAsLong();
                        time += a.get("speed").getAsLong();
                    }
                }
                user.addProperty("finished_exercises_count", mine.size());
                user.addProperty("correct_exercises_count", right);
                user.addProperty("current_score", score);
                user.addProperty("correct_rate", mine.isEmpty() ? 0f : right / (float) mine.size());
                user.addProperty("exercises_correct_rate", all.isEmpty() ? 0f : right / (float) all.size());
                user.add("exercises_results", results);
                user.addProperty("total_time", time);
                user.addProperty("rank_in_class", -1);
                user.addProperty("rank_in_group", -1);
                if (ROLE_STUDENT.equals(user.get("role").getAsString()) && !mine.isEmpty()) {
                    students.add(user);
                }
            }
            Collections.sort(students, (a, b) -> a.get("current_score").getAsLong() != b.get("current_score").getAsLong()
                    ? Long.compare(b.get("current_score").getAsLong(), a.get("current_score").getAsLong())
                    : Long.compare(a.get("total_time").getAsLong(), b.get("total_time").getAsLong()));
            Map<Long, Integer> inGroup = new HashMap<>();
            for (int i = 0; i < students.size(); i++) {
                JsonObject user = students.get(i);
                long group = user.get("group").getAsLong();
                int rank = inGroup.containsKey(group) ? inGroup.get(group) : 0;
                user.addProperty("rank_in_class", i);
                user.addProperty("rank_in_group", rank);
                inGroup.put(group, rank + 1);
            }
            for (JsonElement e : room.getAsJsonArray("groups")) {
                JsonObject group = e.getAsJsonObject();
                long score = 0;
                for (JsonElement id : group.getAsJsonArray("user_id_list")) {
                    JsonObject user = user(id.getAsLong());
                    score += user == null ? 0 : user.get("current_score").getAsLong();
                }
                group.addProperty("score", score);
            }
        }

        List<JsonObject> exercises(int stageIndex) {
            List<JsonObject> list = new ArrayList<>();
            JsonElement content = stage(stageIndex).get("content");
            if (STAGE_INTERRUPT.equals(stage(stageIndex).get("name").getAsString()) && content.isJsonObject()
                    && content.getAsJsonObject().has("exercises")) {
                for (JsonElement e : content.getAsJsonObject().getAsJsonArray("exercises")) {
                    list.add(e.getAsJsonObject());
                }
            }
            return list;
        }

        Set<Integer> exerciseIds(int stageIndex) {
            Set<Integer> ids = new java.util.LinkedHashSet<>();
            for (JsonObject e : exercises(stageIndex)) {
                ids.add(e.get("id").getAsInt());
            }
            return ids;
        }

        /** The latest interrupt stage that has come due, or -1. */
        int lastInterrupt() {
            for (int i = current; i >= 0; i--) {
                if (STAGE_INTERRUPT.equals(stage(i).get("name").getAsString())) {
                    return i;
                }
            }
            return -1;
        }

        /** Each group's students ranked by their score on these exercises. */
        JsonArray groupResults(Set<Integer> ids) {
            JsonArray results = new JsonArray();
            for (JsonElement g : room.getAsJsonArray("groups")) {
                JsonObject group = g.getAsJsonObject();
                List<JsonObject> ranks = new ArrayList<>();
                long total = 0;
                int answered = 0;
                for (JsonElement id : group.getAsJsonArray("user_id_list")) {
                    JsonObject user = user(id.getAsLong());
                    if (user == null || !ROLE_STUDENT.equals(user.get("role").getAsString())) {
                        continue;
                    }
                    Map<Integer, JsonObject> mine = answers.containsKey(id.getAsLong()) ? answers.get(id.getAsLong())
                            : Collections.<Integer, JsonObject>emptyMap();
                    int score = 0;
                    int right = 0;
                    int wrong = 0;
                    long time = 0;
                    for (int exerciseId : ids) {
                        JsonObject a = mine.get(exerciseId);
                        if (a != null) {
                            score += a.get("score").getAsInt();
                            right += a.get("correct").getAsBoolean() ? 1 : 0;
                            wrong += a.get("correct").getAsBoolean() ? 0 : 1;
                            time += a.get("speed").getAsLong();
                        }
                    }
                    JsonObject rank = new JsonObject();
                    rank.add("user_id", user.get("id"));
                    rank.add("name", user.get("name"));
                    rank.add("head_img", user.get("head_img"));
                    rank.addProperty("score", score);
                    rank.addProperty("finished_exercise", !ids.isEmpty() && right + wrong == ids.size());
                    rank.addProperty("correct_exercises", right);
                    rank.addProperty("error_exercises", wrong);
                    rank.addProperty("unfinish_exercises", ids.size() - right - wrong);
                    rank.addProperty("exercise_total_time", time / 1000);
                    ranks.add(rank);
                    if (right + wrong > 0) {
                        total += score;
                        answered++;
                    }
                }
                Collections.sort(ranks, (a, b) -> a.get("score").getAsInt() != b.get("score").getAsInt()
                        ? b.get("score").getAsInt() - a.get("score").getAsInt()
                        : a.get("exercise_total_time").getAsInt() - b.get("exercise_total_time").getAsInt());
                JsonObject result = new JsonObject();
                result.add("group_id", group.get("id"));
                result.add("name", group.get("name"));
                result.add("img", group.get("img"));
                result.addProperty("average_score", answered == 0 ? 0f : total / (float) answered);
                JsonArray rankArray = new JsonArray();
                for (JsonObject rank : ranks) {
                    rankArray.add(rank);
                }
                result.add("rank", rankArray);
                results.add(result);
            }
            return results;
        }

        /** A message the server pushes, built from the run's state; userId -1 when it goes to everyone. */
        JsonObject build(String type, long userId) {
            JsonObject data = new JsonObject();
            switch (type) {
                case "room":
                    return room(userId);
                case "class":
                case "lesson":
                    return room.getAsJsonObject(type).deepCopy();
                case "groups":
                    data.add("groups", room.get("groups").deepCopy());
                    return data;
                case "users": {
                    JsonArray users = new JsonArray();
                    for (JsonElement e : room.getAsJsonArray("users")) {
                        JsonObject user = e.getAsJsonObject();
                        JsonObject u = new JsonObject();
                        for (String key : new String[]{"id", "correct_exercises_count", "correct_rate", "exercises_correct_rate",
                                "current_score", "finished_exercises_count", "rank_in_class", "rank_in_group", "exercises_results"}) {
                            u.add(key, user.get(key));
                        }
                        users.add(u);
                    }
                    data.add("users", users);
                    return data;
                }
                case "pk_summary": {
                    int stage = lastInterrupt();
                    data.add("groups_results", groupResults(stage < 0 ? Collections.<Integer>emptySet() : exerciseIds(stage)));
                    return data;
                }
                case "exercises_statistics": {
                    JsonObject stats = new JsonObject();
                    for (int i = 0; i <= current; i++) {
                        for (int id : exerciseIds(i)) {
                            JsonArray living = new JsonArray();
                            JsonArray right = new JsonArray();
                            for (JsonElement e : room.getAsJsonArray("users")) {
                                JsonObject user = e.getAsJsonObject();
                                long uid = user.get("id").getAsLong();
                                if (!ROLE_STUDENT.equals(user.get("role").getAsString())) {
                                    continue;
                                }
                                JsonObject a = answers.containsKey(uid) ? answers.get(uid).get(id) : null;
                                if (user.get("living").getAsBoolean() || a != null) {
                                    living.add(uid);
                                }
                                if (a != null && a.get("correct").getAsBoolean()) {
                                    right.add(uid);
                                }
                            }
                            JsonObject stat = new JsonObject();
                            stat.add("all_living_users", living);
                            stat.add("correct_users", right);
                            stats.add(String.valueOf(id), stat);
                        }
                    }
                    data.add("msg_data", stats);
                    return data;
                }
                case "hong_bao_access":
                    data.addProperty("access", access(user(userId)));
                    return data;
                case "prepare_hong_bao_falling":
                case "hong_bao_stop_falling": {
                    int best = 0;
                    for (JsonElement e : room.getAsJsonArray("users")) {
                        best = Math.max(best, e.getAsJsonObject().get("total_hong_bao_count").getAsInt());
                    }
                    JsonArray users = new JsonArray();
                    for (JsonElement e : room.getAsJsonArray("users")) {
                        JsonObject user = e.getAsJsonObject();
                        if (!ROLE_STUDENT.equals(user.get("role").getAsString())) {
                            continue;
                        }
                        JsonObject u = new JsonObject();
                        u.add("id", user.get("id"));
                        if (type.startsWith("prepare")) {
                            user.addProperty("allowed_to_hong_bao", "YES".equals(access(user)));
                            u.add("allowed_to_hong_bao", user.get("allowed_to_hong_bao"));
                        } else {
                            int total = user.get("total_hong_bao_count").getAsInt();
                            user.addProperty("hong_bao_title", total == 0 ? "下次加油" : total == best ? "手气最佳" : "手气不错");
                            u.add("hong_bao_count", user.get("hong_bao_count"));
                            u.add("hong_bao_title", user.get("hong_bao_title"));
                            u.add("total_hong_bao_count", user.get("total_hong_bao_count"));
                        }
                        users.add(u);
                    }
                    data.add("users", users);
                    return data;
                }
                case "query_user_state":
                default:
                    return data;
            }
        }

        JsonObject room(long userId) {
            JsonObject copy = room.deepCopy();
            for (JsonElement e : copy.getAsJsonArray("users")) {
                e.getAsJsonObject().remove("total_time");
            }
            copy.add("links", links(userId));
            return copy;
        }

        // -- HTTP of the run (the class json's http_urls and the room's links) --

        void http(HttpExchange exchange, String name, Map<String, String> query) throws IOException {
            long userId = parseLong(query.get("user_id"), -1);
            JsonObject user = user(userId);
            if (name.equals("seen")) {
                StubServer.send(exchange, 200, "application/json; charset=utf-8", seen.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (user == null && !name.equals("next_lesson") && !name.equals("exercise")) {
                StubServer.send(exchange, 403, "text/plain", "user_id is not in this class".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (name.startsWith("race")) {
                if (races == null) {
                    StubServer.send(exchange, 404, "text/plain", "no races in this class now".getBytes(StandardCharsets.UTF_8));
                } else {
                    races.http(exchange, name, user, query);
                }
                return;
            }
            switch (name) {
                case "next_lesson":
                    StubServer.sendJson(exchange, lesson.getAsJsonObject("next_lesson"));
                    break;
                case "exercise":
                    StubServer.sendJson(exchange, lesson.getAsJsonObject("homework"));
                    break;
                case "pk_info": {
                    Set<Integer> all = new java.util.LinkedHashSet<>();
                    for (int i = 0; i <= current; i++) {
                        all.addAll(exerciseIds(i));
                    }
                    JsonObject pk = new JsonObject();
                    pk.add("my_score", user.get("current_score"));
                    pk.addProperty("my_rank_in_group", user.get("rank_in_group").getAsInt() + 1);
                    pk.add("groups_results", groupResults(all));
                    StubServer.sendJson(exchange, pk);
                    break;
                }
                case "class_score":
                    StubServer.sendJson(exchange, classScore(user));
                    break;
                case "exercises_review":
                    if ("POST".equals(exchange.getRequestMethod())) {
                        // the answers given in a review ({exercises: [...]}) are scored as a playback's
                        http(exchange, "submit_result", query);
                    } else {
                        StubServer.sendJson(exchange, review(userId));
                    }
                    break;
                case "reward_task":
                    StubServer.sendJson(exchange, medals(user));
                    break;
                case "medal": {
                    JsonObject claimed = new JsonObject();
                    boolean earned = false;
                    for (JsonElement m : medals(user).getAsJsonArray("medal_msg")) {
                        earned |= m.getAsJsonObject().get("name").getAsString().equals(query.get("name"));
                    }
                    claimed.addProperty("error_code", earned ? 0 : 1);
                    StubServer.sendJson(exchange, claimed);
                    break;
                }
                case "survey":
                    StubServer.send(exchange, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                            + "<title>课堂反馈</title></head><body id=\"survey\"><h1>" + room.getAsJsonObject("lesson").get("lesson_name").getAsString()
                            + "</h1><p>" + user.get("name").getAsString() + "，这节课你觉得怎么样？</p></body></html>").getBytes(StandardCharsets.UTF_8));
                    break;
                case "leave_room":
                    for (WebSocket c : new ArrayList<>(conns)) {
                        if (((Client) c.getAttachment()).userId == userId) {
                            conns.remove(c);
                        }
                    }
                    leave(userId);
                    StubServer.sendJson(exchange, result("SUCC", user.get("name").getAsString() + "离开教室"));
                    break;
                case "submit_exercise": {
                    Map<String, String> form = params(body(exchange));
                    JsonObject scored = submit(userId, (int) parseLong(form.get("exercise_id"), -1), form.containsKey("user_answer")
                            ? form.get("user_answer") : "", parseLong(form.get("speed"), 0));
                    if (scored == null) {
                        StubServer.sendJson(exchange, result("FAIL", "没有这道题"));
                    } else {
                        scored.addProperty("retcode", "SUCC");
                        StubServer.sendJson(exchange, scored);
                    }
                    break;
                }
                case "submit_result": {
                    JsonObject body = StubServer.readJson(exchange);
                    int scored = 0;
                    if (body != null && body.has("exercises")) {
                        for (JsonElement e : body.getAsJsonArray("exercises")) {
                            JsonObject a = e.getAsJsonObject();
                            if (submit(userId, a.get("exercise_id").getAsInt(), string(a, "user_answer"),
                                    a.has("speed") ? a.get("speed").getAsLong() : 0) != null) {
                                scored++;
                            }
                        }
                    }
                    JsonObject reply = result("SUCC", "scored " + scored + " exercises");
                    reply.add("current_score", user.get("current_score"));
                    StubServer.sendJson(exchange, reply);
                    break;
                }
                case "pause_lesson": {
                    String stageName = stage(current).get("name").getAsString();
                    if ((stageName.equals("视频授课") || stageName.equals("课间休息")) && current + 1 < stages.size()
                            && STAGE_PAUSE.equals(stage(current + 1).get("name").getAsString())) {
                        jump(current + 1, 0);
                        StubServer.sendJson(exchange, result("SUCC", "已暂停"));
                    } else {
                        StubServer.sendJson(exchange, result("FAIL", "当前环节“" + stageName + "”不能暂停"));
                    }
                    break;
                }
                default:
                    StubServer.send(exchange, 404, "text/plain", ("no link " + name).getBytes(StandardCharsets.UTF_8));
                    break;
            }
        }

        JsonObject classScore(JsonObject user) {
            JsonObject scores = lesson.getAsJsonObject("scores");
            long userId = user.get("id").getAsLong();
            boolean attended = user.get("living").getAsBoolean() && !leftEarly.contains(userId);
            int flowers = gaveFlower.contains(userId) ? scores.get("flower").getAsInt() : 0;
            int praise = user.get("praise_count").getAsInt() * scores.get("praise").getAsInt();
            JsonArray details = new JsonArray();
            details.add(item("出勤", attended ? scores.get("attendance").getAsInt() : 0, attended ? "全程在教室" : "中途离开过教室"));
            details.add(item("答题", user.get("current_score").getAsInt(), "答对" + user.get("correct_exercises_count").getAsInt()
                    + "题，共答" + user.get("finished_exercises_count").getAsInt() + "题"));
            details.add(item("互动", flowers + praise, "送花" + (flowers > 0 ? "1" : "0") + "次，获赞" + user.get("praise_count").getAsInt() + "次"));
            int total = 0;
            for (JsonElement e : details) {
                total += e.getAsJsonObject().get("score").getAsInt();
            }
            user.addProperty("class_score", total);
            int students = 0;
            int beaten = 0;
            for (JsonElement e : room.getAsJsonArray("users")) {
                JsonObject other = e.getAsJsonObject();
                if (ROLE_STUDENT.equals(other.get("role").getAsString()) && other != user) {
                    students++;
                    if (other.get("current_score").getAsLong() < user.get("current_score").getAsLong()) {
                        beaten++;
                    }
                }
            }
            JsonObject score = new JsonObject();
            score.add("name", user.get("name"));
            score.add("head_img", user.get("head_img"));
            score.addProperty("rank", students == 0 ? 1f : beaten / (float) students);
            score.add("scoreDetails", details);
            return score;
        }

        JsonObject item(String desc, int score, String explain) {
            JsonObject item = new JsonObject();
            item.addProperty("desc", desc);
            item.addProperty("score", score);
            item.addProperty("explain", explain);
            return item;
        }

        /** The exercise review (ExerciseReview) and the review screen's data (ReviewData) in one answer. */
        JsonObject review(long userId) {
            JsonObject review = new JsonObject();
            JsonArray list = new JsonArray();
            JsonArray reviewStages = new JsonArray();
            int index = 0;
            for (int i = 0; i < stages.size(); i++) {
                if (!exercises(i).isEmpty()) {
                    JsonObject reviewStage = stage(i).deepCopy();
                    reviewStage.getAsJsonObject("content").add("group_answers", groupAnswers(i));
                    reviewStages.add(reviewStage);
                }
                for (JsonObject exercise : exercises(i)) {
                    int id = exercise.get("id").getAsInt();
                    JsonObject a = answers.containsKey(userId) ? answers.get(userId).get(id) : null;
                    int answered = 0;
                    int right = 0;
                    for (Map<Integer, JsonObject> other : answers.values()) {
                        if (other.containsKey(id)) {
                            answered++;
                            right += other.get(id).get("correct").getAsBoolean() ? 1 : 0;
                        }
                    }
                    JsonObject bean = new JsonObject();
                    bean.addProperty("index", index++);
                    bean.add("content", exercise);
                    bean.addProperty("my_answer", a == null ? "" : a.get("answer").getAsString());
                    bean.addProperty("correct", a != null && a.get("correct").getAsBoolean());
                    bean.addProperty("correct_rate_total", answered == 0 ? 0f : right / (float) answered);
                    list.add(bean);
                }
            }
            review.add("exercises", list);
            review.add("stage", reviewStages);
            JsonArray groupInfo = new JsonArray();
            for (JsonElement g : room.getAsJsonArray("groups")) {
                JsonObject group = g.getAsJsonObject().deepCopy();
                group.remove("score");
                groupInfo.add(group);
            }
            review.add("group_info", groupInfo);
            JsonArray users = new JsonArray();
            for (JsonElement e : room.getAsJsonArray("users")) {
                JsonObject user = e.getAsJsonObject();
                JsonObject u = new JsonObject();
                u.add("name", user.get("name"));
                u.add("head_img", user.get("head_img"));
                u.add("user_id", user.get("id"));
                users.add(u);
            }
            review.add("users", users);
            return review;
        }

        /**
         * How each group answered an interrupt stage (ReviewData.GroupAnswer): for each member who answered any of
         * its exercises, correct_status = the share of them answered right (1 all, 0 none).
         */
        JsonArray groupAnswers(int stageIndex) {
            Set<Integer> ids = exerciseIds(stageIndex);
            JsonArray groups = new JsonArray();
            for (JsonElement g : room.getAsJsonArray("groups")) {
                JsonArray userAnswers = new JsonArray();
                for (JsonElement u : g.getAsJsonObject().getAsJsonArray("user_id_list")) {
                    Map<Integer, JsonObject> theirs = answers.get(u.getAsLong());
                    int answered = 0;
                    int right = 0;
                    for (int id : ids) {
                        if (theirs != null && theirs.containsKey(id)) {
                            answered++;
                            right += theirs.get(id).get("correct").getAsBoolean() ? 1 : 0;
                        }
                    }
                    if (answered > 0) {
                        JsonObject answer = new JsonObject();
                        answer.add("user_id", u);
                        answer.addProperty("correct_status", right / (float) ids.size());
                        userAnswers.add(answer);
                    }
                }
                JsonObject group = new JsonObject();
                group.add("group_id", g.getAsJsonObject().get("id"));
                group.add("user_answer", userAnswers);
                groups.add(group);
            }
            return groups;
        }

        JsonObject medals(JsonObject user) {
            long userId = user.get("id").getAsLong();
            JsonObject info = new JsonObject();
            info.addProperty("error_code", 0);
            info.add("user_name", user.get("name"));
            info.add("user_headimg", user.get("head_img"));
            JsonArray earned = new JsonArray();
            int all = 0;
            for (int i = 0; i < stages.size(); i++) {
                all += exerciseIds(i).size();
            }
            for (JsonElement e : lesson.getAsJsonArray("medals")) {
                JsonObject medal = e.getAsJsonObject();
                String rule = medal.get("rule").getAsString();
                boolean got = rule.equals("attended") ? user.get("living").getAsBoolean() && !leftEarly.contains(userId)
                        : rule.equals("all_correct") ? all > 0 && user.get("correct_exercises_count").getAsInt() == all
                        : rule.equals("gave_flower") && gaveFlower.contains(userId);
                if (got) {
                    JsonObject msg = new JsonObject();
                    msg.add("name", medal.get("name"));
                    msg.add("description", medal.get("description"));
                    msg.add("img", medal.get("img"));
                    msg.addProperty("url", StubServer.url("/api/class/" + id + "/medal?user_id=" + userId + "&name=" + encode(medal.get("name").getAsString())));
                    earned.add(msg);
                }
            }
            info.add("medal_msg", earned);
            user.addProperty("achieve_count", earned.size());
            info.addProperty("medal_guide", earned.size() == 0 ? "继续加油，下节课争取拿到勋章" : "点击领取本节课获得的" + earned.size() + "枚勋章");
            info.addProperty("lesson_evaluation", user.get("name").getAsString() + "本节课答对" + user.get("correct_exercises_count").getAsInt()
                    + "题，得" + user.get("current_score").getAsLong() + "分");
            return info;
        }

        // -- sending --

        JsonObject user(long userId) {
            return findUser(room.getAsJsonArray("users"), userId);
        }

        void send(WebSocket conn, String type, JsonObject data) {
            JsonObject message = new JsonObject();
            message.addProperty("type", type);
            message.add("data", data);
            if (conn.isOpen() && !stalled) {
                try {
                    conn.send(message.toString());
                } catch (WebsocketNotConnectedException e) {
                    // the client closed meanwhile: its onClose takes it out of the run, and the lesson goes on
                }
            }
        }

        void broadcast(String type, JsonObject data) {
            broadcastExcept(null, type, data);
        }

        void broadcastExcept(WebSocket except, String type, JsonObject data) {
            for (WebSocket conn : conns) {
                if (conn != except) {
                    send(conn, type, data);
                }
            }
        }

        /** Whether the user has a connection to the run. */
        boolean connected(long userId) {
            for (WebSocket conn : conns) {
                if (((Client) conn.getAttachment()).userId == userId) {
                    return true;
                }
            }
            return false;
        }

        void sendTo(long userId, String type, JsonObject data) {
            for (WebSocket conn : conns) {
                if (((Client) conn.getAttachment()).userId == userId) {
                    send(conn, type, data);
                }
            }
        }

        JsonObject privateMessage(long from, long to, String text) {
            JsonObject message = new JsonObject();
            message.addProperty("from_user_id", from);
            message.addProperty("target_user_id", to);
            message.addProperty("message", text);
            return message;
        }
    }

    // ---- the races of the 课前预习 stage (a class entered with ?races=1) ----

    /**
     * The lesson's races (lesson.json "races"), run one after another from the start of the 课前预习 stage: each has its
     * prepare time, its exercises (max_duration seconds each) and its result time. A student joins a race by
     * long-polling its messages (race_messages); the race's scripted players (those with answers) join at its start
     * and answer at their speed. Answers are scored with the answer key; a wrong answer, or none by an exercise's end,
     * costs a revival card, and a player without one is knocked out. A player who joins after the first exercise
     * watches. The players still in at the end share the race's reward_score; cards used are gone for later races.
     */
    private static class RaceRun {
        /** Answers reaching the server this long after an exercise's end still count (the clients' clocks lag). */
        static final long GRACE = 1500;
        /** How long a request for a result waits for its race to be settled; longer is refused. */
        static final long MAX_WAIT = 15000;

        final Run run;
        final JsonObject data = lesson.getAsJsonObject("races");
        final List<Race> list = new ArrayList<>();
        /** user id → revival cards left. */
        final Map<Long, Integer> cards = new HashMap<>();
        /** The scripted players' joins and answers and the exercises' ends, in time order. */
        final List<Event> events = new ArrayList<>();
        int nextEvent;

        RaceRun(Run run, long from) {
            this.run = run;
            for (JsonElement e : data.getAsJsonArray("players")) {
                JsonObject player = e.getAsJsonObject();
                cards.put(player.get("user_id").getAsLong(), player.get("revival_cards").getAsInt());
            }
            long at = from;
            for (JsonElement e : data.getAsJsonArray("list")) {
                Race race = new Race(e.getAsJsonObject(), at);
                list.add(race);
                at = race.end();
                for (int j = 0; j < race.exercises.size(); j++) {
                    events.add(new Event(race.exEnd[j] + GRACE, race, -1, j, null));
                }
                for (JsonElement p : data.getAsJsonArray("players")) {
                    JsonObject player = p.getAsJsonObject();
                    if (!player.has("answers")) {
                        continue;
                    }
                    boolean joins = false;
                    for (JsonElement a : player.getAsJsonArray("answers")) {
                        int j = race.indexOf(a.getAsJsonObject().get("exercise_id").getAsInt());
                        if (j >= 0) {
                            joins = true;
                            events.add(new Event(race.exStart[j] + a.getAsJsonObject().get("speed").getAsLong(), race,
                                    player.get("user_id").getAsLong(), j, a.getAsJsonObject()));
                        }
                    }
                    if (joins) {
                        events.add(new Event(race.start, race, player.get("user_id").getAsLong(), -1, null));
                    }
                }
            }
            // a stable sort: events of equal times keep the order above
            Collections.sort(events, (a, b) -> Long.compare(a.at, b.at));
        }

        /** Plays the scripted players and the exercises' ends that are due. */
        void advance() {
            long now = run.now();
            while (nextEvent < events.size() && events.get(nextEvent).at <= now) {
                Event e = events.get(nextEvent++);
                if (e.userId < 0) {
                    for (Player p : e.race.players.values()) {
                        int id = e.race.exerciseId(e.exercise);
                        if (!p.out() && !p.watching && !p.answered.containsKey(id)) {
                            p.answered.put(id, false);
                            fail(e.race, p);
                        }
                    }
                } else if (!run.connected(e.userId)) {
                    // a scripted player who entered the class plays for themselves
                    if (e.exercise < 0) {
                        join(e.race, e.userId, e.at);
                    } else {
                        answer(e.race, e.userId, e.race.exerciseId(e.exercise), e.answer.get("answer").getAsString(), e.at);
                    }
                }
            }
        }

        long nextEventAt() {
            return nextEvent < events.size() ? events.get(nextEvent).at : Long.MAX_VALUE;
        }

        /** Waits (letting the run's other requests in) until the run's clock reaches `at`. */
        void waitUntil(long at) throws IOException {
            long now;
            while ((now = run.now()) < at) {
                try {
                    run.wait(Math.max(1, at - now));
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        }

        /** The user's player in the race, who joins it now if they may (a student, before the race's end). */
        Player join(Race race, long userId, long at) {
            Player player = race.players.get(userId);
            if (player != null || at >= race.end()) {
                return player;
            }
            JsonObject user = racer(userId);
            JsonObject member = run.user(userId);
            if (user == null || (member != null && !ROLE_STUDENT.equals(member.get("role").getAsString()))) {
                return null;
            }
            player = new Player(user, cards.containsKey(userId) ? cards.get(userId) : 0, at >= race.exEnd[0]);
            race.players.put(userId, player);
            JsonObject welcome = race.counts();
            welcome.add("user", player.view());
            race.post(run, "welcome", welcome);
            return player;
        }

        /** A race's player as the lesson or the race's players list has them, or null. */
        JsonObject racer(long userId) {
            JsonObject user = run.user(userId);
            JsonObject racer = new JsonObject();
            racer.addProperty("id", userId);
            if (user != null) {
                racer.add("name", user.get("name"));
                racer.add("class_name", run.room.getAsJsonObject("class").get("class_name"));
                racer.add("thumbnail", user.get("head_img"));
                return racer;
            }
            for (JsonElement e : data.getAsJsonArray("players")) {
                JsonObject player = e.getAsJsonObject();
                if (player.get("user_id").getAsLong() == userId && player.has("name")) {
                    racer.add("name", player.get("name"));
                    racer.add("class_name", player.get("class_name"));
                    racer.add("thumbnail", player.get("head_img"));
                    return racer;
                }
            }
            return null;
        }

        /** Scores a player's answer to an exercise of the race; false when it doesn't count (not playing, late, twice). */
        boolean answer(Race race, long userId, int exerciseId, String answer, long at) {
            int j = race.indexOf(exerciseId);
            Player p = race.players.get(userId);
            if (j < 0 || p == null || p.out() || p.watching || p.answered.containsKey(exerciseId)
                    || at < race.exStart[j] || at > race.exEnd[j] + GRACE) {
                return false;
            }
            JsonObject exercise = race.exercises.get(j);
            boolean correct = check(exercise, answer);
            p.answered.put(exerciseId, correct);
            if (correct) {
                p.score += exercise.get("score").getAsInt();
            } else {
                fail(race, p);
            }
            return true;
        }

        /** A wrong or missing answer: a revival card goes, or the player is out. */
        void fail(Race race, Player p) {
            p.chances--;
            cards.put(p.user.get("id").getAsLong(), Math.max(0, p.chances));
            JsonObject fail = race.counts();
            fail.add("user", p.view());
            race.post(run, "fail", fail);
        }

        Race race(Map<String, String> query) {
            long id = parseLong(query.get("race"), -1);
            for (Race race : list) {
                if (race.id == id) {
                    return race;
                }
            }
            return null;
        }

        /** Waits until the races before this one are settled: the cards a player brings come from them. */
        void settleBefore(Race race) throws IOException {
            int i = list.indexOf(race);
            if (i > 0) {
                waitUntil(list.get(i - 1).settled());
            }
        }

        String url(String name, long userId, Race race) {
            return StubServer.url("/api/class/" + run.id + "/" + name + "?user_id=" + userId + (race == null ? "" : "&race=" + race.id));
        }

        void http(HttpExchange exchange, String name, JsonObject user, Map<String, String> query) throws IOException {
            long userId = user.get("id").getAsLong();
            Race race = race(query);
            if (name.equals("races")) {
                advance();
                JsonObject races = new JsonObject();
                races.addProperty("total", list.size());
                races.addProperty("statistics_url", url("race_statistics", userId, null));
                races.add("rule", data.get("rule"));
                JsonArray array = new JsonArray();
                for (Race r : list) {
                    array.add(summary(r, userId));
                }
                races.add("races", array);
                StubServer.sendJson(exchange, races);
                return;
            }
            if (name.equals("race_statistics")) {
                Race last = list.get(list.size() - 1);
                if (last.settled() - run.now() > MAX_WAIT) {
                    StubServer.send(exchange, 409, "text/plain", "the races are not over".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                waitUntil(last.settled());
                advance();
                StubServer.sendJson(exchange, statistics(userId));
                return;
            }
            if (race == null) {
                StubServer.send(exchange, 404, "text/plain", ("no race " + query.get("race")).getBytes(StandardCharsets.UTF_8));
                return;
            }
            switch (name) {
                case "race": {
                    settleBefore(race);
                    advance();
                    JsonObject detail = summary(race, userId);
                    detail.addProperty("timestamp", run.now() - race.start);
                    for (Map.Entry<String, JsonElement> e : race.counts().entrySet()) {
                        detail.add(e.getKey(), e.getValue());
                    }
                    JsonArray exercises = new JsonArray();
                    for (JsonObject exercise : race.exercises) {
                        exercises.add(exercise.deepCopy());
                    }
                    detail.add("exercises", exercises);
                    JsonArray users = new JsonArray();
                    for (Player p : race.players.values()) {
                        users.add(p.view());
                    }
                    detail.add("users", users);
                    Player me = race.players.get(userId);
                    if (me == null) {
                        // as the user would join now (who may not join watches)
                        boolean student = ROLE_STUDENT.equals(user.get("role").getAsString());
                        me = new Player(racer(userId), student && cards.containsKey(userId) ? cards.get(userId) : 0,
                                !student || run.now() >= race.exEnd[0]);
                    }
                    detail.add("me", me.view());
                    StubServer.sendJson(exchange, detail);
                    break;
                }
                case "race_messages":
                    if ("POST".equals(exchange.getRequestMethod())) {
                        receive(exchange, race, userId);
                    } else {
                        poll(exchange, race, userId, query);
                    }
                    break;
                case "race_result": {
                    if (race.settled() - run.now() > MAX_WAIT) {
                        StubServer.send(exchange, 409, "text/plain", "the race is not over".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    waitUntil(race.settled());
                    advance();
                    StubServer.sendJson(exchange, outcome(race, userId));
                    break;
                }
                default:
                    StubServer.send(exchange, 404, "text/plain", ("no link " + name).getBytes(StandardCharsets.UTF_8));
                    break;
            }
        }

        /** The long poll: a student joins the race; the messages after last_id, held up to `timeout` s until there are some. */
        void poll(HttpExchange exchange, Race race, long userId, Map<String, String> query) throws IOException {
            settleBefore(race);
            long lastId = parseLong(query.get("last_id"), 0);
            long deadline = run.now() + Math.max(0, Math.min(30, parseLong(query.get("timeout"), 30))) * 1000;
            advance();
            join(race, userId, run.now());
            while (true) {
                advance();
                JsonArray messages = new JsonArray();
                long last = lastId;
                for (JsonElement m : race.messages) {
                    long id = m.getAsJsonObject().get("id").getAsLong();
                    if (id > lastId) {
                        messages.add(m);
                        last = Math.max(last, id);
                    }
                }
                long now = run.now();
                if (messages.size() > 0 || now >= deadline) {
                    JsonObject reply = new JsonObject();
                    reply.add("messages", messages);
                    reply.addProperty("last_id", last);
                    StubServer.sendJson(exchange, reply);
                    return;
                }
                try {
                    run.wait(Math.max(1, Math.min(deadline, nextEventAt()) - now));
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        }

        /** A client's message: "answer" is scored; "fail" (the client counting its own card) is checked against the server's count. */
        void receive(HttpExchange exchange, Race race, long userId) throws IOException {
            JsonObject message = StubServer.readJson(exchange);
            if (message == null || !message.has("type")) {
                StubServer.sendJson(exchange, result("FAIL", "消息格式不对"));
                return;
            }
            JsonObject record = message.deepCopy();
            record.addProperty("user_id", userId);
            record.addProperty("race_id", race.id);
            run.seen.add(record);
            advance();
            Player me = race.players.get(userId);
            switch (message.get("type").getAsString()) {
                case "answer": {
                    int counted = 0;
                    JsonElement answers = message.get("data");
                    if (answers != null && answers.isJsonArray()) {
                        for (JsonElement e : answers.getAsJsonArray()) {
                            JsonObject a = e.getAsJsonObject();
                            if (answer(race, userId, a.has("exercise_id") ? a.get("exercise_id").getAsInt() : -1, string(a, "user_answer"),
                                    run.now())) {
                                counted++;
                            }
                        }
                    }
                    JsonObject reply = result(counted > 0 ? "SUCC" : "FAIL", counted > 0 ? "已计分" : "这次作答不计分");
                    reply.addProperty("chances", me == null ? 0 : me.chances);
                    StubServer.sendJson(exchange, reply);
                    break;
                }
                case "fail": {
                    JsonObject data = message.has("data") && message.get("data").isJsonObject() ? message.getAsJsonObject("data") : new JsonObject();
                    JsonObject reported = data.has("user") ? data.getAsJsonObject("user") : new JsonObject();
                    int chances = me == null ? 0 : me.chances;
                    boolean same = reported.has("chances") && reported.get("chances").getAsInt() == chances;
                    JsonObject reply = result(same ? "SUCC" : "FAIL", same ? "" : "复活卡以服务器为准");
                    reply.addProperty("chances", chances);
                    StubServer.sendJson(exchange, reply);
                    break;
                }
                default:
                    StubServer.sendJson(exchange, result("FAIL", "不认识的消息：" + message.get("type").getAsString()));
                    break;
            }
        }

        JsonObject summary(Race race, long userId) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            JsonObject summary = new JsonObject();
            summary.addProperty("id", race.id);
            summary.add("level", race.def.get("level"));
            summary.addProperty("start_at", format.format(new Date(run.origin + race.start)));
            summary.addProperty("finished_at", format.format(new Date(run.origin + race.end())));
            summary.addProperty("prepare_duration", race.prepare);
            summary.addProperty("exercise_duration", race.exerciseDuration());
            summary.addProperty("show_result_duration", race.result);
            long now = run.now();
            summary.addProperty("status", now < race.start ? "未开始" : now < race.end() ? "进行中" : "已结束");
            summary.addProperty("url", url("race", userId, race));
            summary.addProperty("message_url", url("race_messages", userId, race));
            summary.addProperty("result_url", url("race_result", userId, race));
            return summary;
        }

        /** The players still in share the race's reward score. */
        JsonObject outcome(Race race, long userId) {
            List<Player> winners = new ArrayList<>();
            for (Player p : race.players.values()) {
                if (!p.out() && !p.watching) {
                    winners.add(p);
                }
            }
            int share = winners.isEmpty() ? 0 : race.pool / winners.size();
            JsonObject result = new JsonObject();
            Player me = race.players.get(userId);
            result.addProperty("score", me == null ? 0 : me.score);
            JsonArray list = new JsonArray();
            for (Player p : winners) {
                list.add(winner(p.user, share));
            }
            result.add("me", winner(racer(userId), winners.contains(me) ? share : 0));
            result.add("winners", list);
            return result;
        }

        JsonObject winner(JsonObject racer, int score) {
            JsonObject winner = new JsonObject();
            winner.add("id", racer.get("id"));
            winner.add("name", racer.get("name"));
            winner.add("class_name", racer.get("class_name"));
            winner.add("thumbnail", racer.get("thumbnail"));
            JsonObject reward = new JsonObject();
            reward.addProperty("score", score);
            winner.add("reward", reward);
            return winner;
        }

        /** The user's races: how many they entered and won, the score won, and the cards left. */
        JsonObject statistics(long userId) {
            int entered = 0;
            int won = 0;
            int score = 0;
            for (Race race : list) {
                if (race.players.containsKey(userId)) {
                    entered++;
                    int share = outcome(race, userId).getAsJsonObject("me").getAsJsonObject("reward").get("score").getAsInt();
                    won += share > 0 ? 1 : 0;
                    score += share;
                }
            }
            JsonObject mine = new JsonObject();
            mine.addProperty("entered_race", entered);
            mine.addProperty("win_race", won);
            JsonObject reward = new JsonObject();
            reward.addProperty("score", score);
            mine.add("reward", reward);
            JsonObject statistics = new JsonObject();
            statistics.add("my_statistics", mine);
            JsonObject me = winner(racer(userId), 0);
            me.remove("reward");
            me.addProperty("chances", cards.containsKey(userId) ? cards.get(userId) : 0);
            statistics.add("me", me);
            return statistics;
        }
    }

    private static class Race {
        final JsonObject def;
        final int id;
        /** On the run's clock (ms from the class's start). */
        final long start;
        final int prepare;
        final int result;
        final int pool;
        final List<JsonObject> exercises = new ArrayList<>();
        final long[] exStart;
        final long[] exEnd;
        final Map<Long, Player> players = new LinkedHashMap<>();
        final JsonArray messages = new JsonArray();

        Race(JsonObject def, long start) {
            this.def = def;
            this.id = def.get("id").getAsInt();
            this.start = start;
            this.prepare = def.get("prepare_duration").getAsInt();
            this.result = def.get("show_result_duration").getAsInt();
            this.pool = def.get("reward_score").getAsInt();
            for (JsonElement e : def.getAsJsonArray("exercises")) {
                exercises.add(e.getAsJsonObject());
            }
            exStart = new long[exercises.size()];
            exEnd = new long[exercises.size()];
            long at = start + prepare * 1000L;
            for (int j = 0; j < exercises.size(); j++) {
                exStart[j] = at;
                at += exercises.get(j).get("max_duration").getAsLong() * 1000;
                exEnd[j] = at;
            }
        }

        int exerciseDuration() {
            int seconds = 0;
            for (JsonObject exercise : exercises) {
                seconds += exercise.get("max_duration").getAsInt();
            }
            return seconds;
        }

        long end() {
            return exEnd[exEnd.length - 1] + result * 1000L;
        }

        /** Every answer is in or missed. */
        long settled() {
            return exEnd[exEnd.length - 1] + RaceRun.GRACE;
        }

        int indexOf(int exerciseId) {
            for (int j = 0; j < exercises.size(); j++) {
                if (exerciseId(j) == exerciseId) {
                    return j;
                }
            }
            return -1;
        }

        int exerciseId(int j) {
            return exercises.get(j).get("id").getAsInt();
        }

        /** Who joined, who is out, and the share of the reward each player still in would get now. */
        JsonObject counts() {
            int failed = 0;
            int in = 0;
            for (Player p : players.values()) {
                failed += p.out() ? 1 : 0;
                in += !p.out() && !p.watching ? 1 : 0;
            }
            JsonObject counts = new JsonObject();
            counts.addProperty("total_user_count", players.size());
            counts.addProperty("failed_user_count", failed);
            counts.addProperty("reward_score", pool / Math.max(1, in));
            return counts;
        }

        void post(Run run, String type, JsonObject data) {
            JsonObject message = new JsonObject();
            message.addProperty("id", messages.size() + 1);
            message.addProperty("type", type);
            message.add("data", data);
            messages.add(message);
            run.notifyAll();
        }
    }

    private static class Player {
        final JsonObject user;
        int chances;
        final boolean watching;
        /** exercise id → answered right; a missed exercise counts as wrong. */
        final Map<Integer, Boolean> answered = new HashMap<>();
        int score;

        Player(JsonObject user, int chances, boolean watching) {
            this.user = user;
            this.chances = chances;
            this.watching = watching;
        }

        boolean out() {
            return chances < 0;
        }

        JsonObject view() {
            JsonObject view = user.deepCopy();
            view.addProperty("chances", chances);
            view.addProperty("watching", watching ? 1 : 0);
            return view;
        }
    }

    private static class Event {
        final long at;
        final Race race;
        /** -1: the exercise's end. */
        final long userId;
        /** -1: the player joins. */
        final int exercise;
        final JsonObject answer;

        Event(long at, Race race, long userId, int exercise, JsonObject answer) {
            this.at = at;
            this.race = race;
            this.userId = userId;
            this.exercise = exercise;
            this.answer = answer;
        }
    }

    // ---- the class chat (IM) ----

    /** A chat link (path /im): the groups it joined. */
    private static class ChatLink {
        final Set<String> groups = new HashSet<>();
    }

    /**
     * Relays the chat stand-in's packets (IMHelper.Packet JSON): "join" makes a link a member of the group `to`
     * (the lesson's classmates then say their `chat` lines to it, `seconds` after), "group" goes to every
     * member of the group `to` (the sender too), "c2c" to every link. A group packet from a link outside the
     * group or from a muted sender (`from`) is answered with "refused" (to = its sender, seq = its seq, text =
     * why).
     */
    private static class Chat {
        static final List<WebSocket> links = new CopyOnWriteArrayList<>();
        /** group → identifier → muted until (ms). */
        static final Map<String, Map<String, Long>> muted = new HashMap<>();

        static synchronized void receive(WebSocket conn, String text) {
            JsonObject packet;
            try {
                packet = new JsonParser().parse(text).getAsJsonObject();
            } catch (RuntimeException e) {
                return;
            }
            ChatLink me = conn.getAttachment();
            String kind = string(packet, "kind");
            String to = string(packet, "to");
            if ("join".equals(kind)) {
                me.groups.add(to);
                if (!links.contains(conn)) {
                    links.add(conn);
                }
                classmatesSay(conn, to);
            } else if ("group".equals(kind)) {
                Long until = muted.containsKey(to) ? muted.get(to).get(string(packet, "from")) : null;
                if (!me.groups.contains(to)) {
                    refuse(conn, packet, "不在这个讨论组");
                } else if (until != null && until > System.currentTimeMillis()) {
                    refuse(conn, packet, "你已被禁言");
                } else {
                    for (WebSocket link : links) {
                        if (((ChatLink) link.getAttachment()).groups.contains(to)) {
                            link.send(text);
                        }
                    }
                }
            } else if ("c2c".equals(kind)) {
                // every link gets it; the chat stand-in keeps what is addressed to its user
                for (WebSocket link : links) {
                    link.send(text);
                }
            }
        }

        /** duration in s; 0 lifts the ban. */
        static synchronized void mute(String group, String identifier, long duration) {
            if (!muted.containsKey(group)) {
                muted.put(group, new HashMap<>());
            }
            muted.get(group).put(identifier, System.currentTimeMillis() + duration * 1000);
        }

        static void refuse(WebSocket conn, JsonObject packet, String why) {
            JsonObject refused = new JsonObject();
            refused.addProperty("kind", "refused");
            refused.add("to", packet.get("from"));
            refused.add("seq", packet.get("seq"));
            refused.addProperty("text", why);
            conn.send(refused.toString());
        }

        static void classmatesSay(final WebSocket conn, final String group) {
            if (!lesson.has("chat")) {
                return;
            }
            for (JsonElement e : lesson.getAsJsonArray("chat")) {
                final JsonObject line = e.getAsJsonObject();
                clock.schedule(() -> {
                    JsonObject packet = new JsonObject();
                    packet.addProperty("kind", "group");
                    packet.addProperty("from", "nmb_" + line.get("user_id").getAsLong());
                    packet.addProperty("to", group);
                    packet.addProperty("time", System.currentTimeMillis());
                    packet.addProperty("seq", "mate-" + line.get("user_id").getAsLong() + "-" + packet.get("time").getAsLong());
                    packet.addProperty("msgType", 0);
                    packet.addProperty("text", line.get("text").getAsString());
                    if (conn.isOpen()) {
                        conn.send(packet.toString());
                    }
                }, line.get("seconds").getAsLong(), TimeUnit.SECONDS);
            }
        }
    }

    // ---- answer key ----

    /** Whether an answer is right by the lesson's key: the right option, the blanks, the order, a reading score of 60. */
    static boolean check(JsonObject exercise, String answer) {
        String type = exercise.get("type").getAsString();
        String given = answer == null ? "" : answer.trim();
        switch (type) {
            case "选择题":
                for (JsonElement e : exercise.getAsJsonArray("options")) {
                    JsonObject option = e.getAsJsonObject();
                    if (option.get("is_correct").getAsBoolean() && option.get("content").getAsString().trim().equals(given)) {
                        return true;
                    }
                }
                return false;
            case "填空题": {
                JsonObject question = exercise.getAsJsonObject("question");
                List<String> keys = blanks(question.has("input") ? question.get("input").getAsString() : "");
                if (keys.isEmpty()) {
                    keys.add(exercise.get("correct_answer").getAsString().replaceAll("<[^>]*>", "").trim());
                }
                List<String> values = blanks(given);
                if (values.isEmpty()) {
                    values.add(given);
                }
                if (values.size() != keys.size()) {
                    return false;
                }
                for (int i = 0; i < keys.size(); i++) {
                    if (!same(keys.get(i), values.get(i))) {
                        return false;
                    }
                }
                return true;
            }
            case "排序题":
                try {
                    JsonArray order = new JsonParser().parse(given).getAsJsonArray();
                    if (order.size() != exercise.getAsJsonArray("destination_sequence").size()) {
                        return false;
                    }
                    for (int i = 0; i < order.size(); i++) {
                        if (order.get(i).getAsInt() != i) {
                            return false;
                        }
                    }
                    return true;
                } catch (RuntimeException e) {
                    return false;
                }
            case "朗读题":
                return parseLong(given, 0) >= 60;
            default:
                return given.equals(exercise.get("correct_answer").getAsString().replaceAll("<[^>]*>", "").trim());
        }
    }

    private static List<String> blanks(String text) {
        List<String> list = new ArrayList<>();
        Matcher m = BLANK.matcher(text);
        while (m.find()) {
            list.add(m.group(1).trim());
        }
        return list;
    }

    private static boolean same(String key, String value) {
        try {
            return Double.parseDouble(key) == Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return key.equalsIgnoreCase(value);
        }
    }

    // ---- helpers ----

    private static JsonObject findUser(JsonArray users, long userId) {
        for (JsonElement e : users) {
            if (e.getAsJsonObject().get("id").getAsLong() == userId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject result(String retcode, String description) {
        JsonObject result = new JsonObject();
        result.addProperty("retcode", retcode);
        result.addProperty("description", description);
        return result;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        return error;
    }

    private static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    private static long parseLong(String text, long fallback) {
        try {
            return text == null ? fallback : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Paths in lesson.json ("/static/...") become urls on the stand-in server. */
    private static JsonElement absolute(JsonElement json) {
        if (json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                entry.setValue(absolute(entry.getValue()));
            }
        } else if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, absolute(array.get(i)));
            }
        } else if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isString() && json.getAsString().startsWith("/static/")) {
            return new JsonPrimitive(StubServer.url(json.getAsString()));
        }
        return json;
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return map;
    }

    private static String encode(String text) {
        try {
            return java.net.URLEncoder.encode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(StubServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
    }

    private static String text(Map<String, byte[]> parts, String name) {
        return parts.containsKey(name) ? new String(parts.get(name), StandardCharsets.UTF_8) : "";
    }

    /** The parts of a multipart/form-data body, by name. */
    private static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        byte[] body = StubServer.readAll(exchange.getRequestBody());
        if (at < 0) {
            return parts;
        }
        byte[] boundary = ("--" + type.substring(at + "boundary=".length()).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headerStart = start + boundary.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int end = indexOf(body, boundary, headerStart);
            if (headerEnd < 0 || end < 0) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                content.write(body, headerEnd + 4, Math.max(0, end - 2 - (headerEnd + 4)));
                parts.put(name.group(1), content.toByteArray());
            }
            start = end;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
