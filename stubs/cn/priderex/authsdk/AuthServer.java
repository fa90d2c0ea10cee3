/*
 * Each request passes through handle, which reads the whole body, answers /api/face/authorize
 * before any signature check, then checks the signature, dispatches by path and turns any JSON or
 * crypto failure into a 400 with an empty object. The transactions map ties three calls in order:
 * register stores an empty field map under a new token, authenticate fills it only when the card's
 * key field is present and the faces match, and query answers status 1 until that map is
 * non-empty. start must run before getUrl, since the port is only chosen when the server binds.
 */
package cn.priderex.authsdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the auth SDK's server (the vendor's, which can't be had): a JDK HTTP server on
 * 127.0.0.1 that knows one app (appId, appKey and AES key).
 * - /api/face/authorize, the check that the app is licensed for the face SDK: refused (resultCode
 *   1002) whatever the request carries.
 * Every other request must carry x-hmac-auth-signature "appId:" + Base64(HmacSHA1(appKey,
 * "data=" + body + "&x-hmac-auth-date=" + date)), else 401.
 * - /api/ocr/idcard, bankcard, drivelicense, vehiclelicense: reads the fields from the pictures
 *   (ImageText); resultCode 0 with them as result, or an error code when a card's key field is
 *   missing.
 * - /api/txn/register, /api/txn/query: AES payloads ({"data": ..} in, {"status":-100,"aesData":..}
 *   out, key as the app derives it); register opens a transaction and answers its token, query
 *   answers the transaction's ID-card fields once it is authenticated.
 * - /api/txn/authenticate: the SDK flow's pictures for a token; the ID card is read and its
 *   portrait's face id must equal the liveness picture's.
 * Point SDKConfig.BASE_URL at getUrl().
 */
public class AuthServer {
    private final String appId;
    private final String appKey;
    private final String aesKey;
    /** token -> the ID-card fields of its authentication, empty until authenticated */
    private final Map<String, Map<String, String>> transactions = new ConcurrentHashMap<>();
    private HttpServer server;

    public AuthServer(String appId, String appKey, String aesKey) {
        this.appId = appId;
        this.appKey = appKey;
        this.aesKey = aesKey;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        String date = exchange.getRequestHeaders().getFirst("x-hmac-auth-date");
        String auth = exchange.getRequestHeaders().getFirst("x-hmac-auth-signature");
        try {
            if (exchange.getRequestURI().getPath().equals("/api/face/authorize")) {
                reply(exchange, 200, result(1002, "应用未获得人脸识别授权"));
                return;
            }
            if (date == null || !(appId + ":" + hmac(appKey, "data=" + body + "&x-hmac-auth-date=" + date)).equals(auth)) {
                reply(exchange, 401, result(401, "signature mismatch"));
                return;
            }
            JSONObject request = new JSONObject(body);
            String path = exchange.getRequestURI().getPath();
            JSONObject answer;
            if (path.equals("/api/txn/register") || path.equals("/api/txn/query")) {
                answer = transaction(path, request);
            } else if (path.equals("/api/ocr/idcard")) {
                answer = recognize(idCard(request), "idCard", 2001, "身份证识别失败");
            } else if (path.equals("/api/ocr/bankcard")) {
                answer = recognize(picture(request, "image"), "cardNumber", 2002, "银行卡识别失败");
            } else if (path.equals("/api/ocr/drivelicense")) {
                answer = recognize(picture(request, "image"), "licenseNumber", 2003, "驾驶证识别失败");
            } else if (path.equals("/api/ocr/vehiclelicense")) {
                answer = recognize(picture(request, "image"), "plateNumber", 2004, "行驶证识别失败");
            } else if (path.equals("/api/txn/authenticate")) {
                answer = authenticate(request);
            } else {
                reply(exchange, 404, result(404, "no such api"));
                return;
            }
            reply(exchange, 200, answer);
        } catch (JSONException | GeneralSecurityException e) {
            reply(exchange, 400, new JSONObject());
        }
    }

    private JSONObject transaction(String path, JSONObject request) throws JSONException, GeneralSecurityException {
        JSONObject plain;
        try {
            plain = new JSONObject(aes(Cipher.DECRYPT_MODE, request.getString("data")));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return new JSONObject().put("status", -1).put("message", "cannot decrypt data");
        }
        JSONObject answer = new JSONObject();
        if (path.endsWith("/register")) {
            String token = UUID.randomUUID().toString();
            transactions.put(token, new TreeMap<String, String>());
            answer.put("status", 0).put("data", new JSONObject().put("token", token).put("txntype", plain.optString("txntype")).toString());
        } else {
            Map<String, String> fields = transactions.get(plain.optString("token"));
            if (fields == null || fields.isEmpty()) {
                answer.put("status", 1).put("message", "transaction not authenticated");
            } else {
                answer = new JSONObject(fields).put("status", 0);
            }
        }
        return new JSONObject().put("status", -100).put("aesData", aes(Cipher.ENCRYPT_MODE, answer.toString()));
    }

    private JSONObject authenticate(JSONObject request) throws JSONException {
        Map<String, String> transaction = transactions.get(request.optString("token"));
        if (transaction == null) {
            return result(3002, "no such transaction");
        }
        Map<String, String> card = idCard(request);
        String face = picture(request, "face").get("face");
        if (!card.containsKey("idCard")) {
            return result(2001, "身份证识别失败");
        }
        if (face == null || !face.equals(card.get("face"))) {
            return result(3001, "人脸比对不通过");
        }
        transaction.putAll(card);
        return result(0, "");
    }

    private static Map<String, String> idCard(JSONObject request) throws JSONException {
        Map<String, String> fields = picture(request, "front");
        fields.putAll(picture(request, "back"));
        return fields;
    }

    private static Map<String, String> picture(JSONObject request, String key) throws JSONException {
        return ImageText.read(Base64.getMimeDecoder().decode(request.getString(key)));
    }

    private static JSONObject recognize(Map<String, String> fields, String keyField, int error, String message)
            throws JSONException {
        return fields.containsKey(keyField) ? result(0, "").put("result", new JSONObject(fields)) : result(error, message);
    }

    private static JSONObject result(int code, String message) throws JSONException {
        return new JSONObject().put("resultCode", code).put("resultMessage", message);
    }

    /** The app's AES-128/ECB/PKCS5 payload key: Base64(HmacSHA1(aesKey + "&", appId + appKey + "&")), 16 chars. */
    private String aes(int mode, String text) throws GeneralSecurityException {
        String key = hmac(aesKey + "&", appId + appKey + "&").substring(0, 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static String hmac(String key, String data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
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

    private static void reply(HttpExchange exchange, int status, JSONObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
