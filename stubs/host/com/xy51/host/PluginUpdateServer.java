/*
 * Stand-in for the plugin framework's update server (PluginUpdater's update URL) and its APK downloads, on loopback.
 * Its plugin versions come from a data file (stubs/data/plugin-updates.json): per plugin code, each version with its
 * APK. POST /update/resource answers from the request's `code` and `version`: the highest listed version above it
 * (md5, size and download URL computed from the APK), or {"success":true} when there is none; a listed version
 * marked "withdrawn": 1 or 2 makes a client on it roll back (to the previous, or to the base version); an unknown
 * code gets {"success":false}. GET /download/<code>/<version>/plugin.apk serves the APK.
 */
package com.xy51.host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class PluginUpdateServer {
    private final JsonObject plugins;
    private HttpServer server;
    private String base;

    private PluginUpdateServer(String json) {
        plugins = new Gson().fromJson(json, JsonObject.class).getAsJsonObject("plugins");
    }

    public static PluginUpdateServer fromFile(String dataFile) throws IOException {
        return new PluginUpdateServer(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
    }

    public static PluginUpdateServer fromJson(String json) {
        return new PluginUpdateServer(json);
    }

    /** Starts on loopback at any free port; returns the update URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/update/resource", this::update);
        server.createContext("/download/", this::download);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base + "/update/resource";
    }

    public void stop() {
        server.stop(0);
    }

    private void update(HttpExchange ex) throws IOException {
        Map<String, String> params = form(ex);
        JsonArray versions = plugins.getAsJsonArray(String.valueOf(params.get("code")));
        JsonObject answer = new JsonObject();
        if (versions == null || params.get("version") == null) {
            answer.addProperty("success", false);
            answer.addProperty("error", "unknown plugin: " + params.get("code"));
            answer.addProperty("code", 404);
            send(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        long current = Long.parseLong(params.get("version"));
        answer.addProperty("success", true);
        JsonObject latest = null;
        for (JsonElement element : versions) {
            JsonObject version = element.getAsJsonObject();
            long code = version.get("version").getAsLong();
            if (code == current && version.has("withdrawn")) {
                JsonObject upgrade = new JsonObject();
                upgrade.addProperty("upgradeType", version.get("withdrawn").getAsInt());
                upgrade.addProperty("downloadMd5", "");
                answer.add("upgrade", upgrade);
                send(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (code > current && !version.has("withdrawn")
                    && (latest == null || code > latest.get("version").getAsLong())) {
                latest = version;
            }
        }
        if (latest != null) {
            byte[] apk = Files.readAllBytes(Paths.get(latest.get("apk").getAsString()));
            JsonObject upgrade = new JsonObject();
            upgrade.addProperty("upgradeType", 0);
            upgrade.addProperty("version", latest.get("version").getAsLong());
            upgrade.addProperty("downloadMd5", md5(apk));
            upgrade.addProperty("downloadUrl", base + "/download/" + params.get("code") + "/" + latest.get("version") + "/plugin.apk");
            upgrade.addProperty("size", apk.length);
            upgrade.addProperty("releaseNote", latest.has("releaseNote") ? latest.get("releaseNote").getAsString() : "");
            upgrade.addProperty("timeStamp", 0);
            upgrade.addProperty("versionName", latest.get("versionName").getAsString());
            upgrade.addProperty("extend", "{\"forceUpdate\":false}");
            answer.add("upgrade", upgrade);
        }
        send(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void download(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        JsonArray versions = parts.length == 5 ? plugins.getAsJsonArray(parts[2]) : null;
        if (versions != null) {
            for (JsonElement element : versions) {
                JsonObject version = element.getAsJsonObject();
                if (version.get("version").getAsString().equals(parts[3]) && version.has("apk")) {
                    send(ex, 200, Files.readAllBytes(Paths.get(version.get("apk").getAsString())));
                    return;
                }
            }
        }
        send(ex, 404, new byte[0]);
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
