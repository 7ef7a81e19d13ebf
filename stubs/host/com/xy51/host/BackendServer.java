/*
 * Stand-in for the app's backend (a remote server): answers, on loopback, the endpoints the app calls,
 * from the games and channels in stubs/data/backend.json. Each answer is computed from the request.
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
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class BackendServer {
    private final JsonObject games;
    private final AtomicInteger sessions = new AtomicInteger();
    private HttpServer server;

    public BackendServer(String dataFile) throws IOException {
        games = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8),
                JsonObject.class).getAsJsonObject("games");
    }

    /** Starts on loopback at the given port (0: any free port) and returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/startType", ex -> answer(ex, startType(params(ex))));
        server.createContext("/api/splash", ex -> answer(ex, splash(params(ex), base(ex))));
        server.createContext("/splash/", this::splashImage);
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
