/*
 * Stand-in for the app's backend (a remote server): answers, on loopback, the endpoints the app calls,
 * from the games and channels in stubs/data/backend.json. Each answer is computed from the request.
 * Updates: the app's new version per game ("app") and the plugin's ("plugin"), offered when newer than the
 * request's versionCode header; their files are made from the data (the APK's bytes from the game and
 * version, the plugin package as a zip of dex, res and config.properties with their MD5s) and served
 * with Range.
 * The cloud screen's calls (per game's "cloud"): init config (startThird "hmy"/"hwy", decodeType, packageName),
 * the new-user window (passDay), the game-full check with its queue per device (the deviceId header: "ahead"
 * users before a newcomer, one leaves per poll; more than "max" waiting: full), the cloud phones ("phones" of
 * them, one per device, addresses from "port", a new session and keys each time) and exit-queue.
 */
package com.xy51.host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class BackendServer {
    private final JsonObject games;
    private final JsonObject plugin;
    private final AtomicInteger sessions = new AtomicInteger();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Integer> queues = new ConcurrentHashMap<>();
    private final Map<String, List<String>> phones = new ConcurrentHashMap<>();
    private HttpServer server;

    public BackendServer(String dataFile) throws IOException {
        JsonObject data = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8),
                JsonObject.class);
        games = data.getAsJsonObject("games");
        plugin = data.getAsJsonObject("plugin");
    }

    /** Starts on loopback at the given port (0: any free port) and returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/startType", ex -> answer(ex, startType(params(ex))));
        server.createContext("/api/splash", ex -> answer(ex, splash(params(ex), base(ex))));
        server.createContext("/splash/", this::splashImage);
        server.createContext("/api/update", ex -> answer(ex, update(params(ex), ex.getRequestHeaders().getFirst("versionCode"), base(ex))));
        server.createContext("/files/", this::file);
        server.createContext("/api/cloud/initConfig", ex -> answer(ex, initConfig(params(ex))));
        server.createContext("/api/cloud/newUser", ex -> answer(ex, newUser(params(ex))));
        server.createContext("/api/cloud/gameFull", ex -> answer(ex, gameFull(params(ex), ex.getRequestHeaders().getFirst("deviceId"))));
        server.createContext("/api/cloud/cloudData", ex -> answer(ex, cloudData(params(ex), ex.getRequestHeaders().getFirst("deviceId"))));
        server.createContext("/api/cloud/exitQueue", ex -> answer(ex, exitQueue(params(ex), ex.getRequestHeaders().getFirst("deviceId"))));
        // downloads answer in parallel (the app reads a file's length from a GET whose body it leaves unread)
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private JsonObject game(Map<String, String> params, String channelKey) {
        JsonObject game = games.getAsJsonObject(String.valueOf(params.get("gameId")));
        if (game == null) {
            return null;
        }
        JsonArray channels = game.getAsJsonArray("channels");
        String channel = params.get(channelKey);
        return channel == null || channels.contains(new com.google.gson.JsonPrimitive(channel)) ? game : null;
    }

    /** POST form gameId, channelId, memory, machineUuid, ... -> {code, msg, data:{startSessionId, startType, forced}} */
    private JsonObject startType(Map<String, String> params) {
        JsonObject game = game(params, "channelId");
        JsonObject answer = new JsonObject();
        if (game == null) {
            answer.addProperty("code", 404);
            answer.addProperty("msg", "unknown game or channel");
            return answer;
        }
        int startType = game.get("startType").getAsInt();
        if (game.has("cloudBelowMemoryMb")) {
            try {
                if (Long.parseLong(params.get("memory")) < game.get("cloudBelowMemoryMb").getAsLong()) {
                    startType = 1;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("startSessionId", params.get("gameId") + "-" + params.get("machineUuid") + "-" + sessions.incrementAndGet());
        data.addProperty("startType", startType);
        data.addProperty("forced", game.get("forced").getAsInt());
        answer.addProperty("code", 200);
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return answer;
    }

    /** GET ?gameId=&channel= -> {status, placards:[{type:"SplashAd", picUrl}]} */
    private JsonObject splash(Map<String, String> params, String base) {
        JsonObject game = game(params, "channel");
        JsonObject answer = new JsonObject();
        if (game == null) {
            answer.addProperty("status", "fail");
            answer.addProperty("msg", "unknown game or channel");
            return answer;
        }
        answer.addProperty("status", "success");
        JsonArray placards = new JsonArray();
        if (game.has("splashColor")) {
            JsonObject placard = new JsonObject();
            placard.addProperty("type", "SplashAd");
            placard.addProperty("picUrl", base + "/splash/" + params.get("gameId") + ".png");
            placards.add(placard);
        }
        answer.add("placards", placards);
        return answer;
    }

    /** The game's "cloud" settings when the form's appId and channel name a cloud game, else null. */
    private JsonObject cloud(Map<String, String> params) {
        Map<String, String> byGameId = new HashMap<>(params);
        byGameId.put("gameId", params.get("appId"));
        JsonObject game = game(byGameId, "channel");
        return game == null ? null : game.getAsJsonObject("cloud");
    }

    private static JsonObject result(int code, int status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        return answer;
    }

    /** POST appId, channel, packageType, device -> {code, status, message, data:{decodeType, startThird, packageName}} */
    private JsonObject initConfig(Map<String, String> params) {
        JsonObject cloud = cloud(params);
        if (cloud == null) {
            return result(404, 0, "not a cloud game");
        }
        JsonObject data = new JsonObject();
        data.addProperty("decodeType", cloud.has("decodeType") ? cloud.get("decodeType").getAsString() : "");
        data.addProperty("startThird", cloud.get("startThird").getAsString());
        data.addProperty("packageName", cloud.get("packageName").getAsString());
        JsonObject answer = result(200, 1, "ok");
        answer.add("data", data);
        return answer;
    }

    /** POST appId, channel -> {code, status, message, data:{passDay, status "1" when the game has a new-user window}} */
    private JsonObject newUser(Map<String, String> params) {
        JsonObject cloud = cloud(params);
        if (cloud == null) {
            return result(404, 0, "not a cloud game");
        }
        int passDay = cloud.has("passDay") ? cloud.get("passDay").getAsInt() : 0;
        JsonObject answer = result(200, 1, passDay > 0 ? "新用户 " + passDay + " 天内免排队" : "没有新用户免排队");
        JsonObject data = new JsonObject();
        data.addProperty("passDay", passDay);
        data.addProperty("status", passDay > 0 ? "1" : "0");
        answer.add("data", data);
        return answer;
    }

    /**
     * POST appId, channel, sdkType, packageName, header deviceId -> 200/1 play; 204/2 in the queue ("前面还有 N 人");
     * 403/0 the queue is full; data:{queryTime} the seconds to ask again
     */
    private JsonObject gameFull(Map<String, String> params, String device) {
        JsonObject cloud = cloud(params);
        if (cloud == null) {
            return result(404, 0, "not a cloud game");
        }
        JsonObject queue = cloud.getAsJsonObject("queue");
        JsonObject data = new JsonObject();
        data.addProperty("queryTime", queue == null ? 60 : queue.get("queryTime").getAsInt());
        JsonObject answer;
        if (queue == null) {
            answer = result(200, 1, "ok");
        } else if (queue.has("max") && queue.get("ahead").getAsInt() > queue.get("max").getAsInt()) {
            answer = result(403, 0, "当前游戏爆满，排队人数已满，请稍后再试");
        } else {
            String key = params.get("appId") + "/" + device;
            int ahead = queues.containsKey(key) ? queues.get(key) - 1 : queue.get("ahead").getAsInt();
            if (ahead <= 0) {
                queues.remove(key);
                answer = result(200, 1, "ok");
            } else {
                queues.put(key, ahead);
                answer = result(204, 2, "排队中，前面还有 " + ahead + " 人");
            }
        }
        answer.add("data", data);
        return answer;
    }

    /**
     * POST xyAccount, thirdId, channel, appId, packageName, uuid, header deviceId -> {code, status, data:{instanceStatus
     * 1 and the phone's ip, port, sessionId, ticket, aesKey, authTs; or 2 when every phone is taken}}
     */
    private JsonObject cloudData(Map<String, String> params, String device) {
        JsonObject cloud = cloud(params);
        if (cloud == null || !cloud.has("phones")) {
            return result(404, 0, "not a cloud-phone game");
        }
        List<String> taken = phones.computeIfAbsent(params.get("appId"), k -> new CopyOnWriteArrayList<>());
        JsonObject data = new JsonObject();
        synchronized (taken) {
            if (!taken.contains(device) && taken.size() >= cloud.get("phones").getAsInt()) {
                data.addProperty("instanceStatus", 2);
            } else {
                if (!taken.contains(device)) {
                    taken.add(device);
                }
                Random random = new Random();
                data.addProperty("instanceStatus", 1);
                data.addProperty("ip", "127.0.0.1");
                data.addProperty("port", String.valueOf(cloud.get("port").getAsInt() + taken.indexOf(device)));
                data.addProperty("sessionId", params.get("appId") + "-" + device + "-" + sessions.incrementAndGet());
                data.addProperty("ticket", String.format("%016x", random.nextLong()));
                data.addProperty("aesKey", String.format("%016x%016x", random.nextLong(), random.nextLong()));
                data.addProperty("authTs", String.valueOf(System.currentTimeMillis() / 1000));
            }
        }
        JsonObject answer = result(200, 1, "ok");
        answer.add("data", data);
        return answer;
    }

    /** POST uuid, appId, channel, thirdId, header deviceId -> the device leaves the game's queue and its phone */
    private JsonObject exitQueue(Map<String, String> params, String device) {
        queues.remove(params.get("appId") + "/" + device);
        if (phones.containsKey(params.get("appId"))) {
            phones.get(params.get("appId")).remove(device);
        }
        JsonObject answer = result(200, 1, "ok");
        answer.addProperty("data", true);
        return answer;
    }

    /** GET /splash/<gameId>.png -> a PNG in the game's splash colour */
    private void splashImage(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/splash/".length()).replace(".png", "");
        JsonObject game = games.getAsJsonObject(name);
        if (game == null || !game.has("splashColor")) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        BufferedImage image = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(Color.decode(game.get("splashColor").getAsString()));
        g.fillRect(0, 0, 16, 9);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(ex, "image/png", png.toByteArray());
    }

    /**
     * GET ?appId=&resType=1&packType= (the app) or ?appId=&resType=2 (the plugin), header versionCode ->
     * {updateUrl, isForce, isForbidden, jumpUrl, md5, note (URL-encoded)}; no updateUrl when the request's version is the newest
     */
    private JsonObject update(Map<String, String> params, String versionCode, String base) throws IOException {
        JsonObject game = games.getAsJsonObject(String.valueOf(params.get("appId")));
        JsonObject answer = new JsonObject();
        JsonObject offer = game == null ? null : "2".equals(params.get("resType")) ? plugin : game.getAsJsonObject("app");
        int current;
        try {
            current = Integer.parseInt(versionCode);
        } catch (NumberFormatException e) {
            current = 0;
        }
        if (offer == null || offer.get("versionCode").getAsInt() <= current) {
            return answer;
        }
        String path = offer == plugin ? "plugin/" + offer.get("versionCode").getAsInt() + ".dat"
                : "app/" + params.get("appId") + "-" + offer.get("versionCode").getAsInt() + ".apk";
        answer.addProperty("updateUrl", base + "/files/" + path);
        answer.addProperty("isForce", offer.get("isForce").getAsString());
        answer.addProperty("isForbidden", offer.has("isForbidden") ? offer.get("isForbidden").getAsString() : "0");
        if (offer.has("jumpUrl")) {
            answer.addProperty("jumpUrl", offer.get("jumpUrl").getAsString());
        }
        answer.addProperty("md5", md5(fileBytes(path)));
        answer.addProperty("note", URLEncoder.encode(offer.get("note").getAsString(), "UTF-8"));
        return answer;
    }

    /** GET /files/app/<appId>-<version>.apk or /files/plugin/<version>.dat, whole or from "Range: bytes=N-" */
    private void file(HttpExchange ex) throws IOException {
        byte[] body = fileBytes(ex.getRequestURI().getPath().substring("/files/".length()));
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = range != null && range.startsWith("bytes=") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
        if (from >= body.length && from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
            ex.sendResponseHeaders(416, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        }
        ex.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body, from, body.length - from);
        }
    }

    /** A file's bytes, made once from the data: the APK of a game's version, or the plugin package of a version */
    private byte[] fileBytes(String path) {
        return files.computeIfAbsent(path, p -> {
            try {
                if (p.startsWith("app/") && p.endsWith(".apk")) {
                    String[] gameAndVersion = p.substring(4, p.length() - 4).split("-");
                    JsonObject app = games.has(gameAndVersion[0]) ? games.getAsJsonObject(gameAndVersion[0]).getAsJsonObject("app") : null;
                    if (app == null || !gameAndVersion[1].equals(app.get("versionCode").getAsString())) {
                        return null;
                    }
                    byte[] apk = new byte[app.get("size").getAsInt()];
                    new Random(p.hashCode()).nextBytes(apk);
                    return apk;
                }
                if (p.startsWith("plugin/") && p.endsWith(".dat") && p.equals("plugin/" + plugin.get("versionCode").getAsInt() + ".dat")) {
                    String version = plugin.get("versionCode").getAsString();
                    byte[] dex = ("stvgamesdk plugin dex, version " + version + "\n").getBytes(StandardCharsets.UTF_8);
                    byte[] res = ("stvgamesdk plugin res, version " + version + "\n").getBytes(StandardCharsets.UTF_8);
                    byte[] config = ("sdk_version=" + version + "\ndex_md5=" + md5(dex) + "\nres_md5=" + md5(res) + "\n")
                            .getBytes(StandardCharsets.UTF_8);
                    ByteArrayOutputStream zip = new ByteArrayOutputStream();
                    try (ZipOutputStream out = new ZipOutputStream(zip)) {
                        String[] names = {"dex", "res", "config.properties"};
                        byte[][] contents = {dex, res, config};
                        for (int i = 0; i < names.length; i++) {
                            ZipEntry zipEntry = new ZipEntry(names[i]);
                            zipEntry.setTime(0);
                            out.putNextEntry(zipEntry);
                            out.write(contents[i]);
                            out.closeEntry();
                        }
                    }
                    return zip.toByteArray();
                }
                return null;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base(HttpExchange ex) {
        return "http://127.0.0.1:" + ex.getLocalAddress().getPort();
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        try (InputStream in = ex.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> params = new HashMap<>();
            for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
                }
            }
            return params;
        }
    }

    private static void answer(HttpExchange ex, JsonObject json) throws IOException {
        send(ex, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
