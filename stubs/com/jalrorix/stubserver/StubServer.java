/*
 * Stand-in for the app's servers (the TV app's API and pages, the SDK's API, its course resource apk, media, and
 * the upgrade server), which can't be had here. It runs on this machine, and the system property jalrorix.server
 * points the app at it (HttpUrlStore.BEGIN, RetrofitManager.API_SERVER_URL, Utils.getBaseUrl). It starts the live-class
 * server (ClassServer) with it, whose HTTP routes it carries.
 */
package com.jalrorix.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {

    public static final String PROPERTY = "jalrorix.server";
    /** Size of the media files it serves: big enough for a download to report progress more than once. */
    public static final int MEDIA_SIZE = 256 * 1024;

    private static HttpServer server;
    private static final long LAUNCH_IMAGE_TIME = System.currentTimeMillis();

    /**
     * Starts the server once per process and sets jalrorix.server to its base url, which it returns.
     */
    public static synchronized String start() throws IOException {
        String running = System.getProperty(PROPERTY);
        if (running != null) {
            return running;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        addRoutes("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                route(exchange);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(PROPERTY, url);
        ClassServer.start();
        return url;
    }

    /** Serves the paths under prefix with handler (the most specific prefix wins). */
    static void addRoutes(String prefix, final HttpHandler handler) {
        server.createContext(prefix, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    handler.handle(exchange);
                } catch (RuntimeException e) {
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public static String url(String path) {
        return System.getProperty(PROPERTY) + path;
    }

    private static void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/namischool/v2/index.html") || path.equals("/namischool/v1/index.html")) {
            sendPage(exchange, "首页", "home");
        } else if (path.equals("/api/client_version_info")) {
            sendJson(exchange, equipmentInfo());
        } else if (path.equals("/static/launch.png")) {
            send(exchange, 200, "image/png", png(new Color(0x1E, 0x6F, 0xD9)));
        } else if (path.startsWith("/static/photo/")) {
            send(exchange, 200, "image/png", png(new Color(0x2E, 0x9E, 0x5B)));
        } else if (path.equals("/api/auth/login_migu")) {
            sendJson(exchange, login(readJson(exchange)));
        } else if (path.equals("/app/get_video_url")) {
            sendJson(exchange, videoUrl(readJson(exchange)));
        } else if (path.startsWith("/static/video/") || path.equals("/static/upgrade.apk")) {
            send(exchange, 200, path.endsWith(".apk") ? "application/vnd.android.package-archive" : "video/mp4", media(path));
        } else if (path.equals("/namischool/v1/resource/resource_apk-debug.apk")) {
            InputStream in = StubServer.class.getResourceAsStream("resource_apk-debug.apk");
            if (in == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, "application/vnd.android.package-archive", readAll(in));
            }
        } else if (path.equals("/bugly/upgrade")) {
            sendJson(exchange, upgradeInfo());
        } else if (path.startsWith("/pay/")) {
            sendPage(exchange, "会员开通", "pay");
        } else {
            send(exchange, 404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JsonObject equipmentInfo() {
        JsonObject versionData = new JsonObject();
        versionData.addProperty("versionCode", 101);
        versionData.addProperty("versionName", "1.1.0");
        versionData.addProperty("versionLaunchImg", url("/static/launch.png"));
        versionData.addProperty("versionCreateTime", LAUNCH_IMAGE_TIME);
        versionData.addProperty("versionUpdateType", 0);
        JsonObject data = new JsonObject();
        data.add("versionData", versionData);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "0000");
        reply.addProperty("success", true);
        reply.add("data", data);
        return reply;
    }

    /**
     * A sign-in service: it accepts a login that carries a user id and a token, and refuses any other.
     */
    private static JsonObject login(JsonObject json) {
        JsonObject reply = new JsonObject();
        boolean ok = json != null && notEmpty(json, "userid") && notEmpty(json, "token");
        reply.addProperty("retcode", ok ? "SUCC" : "FAIL");
        if (ok) {
            reply.addProperty("user_id", json.get("userid").getAsString());
        } else {
            reply.addProperty("message", "userid and token are required");
        }
        return reply;
    }

    private static JsonObject videoUrl(JsonObject json) {
        JsonObject reply = new JsonObject();
        if (json != null && notEmpty(json, "video_id")) {
            reply.addProperty("retcode", "SUCC");
            reply.addProperty("video_url", url("/static/video/" + json.get("video_id").getAsString() + ".mp4"));
        } else {
            reply.addProperty("retcode", "FAIL");
        }
        return reply;
    }

    private static JsonObject upgradeInfo() {
        JsonObject reply = new JsonObject();
        reply.addProperty("title", "发现新版本");
        reply.addProperty("versionName", "1.2.0");
        reply.addProperty("versionCode", 120);
        reply.addProperty("fileSize", MEDIA_SIZE);
        reply.addProperty("publishTime", LAUNCH_IMAGE_TIME);
        reply.addProperty("newFeature", "修复已知问题");
        reply.addProperty("apkUrl", "/static/upgrade.apk");
        return reply;
    }

    private static boolean notEmpty(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() && !json.get(key).getAsString().isEmpty();
    }

    /** Media bytes that differ by path, so a cache that mixes files up is seen. */
    static byte[] media(String path) {
        byte[] bytes = new byte[MEDIA_SIZE];
        int seed = path.hashCode();
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (seed + i * 31);
        }
        return bytes;
    }

    private static byte[] png(Color color) throws IOException {
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 36);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static JsonObject readJson(HttpExchange exchange) {
        try {
            JsonElement element = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void sendPage(HttpExchange exchange, String title, String name) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body id=\"" + name + "\"><h1>" + title + "</h1></body></html>";
        send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static void sendJson(HttpExchange exchange, JsonObject json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        }
    }
}
