/*
 * Stand-in for the cloud-game SaaS of com.privilin.hmcp and the instance it gives (the Haima-style cloud-game
 * service), on loopback: HTTP on one port (/init, /cloudService, /switchResolution, /stop, /updateGameUID,
 * /switchStreamType, /living/start, /living/stop, /pinCode, /control, /speedTest), and on another the
 * websockets of a play (/access, /input, /screen; the stream addresses of a play, signalling and RTMP, point at
 * that port too, which the engine stand-ins reach).
 * The SDK finds it through the system property hmcp.saas.url (see url()).
 *
 * It computes its answers from the requests: an access key id must be registered and the cToken must be the
 * HMAC-SHA1 (keyed with the access key) of packageName+userId+userToken+accessKeyId+channelId; each user gets
 * one cloud id; CAPACITY instances play at once, the others wait (operation 6, then 1 in the queue) until one
 * stops; once the access socket of a play connects, the stream (operation 5) is pushed, and again, with a new
 * room, after a token refresh or a resolution switch; "ping:t" on the input socket is answered "pong:t", each
 * app message on the access socket is acknowledged (sent back with ack 1). It keeps the access and input
 * frames it received. The screen sockets (ws-server, upload, download) answer each ws-server message by mid
 * (code 0 when its cid is the socket's), keep the files uploaded (checked against the size announced) to send
 * them back on a download, and keep the PCM that comes as binary; recordCommand sends {cmd}.
 * Living and control: a live starts with the live id asked for and stops with the same id (operations 51/53,
 * code 3002 otherwise); a pin code (52) is made per instance, and the one who sends it to /control gets the
 * instance's access address, whose stream then comes as operation 55 (57 for an exchange). With speedTestKbps
 * set, the meta infos offer /speedTest, a download at that speed.
 */
package com.xy51.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmcpSaasServer implements Closeable {
    public static final String ACCESS_KEY_ID = "hmcp-test-bid";
    public static final String ACCESS_KEY = "hmcp-test-key";
    private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final HttpServer http;
    private final ServerSocket wsServer;
    private final Map<String, String> accessKeys = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final List<String> waiting = new ArrayList<>();
    public final List<String> accessFrames = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> inputFrames = Collections.synchronizedList(new ArrayList<String>());
    /** text frames received on the screen sockets (ws-server, upload, download), the PCM received as binary */
    public final List<String> screenFrames = Collections.synchronizedList(new ArrayList<String>());
    public final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    /** the files uploaded to the instances, by cid + "/" + name */
    public final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public volatile int capacity = 8;
    /** the speed, in kbit/s, of the speed-test download it offers in the meta infos (0: it offers none) */
    public volatile int speedTestKbps;
    private final Map<String, String> pins = new LinkedHashMap<>();

    private static class Session {
        String cid;
        String streamType;
        String resolutionId;
        int stream;
        boolean playing;
        Conn access;
        Conn screen;
        String appName;
        String liveId;
        int lives;
        int handover;
    }

    public HmcpSaasServer() throws IOException {
        accessKeys.put(ACCESS_KEY_ID, ACCESS_KEY);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", this::handleHttp);
        http.start();
        wsServer = new ServerSocket(0, 50, loopback);
        Thread acceptor = new Thread(this::acceptLoop, "hmcp-saas-ws");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts the stand-in and points the SDK at it. */
    public static HmcpSaasServer start() throws IOException {
        HmcpSaasServer server = new HmcpSaasServer();
        System.setProperty("hmcp.saas.url", server.url());
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private String wsBase() {
        return "127.0.0.1:" + wsServer.getLocalPort();
    }

    public static JSONArray resolutions() {
        return JSON.parseArray("[{\"id\":\"1\",\"resolution\":\"1280x720\",\"bitRate\":\"4000000\",\"peakBitRate\":\"4000\","
                + "\"frameRate\":\"30\",\"defaultChoice\":\"1\"},{\"id\":\"2\",\"resolution\":\"1920x1080\",\"bitRate\":\"8000000\","
                + "\"peakBitRate\":\"8000\",\"frameRate\":\"60\",\"defaultChoice\":\"0\"}]");
    }

    // ---------------------------------------------------------------- HTTP

    private void handleHttp(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("/speedTest".equals(path)) {
            new Thread(() -> speedTest(exchange), "hmcp-saas-speed").start();
            return;
        }
        JSONObject body;
        try (InputStream in = exchange.getRequestBody()) {
            body = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        requests.add(path + " " + body);
        JSONObject reply;
        synchronized (this) {
            reply = route(path, body == null ? new JSONObject() : body);
        }
        byte[] bytes = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject route(String path, JSONObject body) {
        switch (path) {
            case "/init":
                if (!accessKeys.containsKey(body.getString("accessKeyId"))) {
                    return error(1001, "accessKeyId not registered");
                }
                JSONObject init = new JSONObject();
                init.put("resolutions", resolutions());
                init.put("videoViewType", 1);
                return ok(init);
            case "/cloudService":
                return cloudService(body);
            case "/switchResolution": {
                Session session = sessions.get(body.getString("cid"));
                if (session == null) {
                    return error(2002, "no such cloud instance");
                }
                if (findResolution(body.getString("resolutionId")) == null) {
                    return error(2001, "no such resolution");
                }
                session.resolutionId = body.getString("resolutionId");
                session.stream++;
                pushStream(session);
                JSONObject data = new JSONObject();
                data.put("cid", session.cid);
                data.put("resolutionId", session.resolutionId);
                return ok(data);
            }
            case "/stop": {
                Session session = sessions.remove(body.getString("cid"));
                waiting.remove(body.getString("cid"));
                if (session != null && session.playing) {
                    admitWaiting();
                }
                return ok(new JSONObject());
            }
            case "/updateGameUID":
                return sessions.containsKey(body.getString("cid")) ? ok(new JSONObject()) : error(2002, "no such cloud instance");
            case "/switchStreamType": {
                Session session = sessions.get(body.getString("cid"));
                if (session == null) {
                    return error(2002, "no such cloud instance");
                }
                session.streamType = body.getString("streamType");
                session.stream++;
                JSONObject data = new JSONObject();
                data.put("apkType", "NotPooled");
                data.put("addressInfo", streamData(session));
                return ok(data);
            }
            case "/living/start":
            case "/living/stop":
            case "/pinCode":
            case "/control":
                return living(path, body);
            default:
                return error(404, "not offered: " + path);
        }
    }

    /**
     * Living and the control handover: a request is taken, its result comes on the access socket (51 live
     * started, 53 live stopped, 52 the pin code; 55, or 57 for an exchange, the stream to the one who controls).
     */
    private JSONObject living(String path, JSONObject body) {
        if ("/control".equals(path)) {
            Session session = sessions.get(pins.remove(body.getString("pinCode")));
            if (session == null || !session.playing) {
                return error(3001, "pin code invalid");
            }
            session.handover = body.getBooleanValue("exchange") ? 57 : 55;
            JSONObject data = new JSONObject();
            data.put("cid", session.cid);
            data.put("accessUrl", "ws://" + wsBase() + "/access?cid=" + session.cid);
            data.put("pkgName", session.appName);
            return ok(data);
        }
        Session session = sessions.get(body.getString("cid"));
        if (session == null || !session.playing) {
            return error(2002, "no such cloud instance");
        }
        JSONObject data = new JSONObject();
        int operation;
        String refused = null;
        if ("/living/start".equals(path)) {
            operation = 51;
            String liveId = body.getString("liveCloudId");
            if (liveId == null || liveId.isEmpty() || session.liveId != null) {
                refused = session.liveId != null ? "already living: " + session.liveId : "no live id";
            } else {
                session.liveId = liveId;
            }
        } else if ("/living/stop".equals(path)) {
            operation = 53;
            if (session.liveId == null || !session.liveId.equals(body.getString("liveId"))) {
                refused = "no such live: " + body.getString("liveId");
            } else {
                session.liveId = null;
            }
        } else {
            operation = 52;
            String pin = String.format("%06d", Math.abs((session.cid + "#" + session.stream + "#" + pins.size()).hashCode()) % 1000000);
            pins.put(pin, session.cid);
            data.put("masterId", session.cid);
            data.put("pin", pin);
        }
        push(session, operation, refused == null ? 0 : 3002, refused, data);
        return ok(data);
    }

    private JSONObject cloudService(JSONObject body) {
        String accessKeyId = body.getString("accessKeyId");
        String accessKey = accessKeys.get(accessKeyId);
        if (accessKey == null) {
            return error(1001, "accessKeyId not registered");
        }
        String expected = hmacSha1(accessKey, body.getString("appName") + body.getString("userId")
                + body.getString("userToken") + accessKeyId + body.getString("channelId"));
        if (!expected.equals(body.getString("cToken"))) {
            return error(1003, "cToken invalid");
        }
        String cid = "cid-" + body.getString("userId") + "-" + Math.abs(body.getString("appName").hashCode());
        Session session = sessions.get(cid);
        if (session == null) {
            session = new Session();
            session.cid = cid;
            session.appName = body.getString("appName");
            session.resolutionId = findResolution(body.getString("resolutionId")) != null ? body.getString("resolutionId") : "1";
            sessions.put(cid, session);
            session.playing = playingCount() < capacity;
            if (!session.playing) {
                waiting.add(cid);
            }
        } else {
            session.stream++;
        }
        session.streamType = body.getString("streamType") == null ? "WEBRTC" : body.getString("streamType");
        if (session.access != null && session.access.open) {
            if (body.getIntValue("queue") == 1 && !session.playing) {
                push(session, 1, queueData(session));
            } else {
                pushStream(session);
            }
        }
        JSONObject data = new JSONObject();
        data.put("cid", cid);
        data.put("accessUrl", "ws://" + wsBase() + "/access?cid=" + cid);
        data.put("resolutionId", session.resolutionId);
        data.put("transferOpen", false);
        JSONObject meta = new JSONObject();
        meta.put("key_map_content_tv", "");
        meta.put("prompt_game_over", "game over");
        meta.put("prompt_hmcp_error", "cloud service error");
        if (speedTestKbps > 0) {
            meta.put("bw_check_large_file_url", url() + "/speedTest");
        }
        data.put("metaInfos", meta);
        JSONObject resolutions = new JSONObject();
        resolutions.put("WEBRTC", resolutions());
        resolutions.put("RTMP", resolutions());
        data.put("resolutions", resolutions);
        return ok(data);
    }

    /** The speed-test download: bytes at speedTestKbps, for at most 10 s or until the client stops reading. */
    private void speedTest(HttpExchange exchange) {
        try {
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                byte[] tenth = new byte[Math.max(1, speedTestKbps * 1000 / 8 / 10)];
                for (int i = 0; i < 100; i++) {
                    out.write(tenth);
                    out.flush();
                    Thread.sleep(100);
                }
            }
        } catch (Exception ignored) {
        }
    }

    private int playingCount() {
        int count = 0;
        for (Session session : sessions.values()) {
            count += session.playing ? 1 : 0;
        }
        return count;
    }

    private void admitWaiting() {
        while (!waiting.isEmpty() && playingCount() < capacity) {
            Session next = sessions.get(waiting.remove(0));
            if (next != null) {
                next.playing = true;
                pushStream(next);
            }
        }
    }

    private JSONObject queueData(Session session) {
        JSONObject data = new JSONObject();
        data.put("index", waiting.indexOf(session.cid) + 1);
        data.put("time", 60);
        return data;
    }

    private static JSONObject findResolution(String id) {
        for (Object o : resolutions()) {
            if (((JSONObject) o).getString("id").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private JSONObject streamData(Session session) {
        String room = session.cid + "-" + session.stream;
        JSONObject data = new JSONObject();
        data.put("streamType", session.streamType);
        data.put("inputUrl", "ws://" + wsBase() + "/input?cid=" + session.cid);
        data.put("screenUrl", "ws://" + wsBase() + "/screen?cid=" + session.cid);
        JSONObject webRtc = new JSONObject();
        webRtc.put("signalUrl", "http://" + wsBase() + "/signal");
        webRtc.put("coTurnUrl", "turn:" + wsBase());
        webRtc.put("roomId", room);
        data.put("webRtcInfo", webRtc);
        data.put("videoUrl", "rtmp://" + wsBase() + "/live/" + room);
        data.put("audioUrl", "");
        JSONObject resolution = findResolution(session.resolutionId);
        data.put("resolutionInfo", resolution);
        data.put("resolution", session.resolutionId);
        return data;
    }

    /** Pushes the stream (operation 5), or the queue (operation 6) to a play that waits. */
    private void pushStream(Session session) {
        if (session.playing) {
            push(session, 5, streamData(session));
        } else {
            push(session, 6, queueData(session));
        }
    }

    private void push(Session session, int operation, JSONObject data) {
        push(session, operation, 0, null, data);
    }

    private void push(Session session, int operation, int code, String errorMsg, JSONObject data) {
        if (session.access == null || !session.access.open) {
            return;
        }
        JSONObject payload = new JSONObject();
        payload.put("operation", operation);
        payload.put("code", code);
        if (errorMsg != null) {
            payload.put("errorCode", String.valueOf(code));
            payload.put("errorMsg", errorMsg);
        }
        payload.put("data", data);
        JSONObject message = new JSONObject();
        message.put("type", 2);
        message.put("ack", 0);
        message.put("payload", payload.toJSONString());
        session.access.send(message.toJSONString());
    }

    /** The game ends on the instance: operation 4 ("game over"). */
    public synchronized void gameOver(String cid) {
        JSONObject data = new JSONObject();
        data.put("finishByServer", true);
        data.put("finishTip", "time is up");
        push(sessions.get(cid), 4, data);
    }

    /** Drops the access socket of the play. */
    public synchronized void dropAccess(String cid) {
        Session session = sessions.get(cid);
        if (session != null && session.access != null) {
            session.access.close();
        }
    }

    /** Sends a message of the cloud app to the host app over the access socket. */
    public synchronized void sendAppMessage(String cid, String payload) {
        Session session = sessions.get(cid);
        JSONObject message = new JSONObject();
        message.put("type", 1);
        message.put("ack", 0);
        message.put("payload", payload);
        session.access.send(message.toJSONString());
    }

    public synchronized boolean isAccessOpen(String cid) {
        Session session = sessions.get(cid);
        return session != null && session.access != null && session.access.open;
    }

    public synchronized List<String> cids() {
        return new ArrayList<>(sessions.keySet());
    }

    private static JSONObject ok(JSONObject data) {
        JSONObject reply = new JSONObject();
        reply.put("code", 0);
        reply.put("msg", "ok");
        reply.put("data", data);
        return reply;
    }

    private static JSONObject error(int code, String msg) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("msg", msg);
        return reply;
    }

    static String hmacSha1(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- websockets

    private void acceptLoop() {
        while (!wsServer.isClosed()) {
            try {
                Socket socket = wsServer.accept();
                Thread thread = new Thread(() -> serve(socket), "hmcp-saas-conn");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private class Conn {
        final Socket socket;
        final OutputStream out;
        volatile boolean open = true;
        String upload;
        long uploadSize;
        ByteArrayOutputStream uploaded;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void send(String text) {
            frame(0x1, text.getBytes(StandardCharsets.UTF_8));
        }

        synchronized void frame(int opcode, byte[] payload) {
            try {
                ByteArrayOutputStream head = new ByteArrayOutputStream();
                head.write(0x80 | opcode);
                if (payload.length < 126) {
                    head.write(payload.length);
                } else if (payload.length < 65536) {
                    head.write(126);
                    head.write(payload.length >> 8);
                    head.write(payload.length & 0xff);
                } else {
                    head.write(127);
                    for (int i = 7; i >= 0; i--) {
                        head.write((int) ((long) payload.length >> (8 * i)) & 0xff);
                    }
                }
                out.write(head.toByteArray());
                out.write(payload);
                out.flush();
            } catch (IOException e) {
                open = false;
            }
        }

        void close() {
            open = false;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String request = readHead(in);
            if (request == null || !request.toLowerCase().contains("upgrade: websocket")) {
                return;   // the signalling and RTMP addresses: reached, nothing more
            }
            String target = request.split(" ")[1];
            String kind = target.substring(1, target.contains("?") ? target.indexOf('?') : target.length());
            String cid = target.contains("cid=") ? target.substring(target.indexOf("cid=") + 4) : "";
            String key = header(request, "Sec-WebSocket-Key");
            String protocol = header(request, "Sec-WebSocket-Protocol");
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + WS_GUID).getBytes(StandardCharsets.US_ASCII)));
            Conn conn = new Conn(s);
            String response = "HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n"
                    + (protocol != null ? "Sec-WebSocket-Protocol: " + protocol.split(",")[0].trim() + "\r\n" : "") + "\r\n";
            conn.out.write(response.getBytes(StandardCharsets.US_ASCII));
            conn.out.flush();
            if ("access".equals(kind)) {
                synchronized (this) {
                    Session session = sessions.get(cid);
                    if (session == null) {
                        return;
                    }
                    session.access = conn;
                    if (session.handover != 0) {
                        push(session, session.handover, 0, null, streamData(session));
                        session.handover = 0;
                    } else {
                        pushStream(session);
                    }
                }
            }
            if ("screen".equals(kind)) {
                synchronized (this) {
                    Session session = sessions.get(cid);
                    if (session != null && (session.screen == null || !session.screen.open)) {
                        session.screen = conn;   // the ws-server; upload and download sockets come while it is open
                    }
                }
            }
            readFrames(in, conn, kind, cid);
        } catch (Exception ignored) {
        }
    }

    private void readFrames(InputStream in, Conn conn, String kind, String cid) throws IOException {
        while (conn.open) {
            int b0 = in.read();
            int b1 = in.read();
            if (b0 < 0 || b1 < 0) {
                break;
            }
            int opcode = b0 & 0x0f;
            long length = b1 & 0x7f;
            if (length == 126) {
                length = (in.read() << 8) | in.read();
            } else if (length == 127) {
                length = 0;
                for (int i = 0; i < 8; i++) {
                    length = (length << 8) | in.read();
                }
            }
            byte[] mask = (b1 & 0x80) != 0 ? in.readNBytes(4) : null;
            byte[] payload = in.readNBytes((int) length);
            if (mask != null) {
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
            }
            if (opcode == 0x8) {
                conn.frame(0x8, payload);
                break;
            } else if (opcode == 0x9) {
                conn.frame(0xA, payload);
            } else if (opcode == 0x1) {
                onText(conn, kind, cid, new String(payload, StandardCharsets.UTF_8));
            } else if (opcode == 0x2 && "screen".equals(kind)) {
                (conn.upload != null ? conn.uploaded : audio).write(payload, 0, payload.length);   // a file, or PCM
            }
        }
        conn.open = false;
    }

    private void onText(Conn conn, String kind, String cid, String text) {
        switch (kind) {
            case "access": {
                accessFrames.add(text);
                JSONObject message = JSON.parseObject(text);
                if (message.getIntValue("type") != 2 && message.getIntValue("ack") == 0) {
                    message.put("ack", 1);
                    conn.send(message.toJSONString());
                }
                break;
            }
            case "input":
                if (text.startsWith("ping:")) {
                    conn.send("pong:" + text.substring(5));
                } else if (text.startsWith("ping2:")) {
                    long now = System.currentTimeMillis();
                    conn.send("pong2:" + now + "," + now + ",," + now);
                } else {
                    inputFrames.add(text);
                }
                break;
            case "screen":
                screenFrames.add(text);
                if (text.startsWith("{")) {
                    onScreenMessage(conn, cid, JSON.parseObject(text));
                }
                break;
        }
    }

    /** Takes an upload in, sends a download back, answers a ws-server message {type,mid,code,message}. */
    private void onScreenMessage(Conn conn, String cid, JSONObject message) {
        String type = message.getString("type");
        String name = message.getString("name");
        JSONObject answer = new JSONObject();
        answer.put("type", type);
        answer.put("name", name);
        if ("upload".equals(type)) {
            conn.upload = name;
            conn.uploadSize = message.getLongValue("size");
            conn.uploaded = new ByteArrayOutputStream();
            return;
        } else if ("upload_end".equals(type)) {
            boolean whole = name.equals(conn.upload) && conn.uploaded.size() == conn.uploadSize;
            if (whole) {
                files.put(cid + "/" + name, conn.uploaded.toByteArray());
            }
            conn.upload = null;
            answer.put("type", "upload");
            answer.put("code", whole ? 0 : 4002);
            answer.put("message", whole ? "ok" : "size differs");
        } else if ("download".equals(type)) {
            byte[] file = files.get(cid + "/" + name);
            if (file != null) {
                conn.frame(0x2, file);
            }
            answer.put("type", "download_end");
            answer.put("code", file != null ? 0 : 4004);
            answer.put("message", file != null ? "ok" : "no such file");
        } else {
            boolean own = cid.equals(message.getString("cid"));
            answer.put("mid", message.getString("mid"));
            answer.put("code", own ? 0 : 4001);
            answer.put("message", own ? "ok" : "not this instance");
        }
        conn.send(answer.toJSONString());
    }

    /** The instance's record command on the ws-server socket: 0 enable, 1 start, 2 stop, 3 error. */
    public synchronized void recordCommand(String cid, int cmd) {
        JSONObject command = new JSONObject();
        command.put("cmd", cmd);
        sessions.get(cid).screen.send(command.toJSONString());
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            head.write(b);
            byte[] bytes = head.toByteArray();
            int n = bytes.length;
            if (n >= 4 && bytes[n - 4] == '\r' && bytes[n - 3] == '\n' && bytes[n - 2] == '\r' && bytes[n - 1] == '\n') {
                return head.toString(StandardCharsets.US_ASCII);
            }
        }
        return null;
    }

    private static String header(String request, String name) {
        for (String line : request.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    @Override
    public void close() throws IOException {
        http.stop(0);
        wsServer.close();
    }
}
