/*
 * Stand-in for the cloud-phone SDK's device-report server (com.eldero.cas.http.HttpUtils posts to
 * <baseUrl>/device/collect): on loopback, keeps each device report and answers the decode type that
 * its table gives the reported model (0, the app's MediaCodec path, for a model it does not know).
 */
package com.xy51.host;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceCollectServer {
    private final Map<String, Integer> decodeTypeByModel;
    private final List<JsonObject> reports = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public DeviceCollectServer(Map<String, Integer> decodeTypeByModel) {
        this.decodeTypeByModel = decodeTypeByModel;
    }

    /** Starts on loopback at the given port (0: any free port) and returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/device/collect", this::collect);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The reports received so far. */
    public List<JsonObject> reports() {
        return reports;
    }

    /** POST json {deviceId, brand, model, ...} -> {result, obj:{decodeType}} */
    private void collect(HttpExchange ex) throws IOException {
        JsonObject answer = new JsonObject();
        try (InputStream in = ex.getRequestBody()) {
            JsonObject report = new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
            if (report == null || !report.has("model")) {
                throw new JsonParseException("no model");
            }
            reports.add(report);
            JsonObject obj = new JsonObject();
            obj.addProperty("decodeType", decodeTypeByModel.getOrDefault(report.get("model").getAsString(), 0));
            answer.addProperty("result", true);
            answer.add("obj", obj);
        } catch (JsonParseException e) {
            answer.addProperty("result", false);
            answer.addProperty("message", e.getMessage());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
