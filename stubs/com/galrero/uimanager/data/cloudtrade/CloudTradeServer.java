/*
 * Serves in-memory certify and cloud-trade calls from one HTTP server, whose handle() sends each
 * path to certify() or cloud() by prefix. Tokens handed out by certify logins are the only ones
 * cloud() calls accept: each must come with the uid it maps to. A single counter starting at 1000
 * numbers users, "B" binding ids and "C" condition ids, so the first id given out is 1001. A
 * handler that returns null becomes a 404, and any RuntimeException becomes a 400 "bad request".
 * start() must run before the URL getters or stop(), because the server exists only after it.
 */
package com.galrero.uimanager.data.cloudtrade;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;

/**
 * Stand-in for the cloud-trade service (the broker's, which can't be had): its certify server and
 * its cloud-trade server, one JDK HTTP server on 127.0.0.1 keeping everything in memory.
 * - getCertifyUrl(): form POSTs answering {"loginUser": {returnFlag, token, userId, loginName}}
 *   (returnFlag 0 with a fresh token, else loginName holds the reason). /tradeToken logs in the user
 *   of loginName (or, without one, of the trade token); /register logs in loginName with its
 *   password, registering a name it doesn't know. /accountBind (uid, token, account, bindFlag 1 or 2)
 *   records the trade accounts each user bound.
 * - getTradeUrl(): every call carries uid and token of a login, else code "401". /registration
 *   registers the user and hands out the server's RSA public key (X.509, Base64). /bindings keeps the
 *   user's bound trade accounts with their passwords, which must decrypt under that key (RSA/PKCS1,
 *   Base64). /conditions keeps the user's condition orders ({id, type, bindID, status, pbCode,
 *   conditionValue}); a new or revised one needs a binding of the user, a trigger price and a count.
 * Answers are HTTP 200 {"code": "0" or an error code, "msg", ...}, or 404 for an unknown id or path.
 * Point the settings cloudTrade/certifyUrl and cloudTrade/tradeUrl at the two URLs.
 */
public class CloudTradeServer {
    private final KeyPair keys;
    private final AtomicLong lastId = new AtomicLong(1000);
    /** user key (loginName, or "trade:" + trade token) -> {userId, pwd} */
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final Map<Long, Set<String>> boundAccounts = new ConcurrentHashMap<>();
    private final Set<Long> registrations = ConcurrentHashMap.newKeySet();
    private final Map<String, JSONObject> bindings = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> conditions = new ConcurrentHashMap<>();
    private HttpServer server;

    public CloudTradeServer() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/certify/", this::handle);
        server.createContext("/cloud/", this::handle);
        server.start();
    }

    public String getCertifyUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/certify";
    }

    public String getTradeUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/cloud";
    }

    public void stop() {
        server.stop(0);
    }

    /** The trade password bound under bindId, decrypted; null when there is no such binding. */
    public String password(String bindId) {
        JSONObject binding = bindings.get(bindId);
        return binding == null ? null : binding.getAsString("pwd");
    }

    /** The trade accounts the certify server was told user uid bound. */
    public Set<String> boundAccounts(long uid) {
        return boundAccounts.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
    }

    /** An undone condition order of user uid made elsewhere (an alert, type "3", has no bindId); its id. */
    public String addCondition(long uid, String type, String bindId, String marketId, String pbCode) {
        JSONObject stock = new JSONObject();
        stock.put("MarketID", marketId);
        stock.put("PBCode", pbCode);
        JSONObject value = new JSONObject();
        value.put("Stock", stock.toJSONString());
        return store(uid, type, bindId, value.toJSONString(), null);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        JSONObject answer;
        int status = 200;
        try {
            if (path.startsWith("/certify/")) {
                answer = certify(path.substring(9), params(body));
            } else {
                Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
                Long uid = tokens.get(String.valueOf(query.get("token")));
                if (uid == null || !String.valueOf(uid).equals(query.get("uid"))) {
                    answer = result("401", "登录已失效，请重新登录");
                } else {
                    Object request = body.isEmpty() ? new JSONObject() : JSONValue.parse(body);
                    answer = cloud(exchange.getRequestMethod(), path.substring(7).split("/"), uid, query, (JSONObject) request);
                }
            }
            if (answer == null) {
                status = 404;
                answer = result("404", "not found");
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = result("400", "bad request");
        }
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject certify(String call, Map<String, String> form) {
        if (call.equals("accountBind")) {
            Long uid = tokens.get(String.valueOf(form.get("token")));
            if (uid == null || !String.valueOf(uid).equals(form.get("uid"))) return result("401", "登录已失效，请重新登录");
            if ("1".equals(form.get("bindFlag"))) boundAccounts(uid).add(form.get("account"));
            if ("2".equals(form.get("bindFlag"))) boundAccounts(uid).remove(form.get("account"));
            return result("0", "");
        }
        String name = form.getOrDefault("loginName", "");
        String key;
        String pwd = null;
        if (call.equals("tradeToken")) {
            if (form.getOrDefault("tradeToken", "").isEmpty()) return loginUser(1, "交易令牌为空", null, null);
            key = name.isEmpty() ? "trade:" + form.get("tradeToken") : name;
        } else if (call.equals("register")) {
            pwd = form.containsKey("securePwd") ? form.get("securePwd") : form.get("pwd");
            if (name.isEmpty() || pwd == null || pwd.isEmpty()) return loginUser(1, "用户名或密码为空", null, null);
            key = name;
        } else {
            return null;
        }
        JSONObject user = users.computeIfAbsent(key, k -> new JSONObject());
        synchronized (user) {
            if (user.get("userId") == null) user.put("userId", lastId.incrementAndGet());
            if (pwd != null && user.get("pwd") == null) user.put("pwd", pwd);
            if (pwd != null && !pwd.equals(user.get("pwd"))) return loginUser(2, "密码错误", null, null);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, (Long) user.get("userId"));
        return loginUser(0, name, token, user.get("userId"));
    }

    private static JSONObject loginUser(int returnFlag, String loginName, String token, Object userId) {
        JSONObject loginUser = new JSONObject();
        loginUser.put("returnFlag", returnFlag);
        loginUser.put("loginName", loginName);
        loginUser.put("token", token);
        loginUser.put("userId", userId);
        JSONObject answer = new JSONObject();
        answer.put("loginUser", loginUser);
        return answer;
    }

    /** path: the resource and its id and sub-resource, e.g. [conditions, C1001, status] */
    private JSONObject cloud(String method, String[] path, long uid, Map<String, String> query, JSONObject request) {
        String id = path.length > 1 ? path[1] : null;
        if (path[0].equals("registration") && method.equals("POST")) {
            registrations.add(uid);
            JSONObject answer = result("0", "注册成功");
            answer.put("publicKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
            return answer;
        }
        if (path[0].equals("bindings")) {
            JSONObject binding = id == null ? null : bindings.get(id);
            if (id != null && (binding == null || !binding.get("uid").equals(uid))) return null;
            if (method.equals("GET")) {
                JSONArray result = new JSONArray();
                for (JSONObject b : bindings.values()) {
                    if (b.get("uid").equals(uid) && b.get("account").equals(query.get("account"))
                            && b.get("loginType").equals(query.get("loginType"))) {
                        JSONObject entry = new JSONObject(b);
                        entry.remove("pwd");
                        entry.remove("uid");
                        result.add(entry);
                    }
                }
                JSONObject answer = result("0", "");
                answer.put("result", result);
                return answer;
            }
            if (method.equals("DELETE")) {
                bindings.remove(id);
                return result("0", "解绑成功");
            }
            if (!registrations.contains(uid)) return result("1001", "未注册云交易");
            String pwd = decrypt(request.getAsString("pwd"));
            if (pwd == null) return result("1002", "交易密码无法解密");
            if (method.equals("PUT")) {
                binding.put("pwd", pwd);
                return result("0", "修改成功");
            }
            binding = new JSONObject();
            binding.put("bindID", "B" + lastId.incrementAndGet());
            binding.put("uid", uid);
            binding.put("pwd", pwd);
            binding.put("seatGroup", request.getAsString("seatNumber"));
            binding.put("seatGroupName", request.getAsString("seatNumber"));
            for (String field : new String[]{"loginType", "account", "type"}) {
                binding.put(field, request.getAsString(field));
            }
            bindings.put(binding.getAsString("bindID"), binding);
            JSONObject answer = result("0", "绑定成功");
            answer.put("bindID", binding.get("bindID"));
            return answer;
        }
        if (!path[0].equals("conditions")) return null;
        JSONObject condition = id == null ? null : conditions.get(id);
        if (id != null && (condition == null || !condition.get("uid").equals(uid))) return null;
        if (method.equals("GET")) {
            JSONArray list = new JSONArray();
            for (JSONObject c : conditions.values()) {
                boolean match = c.get("uid").equals(uid);
                for (String field : new String[]{"type", "status", "bindID", "pbCode"}) {
                    match &= !query.containsKey(field) || query.get(field).equals(c.get(field));
                }
                if (match) list.add(c);
            }
            JSONObject result = new JSONObject();
            result.put("list", list);
            JSONObject answer = result("0", "");
            answer.put("result", result);
            return answer;
        }
        if (path.length > 2 && path[2].equals("status")) {
            condition.put("status", request.getAsString("status"));
            return result("0", "delete".equals(request.getAsString("status")) ? "条件单已删除" : "条件单状态已修改");
        }
        String conditionValue = request.getAsString("conditionValue");
        JSONObject value = (JSONObject) JSONValue.parse(conditionValue);
        if (!positive(value.getAsString("TriggerPrice")) || !positive(value.getAsString("Count"))) {
            return result("1004", "触发价或数量无效");
        }
        if (id != null) {
            condition.put("conditionValue", conditionValue);
            return result("0", "条件单已修改");
        }
        JSONObject binding = bindings.get(String.valueOf(request.getAsString("bindID")));
        if (binding == null || !binding.get("uid").equals(uid)) return result("1003", "交易账号未绑定");
        store(uid, request.getAsString("type"), binding.getAsString("bindID"), conditionValue, value);
        return result("0", "条件单已提交");
    }

    private String store(long uid, String type, String bindId, String conditionValue, JSONObject value) {
        if (value == null) value = (JSONObject) JSONValue.parse(conditionValue);
        JSONObject condition = new JSONObject();
        condition.put("id", "C" + lastId.incrementAndGet());
        condition.put("uid", uid);
        condition.put("type", type);
        condition.put("bindID", bindId);
        condition.put("status", "a");
        condition.put("pbCode", ((JSONObject) JSONValue.parse(value.getAsString("Stock"))).getAsString("PBCode"));
        condition.put("conditionValue", conditionValue);
        conditions.put(condition.getAsString("id"), condition);
        return condition.getAsString("id");
    }

    private static boolean positive(String number) {
        try {
            return Double.parseDouble(number) > 0;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    private String decrypt(String pwd) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            // the app's copy may end in the terminating zero of the module's buffer
            return new String(cipher.doFinal(Base64.getDecoder().decode(pwd.trim())), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    private static JSONObject result(String code, String msg) {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }

    private static Map<String, String> params(String text) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String param : (text == null ? "" : text).split("&")) {
            String[] pair = param.split("=", 2);
            if (pair.length == 2) {
                params.put(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair[1], "UTF-8"));
            }
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int len; (len = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, len);
        }
        return out.toString("UTF-8");
    }
}
