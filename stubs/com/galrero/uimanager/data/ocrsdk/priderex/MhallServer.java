package com.galrero.uimanager.data.ocrsdk.priderex;

import cn.priderex.authsdk.ImageText;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's face-compare server ("mhall"), a JDK HTTP server on 127.0.0.1. It holds
 * the tokens it issued, each for one person's face id (issueToken; the app's server did this when
 * the person signed up). /mhall-web-server//ocr/faceCompare?token=..&sign=..&packageName=.. with
 * {"realImgBase64": picture} reads the face id from the picture (ImageText, key "face") and
 * answers {"errcode","errmsg","body"}: "0" when it is the token's person, else an error code.
 * The app's setting OCR/url points at getUrl().
 */
public class MhallServer {
    private final String signature;
    private final Map<String, String> faces = new ConcurrentHashMap<>();
    private HttpServer server;

    /** signature: the app's signing-certificate fingerprint that requests must carry as "sign" */
    public MhallServer(String signature) {
        this.signature = signature;
    }

    public String issueToken(String faceId) {
        String token = UUID.randomUUID().toString();
        faces.put(token, faceId);
        return token;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mhall-web-server/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            JSONObject answer = new JSONObject();
            Map<String, String> params = new HashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String param : (query == null ? "" : query).split("&")) {
                String[] pair = param.split("=", 2);
                if (pair.length == 2) {
                    params.put(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair[1], "UTF-8"));
                }
            }
            String expected = faces.get(String.valueOf(params.get("token")));
            if (!exchange.getRequestURI().getPath().replace("//", "/").equals("/mhall-web-server/ocr/faceCompare")) {
                answer.put("errcode", "404").put("errmsg", "no such api");
            } else if (!signature.equals(params.get("sign"))) {
                answer.put("errcode", "1002").put("errmsg", "应用签名校验失败");
            } else if (expected == null) {
                answer.put("errcode", "1001").put("errmsg", "token无效");
            } else {
                JSONObject request = new JSONObject(read(exchange.getRequestBody()));
                String face = ImageText.read(Base64.getDecoder().decode(request.getString("realImgBase64"))).get("face");
                boolean passed = expected.equals(face);
                answer.put("errcode", passed ? "0" : "2001").put("errmsg", passed ? "比对通过" : "人脸比对不通过")
                        .put("body", new JSONObject().put("passed", passed).put("faceId", String.valueOf(face)));
            }
            reply = answer.toString();
        } catch (JSONException | IllegalArgumentException e) {
            reply = "{\"errcode\":\"400\",\"errmsg\":\"bad request\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toString("UTF-8");
    }
}
