/*
 * Stand-in for Aliyun's HTTPDNS service that the cloud-game SDK's CGPluginManager resolves its hosts with, on
 * loopback. GET /<account>/resolve?host=a,b,... answers {"dns":[{"host":"a","ips":["..."]},...]} with the address
 * it holds for each host asked (the records it is given); a host it has no record for is left out. start() points
 * the SDK at it through the setting paas.httpdns.url (the committed address is the default). It keeps the hosts
 * asked, per request (requests).
 */
package com.xy51.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class HttpDnsServer {
    public static final String SETTING = "paas.httpdns.url";

    private final Map<String, String> records;
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    public HttpDnsServer(Map<String, String> records) {
        this.records = records;
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::resolve);
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(SETTING, url);
        return url;
    }

    public void stop() {
        System.clearProperty(SETTING);
        server.stop(0);
    }

    private void resolve(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        if (!ex.getRequestURI().getPath().endsWith("/resolve") || query == null || !query.startsWith("host=")) {
            send(ex, 400, "{\"code\":\"InvalidHost\"}");
            return;
        }
        String hosts = query.substring("host=".length());
        requests.add(hosts);
        JsonArray dns = new JsonArray();
        for (String host : hosts.split(",")) {
            String ip = records.get(host);
            if (ip != null) {
                JsonObject item = new JsonObject();
                item.addProperty("host", host);
                JsonArray ips = new JsonArray();
                ips.add(ip);
                item.add("ips", ips);
                dns.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("dns", dns);
        send(ex, 200, answer.toString());
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
