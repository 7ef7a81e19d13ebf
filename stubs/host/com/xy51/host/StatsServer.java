/*
 * Stand-in for the stats server of com.lordalia.analysis (a remote server): answers, on loopback, the online-config
 * request from the apps in stubs/data/stats.json, and takes the two uploads (the day's event log and the crash log),
 * unpacked and decoded as AnalsiApi sends them, keeping what they hold. Answers are URL-encoded, as the client decodes.
 */
package com.xy51.host;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipInputStream;

public class StatsServer {
    private final JsonObject apps;
    private final List<JsonObject> events = new CopyOnWriteArrayList<>();
    private final List<JsonObject> exceptions = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public StatsServer(String dataFile) throws IOException {
        apps = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8),
                JsonObject.class).getAsJsonObject("apps");
    }

    /** Starts on loopback at the given port (0: any free port) and returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/sdk/onlineParamAction_getParam.action", ex -> answer(ex, onlineParams(ex)));
        // the day's log: zip(URLEncode(json of AnalysisModel))
        server.createContext("/statistic/mt2StaticLogAction_uploadInfo",
                ex -> answer(ex, keep(URLDecoder.decode(unzip(ex), "UTF-8"), "event_info", "events", events)));
        // a crash log: zip(json of ExceptionFileModel)
        server.createContext("/statistic/exceptionLogAction_uploadInfo",
                ex -> answer(ex, keep(unzip(ex), null, "exceptions", exceptions)));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The events of every day's log received, in order. */
    public List<JsonObject> events() {
        return events;
    }

    /** The exceptions of every crash log received, in order. */
    public List<JsonObject> exceptions() {
        return exceptions;
    }

    /** ?appId=&channel= -> {"return":"success","data":{params}}, or "fail" for an unknown app or channel */
    private JsonObject onlineParams(HttpExchange ex) {
        String query = ex.getRequestURI().getQuery();
        String appId = null;
        String channel = null;
        for (String part : (query == null ? "" : query).split("&")) {
            if (part.startsWith("appId=")) {
                appId = part.substring("appId=".length());
            } else if (part.startsWith("channel=")) {
                channel = part.substring("channel=".length());
            }
        }
        JsonObject app = appId == null ? null : apps.getAsJsonObject(appId);
        JsonObject answer = new JsonObject();
        if (app == null || !app.getAsJsonArray("channels").contains(new JsonPrimitive(String.valueOf(channel)))) {
            answer.addProperty("return", "fail");
            return answer;
        }
        answer.addProperty("return", "success");
        answer.add("data", app.getAsJsonObject("params"));
        return answer;
    }

    /** Keeps the entries of the log's list (under section, if given); a body that is no such log fails. */
    private static JsonObject keep(String log, String section, String list, List<JsonObject> into) {
        JsonObject answer = new JsonObject();
        try {
            JsonObject json = new Gson().fromJson(log, JsonObject.class);
            JsonElement holder = section == null ? json : json.get(section);
            JsonElement entries = holder == null || holder.isJsonNull() ? null : holder.getAsJsonObject().get(list);
            if (entries != null && entries.isJsonArray()) {
                for (JsonElement entry : entries.getAsJsonArray()) {
                    into.add(entry.getAsJsonObject());
                }
            }
            answer.addProperty("return", "success");
        } catch (RuntimeException e) {
            answer.addProperty("return", "fail");
        }
        return answer;
    }

    private static String unzip(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody(); ZipInputStream zip = new ZipInputStream(in)) {
            return zip.getNextEntry() == null ? "" : new String(zip.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void answer(HttpExchange ex, JsonObject json) throws IOException {
        byte[] body = URLEncoder.encode(json.toString(), "UTF-8").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
