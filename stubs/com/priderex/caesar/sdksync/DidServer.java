package com.priderex.caesar.sdksync;

import com.priderex.caesar.sdksync.common.NativeStoreStrategy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the DID server (the device-fingerprint SDK's own server, which can't be had): a JDK
 * HTTP server on 127.0.0.1 that knows one app (appId, appKey). It takes the SDK's form post (appId,
 * appKey, data = the device info, encrypted and Base64-coded) and answers the device id, a uuid
 * for the app on that device and a score, encrypted the same way. The id is a digest of the
 * device's hardware values, with the old value put back for each one the change list names, so
 * the same device gets the same id; each changed value and a rooted device lower the score.
 * Point the SDK at it with PriderexBaseContext.setDidServerUrl(server.getUrl()).
 */
public class DidServer {
    private static final String[] HARDWARE_KEYS = {"android_id", "board", "brand", "cpu", "cpu_count",
            "cpu_name", "device", "manufacturer", "product", "screen_res"};
    private final String appId;
    private final String appKey;
    private HttpServer server;

    public DidServer(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/did", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/did";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            reply = answer(readForm(exchange.getRequestBody()));
        } catch (JSONException | IllegalArgumentException e) {
            reply = error(10002, "data is invalid");
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(Map<String, String> form) throws JSONException {
        if (!appId.equals(form.get("appId")) || !appKey.equals(form.get("appKey"))) {
            return error(10003, "appId or appKey is not registered");
        }
        byte[] data = Base64.getDecoder().decode(form.get("data"));
        JSONObject info = new JSONObject(new String(NativeStoreStrategy.dencrypted(data, data.length), StandardCharsets.UTF_8));
        JSONObject changes = new JSONObject(info.optString("changelist", "{}"));
        StringBuilder hardware = new StringBuilder();
        for (String key : HARDWARE_KEYS) {
            String old = changes.optString(key);
            hardware.append(key).append('=').append(old.isEmpty() ? info.optString(key) : old).append('\n');
        }
        int score = 100 - ("true".equals(info.optString("root")) ? 40 : 0);
        for (java.util.Iterator<String> it = changes.keys(); it.hasNext(); ) {
            score -= changes.getString(it.next()).isEmpty() ? 0 : 10;
        }
        String deviceId = sha256(hardware.toString()).substring(0, 32);
        JSONObject reply = new JSONObject();
        reply.put("status", "1");
        reply.put("deviceId", encrypt(deviceId));
        reply.put("uuid", encrypt(UUID.nameUUIDFromBytes((appId + deviceId).getBytes(StandardCharsets.UTF_8)).toString()));
        reply.put("repScore", encrypt(String.valueOf(Math.max(score, 0))));
        return reply;
    }

    private static JSONObject error(int status, String message) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("status", String.valueOf(status));
            reply.put("errorMessage", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }

    private static String encrypt(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        return Base64.getEncoder().encodeToString(NativeStoreStrategy.encrypted(bytes, bytes.length));
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
