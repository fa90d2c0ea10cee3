/*
 * Stand-in for the trade module (a native library in the original) and the broker's trade server
 * behind it, which can't be had here. Registered as "PbModuleTrade" by the Application.
 * The server's contracts and accounts come from PbTradeAccounts.json beside this file (read from
 * the working directory, the project's root). A login must name an account of that file with its
 * login type, account type and password (or a fingerprint token the server issued), through the
 * node chosen in the trade-speed stand-in; a node with a PPF type also wants the terminal record
 * (its "acquireTime") in the device information. Each login opens a connection (cid) and makes
 * it the account's one valid session. The server keeps each account's orders, deals, positions
 * and money in memory: an IOC order fills at once at its price, any other order rests until it
 * is cancelled; orders, cancels and fills push 56005 (the order row), 56006 (the deal row) and
 * 56004 ("223": 1 orders, 3 deals, 5 positions changed; also after the answer to a query of
 * today's orders or deals, whose pages refresh from what PbJYDataManager kept). SMS codes are
 * random, written to the log (tag PbTradeSms) as the phone would receive them, and checked once; an
 * up-mode check finds the phone whose SMS (receiveSms) carried the code. A login answer carries the
 * account's notice (86/87) when the file gives one, and a token for the cloud-trade service (7043);
 * the eligibility check answers whether the account's risk test (riskTestExpire) is still valid. The login
 * answer's 7027 is 1 while the account's settlement statement waits to be confirmed today; the
 * statement (6023) is written from the account's money, positions and today's deals, and its
 * confirmation (6017) keeps the day. A password change (6010) checks the old password, keeps the
 * new one for later logins and clears the account's notice. When the device loses
 * its network every link breaks (WTCheckActive -2) until the connection logs in again; a session
 * replaced by a later login of the account answers -38.
 * Answers go through PbUIManager.sendModuleMessage (module 90002, reservId the cid) from the
 * server's own thread, each after a short delay, in the order they were made.
 */
package com.galrero.tradeModule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.utils.PbNetworkUtils;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradespeedunit.PbTradeSpeedModule;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.tools.PbJYDefine;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

public class PbTradeModule implements PbTradeRequestService {

    static final String ACCOUNTS_FILE = "stubs/com/galrero/tradeModule/PbTradeAccounts.json";
    private static final long LATENCY_MS = 20;

    private static class Account {
        JSONObject conf;
        double balance;
        double frozen;
        JSONArray orders = new JSONArray();
        JSONArray deals = new JSONArray();
        JSONArray positions = new JSONArray();
        Set<String> tokens = new HashSet<>();
        int sessionCid;
    }

    private static class Connection {
        Account account;
        int receiver;
        JSONObject node;
        byte[] sessionKey = new byte[16];
        String encryptedPwd;
        boolean broken;
    }

    private final SecureRandom mRandom = new SecureRandom();
    private final JSONArray mContracts;
    private final Map<String, Account> mAccounts = new HashMap<>();
    private final Map<Integer, Connection> mConnections = new TreeMap<>();
    private final Map<Integer, String[]> mSmsCodes = new HashMap<>();
    private final Map<String, String> mUpSms = new HashMap<>();
    private final List<Object[]> mPushes = new ArrayList<>();
    private final ExecutorService mServer = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "PbTradeServer");
        thread.setDaemon(true);
        return thread;
    });
    private int mLastCid;
    private int mLastRequest;
    private int mLastOrder;

    public PbTradeModule() {
        JSONObject data;
        try {
            data = (JSONObject) JSONValue.parse(new String(Files.readAllBytes(Paths.get(ACCOUNTS_FILE)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(ACCOUNTS_FILE, e);
        }
        mContracts = (JSONArray) data.get("contracts");
        for (Object item : (JSONArray) data.get("accounts")) {
            Account account = new Account();
            account.conf = (JSONObject) item;
            account.balance = Double.parseDouble(account.conf.getAsString("money"));
            for (Object position : (JSONArray) account.conf.get("positions")) {
                JSONObject row = new JSONObject((JSONObject) position);
                row.put("64", findContract(row.getAsString("54"), row.getAsString("63")).getAsString("64"));
                account.positions.add(row);
            }
            mAccounts.put(account.conf.getAsString("account"), account);
        }
        PbGlobalData.getInstance().getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!networkUp()) {
                    breakLinks();
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static boolean networkUp() {
        return PbNetworkUtils.isNetworkConnected(PbGlobalData.getInstance().getContext());
    }

    private synchronized void breakLinks() {
        for (Connection connection : mConnections.values()) {
            connection.broken = true;
        }
    }

    // ---- answers ----

    private void send(int what, int receiver, int cid, int requestNO, int func, JSONObject jData) {
        mServer.execute(() -> {
            try {
                Thread.sleep(LATENCY_MS);
            } catch (InterruptedException e) {
                return;
            }
            PbUIManager.getInstance().sendModuleMessage(what, receiver, PbJYDefine.MODULE_TRADE, cid, requestNO, func, jData);
        });
    }

    private static JSONObject answer(String code, String msg, Object... rows) {
        JSONObject json = new JSONObject();
        json.put("1", code);
        json.put("2", msg);
        JSONArray data = new JSONArray();
        for (Object row : rows) {
            for (Object item : row instanceof JSONArray ? (JSONArray) row : Collections.singletonList(row)) {
                data.add(new JSONObject((JSONObject) item));
            }
        }
        json.put("data", data);
        return json;
    }

    private static JSONObject row(String... keyValues) {
        JSONObject row = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            row.put(keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    /** Pushes wait until the answer to the request that caused them has been sent (flushPushes). */
    private void push(Connection c, int cid, int func, JSONObject row) {
        mPushes.add(new Object[]{c.receiver, cid, func, answer("0", "", row)});
    }

    private void pushChanged(Connection c, int cid, String what) {
        JSONObject changed = row("1", "0", "223", what);
        mPushes.add(new Object[]{c.receiver, cid, PbJYDefine.PUSH_CHANGED, changed});
    }

    private void flushPushes() {
        for (Object[] p : mPushes) {
            send(1002, (Integer) p[0], (Integer) p[1], 0, (Integer) p[2], (JSONObject) p[3]);
        }
        mPushes.clear();
    }

    // ---- login ----

    private static String text(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }

    private static boolean hasTerminalInfo(String deviceInfo) {
        Object info = deviceInfo == null ? null : JSONValue.parse(deviceInfo);
        return info instanceof JSONObject && !TextUtils.isEmpty(((JSONObject) info).getAsString("acquireTime"));
    }

    private static boolean needsTerminalInfo(JSONObject node) {
        return !TextUtils.isEmpty(node.getAsString("PPFType"));
    }

    private String encrypt(Connection c, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= c.sessionKey[i % c.sessionKey.length];
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private String newToken(Account account) {
        String token = Long.toHexString(mRandom.nextLong()) + Long.toHexString(mRandom.nextLong());
        account.tokens.add(token);
        return token;
    }

    private JSONObject loginRow(Connection c, int cid) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        Calendar day = Calendar.getInstance();
        String today = format.format(day.getTime());
        do {
            day.add(Calendar.DAY_OF_MONTH, -1);
        } while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
        JSONObject conf = c.account.conf;
        String ztms = conf.getAsString("ztms");
        JSONObject row = row("51", conf.getAsString("account"), "4", Base64.encodeToString(c.sessionKey, Base64.NO_WRAP),
                "74", conf.getAsString("name"), "75", today, "76", format.format(day.getTime()),
                "688", ztms == null ? "0" : ztms, "2062", encrypt(c, newToken(c.account)),
                "7027", today.equals(conf.getAsString("jsdConfirmed")) ? "0" : "1",
                "7043", encrypt(c, Long.toHexString(mRandom.nextLong())));
        if (conf.get("notice") != null) {
            row.putAll((JSONObject) conf.get("notice"));
        }
        return row;
    }

    @Override
    public synchronized int WTUserLogin(int owner, int receiver, byte[] loginType, byte[] accountType, byte[] account,
                                        byte[] password, int editLimit, String deviceInfo, byte[] outBuf, int outLen) {
        String type = text(loginType);
        PbModuleObject speed = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTradeSpeed", 0, speed);
        JSONObject node = ((PbTradeSpeedModule) speed.mModuleObj).getCurrentNode(type);
        Account a = mAccounts.get(text(account));
        String pwd = text(password);
        String error = null;
        if (!networkUp()) {
            error = "连接交易服务器失败";
        } else if (node == null) {
            error = "未选择交易服务器";
        } else if (a == null) {
            error = "账号不存在";
        } else if (!type.equals(a.conf.getAsString("loginType"))) {
            error = "该账号不能以此交易类型登录";
        } else if (!text(accountType).equals(a.conf.getAsString("accountType"))) {
            error = "账号类型错误";
        } else if (!pwd.equals(a.conf.getAsString("password")) && !a.tokens.contains(pwd)) {
            error = "交易密码错误";
        } else if (needsTerminalInfo(node) && !hasTerminalInfo(deviceInfo)) {
            error = "缺少终端信息（穿透式监管），请重新登录";
        }
        if (error != null) {
            byte[] msg = row("1", "-1", "2", error).toJSONString().getBytes(StandardCharsets.UTF_8);
            System.arraycopy(msg, 0, outBuf, 0, Math.min(msg.length, Math.min(outLen, outBuf.length) - 1));
            return -1;
        }
        Connection c = new Connection();
        c.account = a;
        c.receiver = receiver;
        c.node = node;
        mRandom.nextBytes(c.sessionKey);
        int cid = ++mLastCid;
        mConnections.put(cid, c);
        a.sessionCid = cid;
        send(1000, receiver, cid, 0, PbJYDefine.FUNC_LOGIN, answer("0", "登录成功", loginRow(c, cid)));
        send(1000, receiver, cid, 0, PbJYDefine.FUNC_GDZH, answer("0", "", a.conf.get("holders")));
        pushChanged(c, cid, "5");
        flushPushes();
        return cid;
    }

    @Override
    public synchronized int WTUserReLogin(int owner, int receiver, int cid, String deviceInfo) {
        Connection c = mConnections.get(cid);
        if (c == null) {
            return -1;
        }
        String error = null;
        if (!networkUp()) {
            error = "连接交易服务器失败";
        } else if (c.account.sessionCid != cid) {
            error = "账号已在别处登录，请重新登录";
        } else if (needsTerminalInfo(c.node) && !hasTerminalInfo(deviceInfo)) {
            error = "缺少终端信息（穿透式监管），请重新登录";
        }
        c.broken = error != null;
        send(1000, receiver, cid, 0, PbJYDefine.FUNC_LOGIN, error == null
                ? answer("0", "重新登录成功", loginRow(c, cid)) : answer("-1", error));
        return 0;
    }

    @Override
    public synchronized int WTUserLogout(int cid) {
        return mConnections.remove(cid) == null ? -1 : 0;
    }

    @Override
    public synchronized String WTGetLoginList() {
        JSONArray infos = new JSONArray();
        for (Map.Entry<Integer, Connection> entry : mConnections.entrySet()) {
            JSONObject info = row("ServiceIP", entry.getValue().node.getAsString("ServiceIP"),
                    "Port", entry.getValue().node.getAsString("Port"));
            info.put("CID", entry.getKey());
            infos.add(info);
        }
        JSONObject list = new JSONObject();
        list.put("Count", infos.size());
        list.put("Accinfo", infos);
        return list.toJSONString();
    }

    @Override
    public synchronized int WTCheckActive(int owner, int receiver, int cid) {
        Connection c = mConnections.get(cid);
        if (c == null || c.account.sessionCid != cid) {
            return -38;
        }
        if (!networkUp()) {
            c.broken = true;
        }
        return c.broken ? -2 : 0;
    }

    private Connection alive(int cid) {
        Connection c = mConnections.get(cid);
        return c != null && !c.broken && c.account.sessionCid == cid && networkUp() ? c : null;
    }

    @Override
    public synchronized int WTRequest6018(int cid, int reserved, String param) {
        Connection c = alive(cid);
        if (c == null) {
            return -1;
        }
        send(1000, c.receiver, cid, ++mLastRequest, PbJYDefine.FUNC_LOGIN_OVER_BAT, answer("0", "", mContracts));
        return mLastRequest;
    }

    @Override
    public synchronized int WTProceedLogin(int cid, int reserved, String param) {
        return alive(cid) == null ? -1 : 0;
    }

    @Override
    public synchronized int WTDecrypt(int cid, byte[] in, int inLen, byte[] out, int outLen) {
        Connection c = mConnections.get(cid);
        if (c == null) {
            return -1;
        }
        byte[] bytes = Base64.decode(new String(in, 0, inLen, StandardCharsets.UTF_8), Base64.NO_WRAP);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= c.sessionKey[i % c.sessionKey.length];
        }
        System.arraycopy(bytes, 0, out, 0, Math.min(bytes.length, Math.min(outLen, out.length)));
        return bytes.length;
    }

    /** Encrypts the connection's trade password with the RSA public key (X.509, Base64). */
    @Override
    public synchronized int WTSetPubKey(int cid, byte[] key, int keyLen) {
        Connection c = mConnections.get(cid);
        if (c == null) {
            return -1;
        }
        try {
            byte[] der = Base64.decode(new String(key, 0, keyLen, StandardCharsets.UTF_8), Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der)));
            byte[] pwd = c.account.conf.getAsString("password").getBytes(StandardCharsets.UTF_8);
            c.encryptedPwd = Base64.encodeToString(cipher.doFinal(pwd), Base64.NO_WRAP);
            return 0;
        } catch (Exception e) {
            c.encryptedPwd = null;
            return -1;
        }
    }

    @Override
    public synchronized int WTGetEncryptPwd(int cid, byte[] out, int outLen) {
        Connection c = mConnections.get(cid);
        if (c == null || c.encryptedPwd == null) {
            return -1;
        }
        byte[] bytes = c.encryptedPwd.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, out, 0, Math.min(bytes.length, Math.min(outLen, out.length)));
        return bytes.length;
    }

    // ---- requests ----

    @Override
    public synchronized int WTRequest(int owner, int receiver, int cid, int func, String param) {
        Object parsed = TextUtils.isEmpty(param) ? null : JSONValue.parse(param);
        JSONObject p = parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject();
        int requestNO = ++mLastRequest;
        if (func == PbJYDefine.FUNC_SMS_GET || func == PbJYDefine.FUNC_SMS_CHECK || func == PbJYDefine.FUNC_SMS_CHECK_UP) {
            if (!networkUp()) {
                return -1;
            }
            send(1000, receiver, cid, requestNO, func, sms(requestNO, func, p));
            return requestNO;
        }
        Connection c = alive(cid);
        if (c == null) {
            return -1;
        }
        Account a = c.account;
        JSONObject reply;
        switch (func) {
            case PbJYDefine.FUNC_HYLB:
            case PbJYDefine.FUNC_LIST_QUERY:
                reply = answer("0", "", mContracts);
                break;
            case PbJYDefine.FUNC_MONEY:
                reply = answer("0", "", money(a));
                break;
            case PbJYDefine.FUNC_HOLDSTOCK:
                JSONArray positions = new JSONArray();
                for (Object position : a.positions) {
                    JSONObject row = (JSONObject) position;
                    if ((TextUtils.isEmpty(p.getAsString("54")) || p.getAsString("54").equals(row.getAsString("54")))
                            && (TextUtils.isEmpty(p.getAsString("63")) || p.getAsString("63").equals(row.getAsString("63")))) {
                        positions.add(row);
                    }
                }
                reply = answer("0", "", positions);
                break;
            case PbJYDefine.FUNC_DRWT:
                reply = answer("0", "", a.orders);
                pushChanged(c, cid, "1");
                break;
            case PbJYDefine.FUNC_DRCJ:
                reply = answer("0", "", a.deals);
                pushChanged(c, cid, "3");
                break;
            case PbJYDefine.FUNC_WT:
                reply = order(c, cid, p);
                break;
            case PbJYDefine.FUNC_WTCD:
                reply = cancel(c, cid, p);
                break;
            case PbJYDefine.FUNC_FXTZ:
                reply = answer("0", "");
                break;
            case PbJYDefine.FUNC_CONFIRM_JSD:
                a.conf.put("jsdConfirmed", new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()));
                reply = answer("0", "结算单已确认");
                break;
            case PbJYDefine.FUNC_JSD:
                reply = answer("0", "", row("jsd", statement(a)));
                break;
            case PbJYDefine.FUNC_MODIFY_PWD:
                if (!a.conf.getAsString("password").equals(p.getAsString("oldPwd"))) {
                    reply = answer("-1", "原交易密码错误");
                } else {
                    a.conf.put("password", p.getAsString("newPwd"));
                    a.conf.remove("notice");
                    reply = answer("0", "交易密码修改成功");
                }
                break;
            case PbJYDefine.FUNC_RISK_BOOK_READ:
                a.conf.put("riskBookRead", p.getAsString("version"));
                reply = answer("0", "风险揭示书已确认");
                break;
            case PbJYDefine.FUNC_PASSWORD_TOKEN:
                reply = answer("0", "", row("2062", encrypt(c, newToken(a))));
                break;
            case PbJYDefine.FUNC_ELIGIBILITY:
                String expire = a.conf.getAsString("riskTestExpire");
                reply = expire != null && expire.compareTo(new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date())) >= 0
                        ? answer("0", "适当性匹配") : answer("-1", "您的风险测评已过期，请重新测评后再交易");
                break;
            default:
                reply = answer("-1", "不支持的功能 " + func);
                break;
        }
        send(1000, receiver, cid, requestNO, func, reply);
        flushPushes();
        return requestNO;
    }

    private JSONObject sms(int requestNO, int func, JSONObject p) {
        String phone = p.getAsString("281");
        if (func == PbJYDefine.FUNC_SMS_GET) {
            if (phone == null || !phone.matches("1\\d{10}")) {
                return answer("-1", "手机号码有误");
            }
            String code = String.format(Locale.CHINA, "%06d", mRandom.nextInt(1000000));
            mSmsCodes.put(requestNO, new String[]{phone, code});
            Log.i("PbTradeSms", phone + " 验证码 " + code);
            return answer("0", "验证码已发送");
        }
        if (func == PbJYDefine.FUNC_SMS_CHECK) {
            String[] sent = mSmsCodes.get(PbSTD.StringToInt(p.getAsString("requestNO")));
            if (sent == null || !sent[0].equals(phone) || !sent[1].equals(p.getAsString("357"))) {
                return answer("-1", "验证码错误");
            }
            mSmsCodes.remove(PbSTD.StringToInt(p.getAsString("requestNO")));
            return answer("0", "验证成功");
        }
        // 上行短信：找发来这个验证码的手机
        String code = p.getAsString("357");
        String from = code == null ? null : mUpSms.remove(code);
        return from == null ? answer("-1", "未收到验证短信，请确认短信已发送") : answer("0", "", row("281", from, "357", code));
    }

    /** An SMS reaches the server's SMS number (the phone network's part, done by a test): from, its text. */
    public synchronized void receiveSms(String from, String text) {
        mUpSms.put(text, from);
    }

    // ---- orders ----

    private static String amount(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private JSONObject money(Account a) {
        return row("93", amount(a.balance), "95", amount(a.balance - a.frozen), "98", amount(a.frozen));
    }

    /** The account's settlement statement (结算单): its money, positions and today's deals. */
    private static String statement(Account a) {
        JSONObject conf = a.conf;
        StringBuilder text = new StringBuilder("结算单 " + conf.getAsString("account") + " " + conf.getAsString("name")
                + "\n交易日 " + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date())
                + "\n\n资金余额 " + amount(a.balance) + "\n可用资金 " + amount(a.balance - a.frozen)
                + "\n冻结资金 " + amount(a.frozen) + "\n\n持仓");
        for (Object item : a.positions) {
            JSONObject row = (JSONObject) item;
            text.append("\n").append(row.getAsString("64")).append(" ").append(row.getAsString("63"))
                    .append("0".equals(row.getAsString("112")) ? " 多 " : " 空 ").append(row.getAsString("135"))
                    .append(" 均价 ").append(row.getAsString("136"));
        }
        text.append("\n\n当日成交");
        for (Object item : a.deals) {
            JSONObject row = (JSONObject) item;
            text.append("\n").append(row.getAsString("160")).append(" ").append(row.getAsString("64"))
                    .append("0".equals(row.getAsString("112")) ? " 买" : " 卖").append("0".equals(row.getAsString("117")) ? "开 " : "平 ")
                    .append(row.getAsString("113")).append(" @ ").append(row.getAsString("114"));
        }
        return text.toString();
    }

    /** Money per lot and point of price: an option's price is per unit, 10000 units a contract (OptionDataManager's unit); futures 1. */
    private static int unit(Account a) {
        return "6".equals(a.conf.getAsString("loginType")) ? 10000 : 1;
    }

    private JSONObject findContract(String market, String code) {
        for (Object contract : mContracts) {
            JSONObject row = (JSONObject) contract;
            if (TextUtils.equals(market, row.getAsString("54")) && TextUtils.equals(code, row.getAsString("63"))) {
                return row;
            }
        }
        return null;
    }

    /** The position an order opens or closes: long for buy-open and sell-close, short otherwise. */
    private static String side(JSONObject order) {
        boolean buy = "0".equals(order.getAsString("112"));
        boolean open = "0".equals(order.getAsString("117"));
        return buy == open ? "0" : "1";
    }

    private static JSONObject findPosition(Account a, JSONObject order) {
        for (Object position : a.positions) {
            JSONObject row = (JSONObject) position;
            if (TextUtils.equals(order.getAsString("54"), row.getAsString("54"))
                    && TextUtils.equals(order.getAsString("63"), row.getAsString("63"))
                    && side(order).equals(row.getAsString("112"))) {
                return row;
            }
        }
        return null;
    }

    private static boolean isOpen(JSONObject order) {
        return "1".equals(order.getAsString("156"));
    }

    private static int unfilled(JSONObject order) {
        return PbSTD.StringToInt(order.getAsString("130")) - PbSTD.StringToInt(order.getAsString("113"));
    }

    private JSONObject order(Connection c, int cid, JSONObject p) {
        Account a = c.account;
        JSONObject contract = findContract(p.getAsString("54"), p.getAsString("63"));
        int qty = PbSTD.StringToInt(p.getAsString("130"));
        double price;
        try {
            price = Double.parseDouble(p.getAsString("129"));
        } catch (RuntimeException e) {
            price = 0;
        }
        boolean open = "0".equals(p.getAsString("117"));
        if (contract == null) {
            return answer("-1", "合约不存在");
        } else if (qty <= 0 || price <= 0) {
            return answer("-1", "委托数量或价格有误");
        } else if (open && qty * price * unit(a) > a.balance - a.frozen) {
            return answer("-1", "可用资金不足");
        }
        if (!open) {
            JSONObject position = findPosition(a, p);
            int closing = qty;
            for (Object item : a.orders) {
                JSONObject other = (JSONObject) item;
                if (isOpen(other) && !"0".equals(other.getAsString("117")) && position == findPosition(a, other)) {
                    closing += unfilled(other);
                }
            }
            if (position == null || closing > PbSTD.StringToInt(position.getAsString("135"))) {
                return answer("-1", "可平仓数量不足");
            }
        } else {
            a.frozen += qty * price * unit(a);
        }
        JSONObject order = row("65", String.valueOf(++mLastOrder),
                "160", new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date()),
                "54", p.getAsString("54"), "63", p.getAsString("63"), "64", contract.getAsString("64"),
                "121", contract.getAsString("121"), "122", contract.getAsString("122"),
                "52", p.getAsString("52"), "161", p.getAsString("161"), "162", "", "44", p.getAsString("44"),
                "112", p.getAsString("112"), "117", p.getAsString("117"), "129", p.getAsString("129"),
                "130", String.valueOf(qty), "113", "0", "156", "1", "157", "已报");
        a.orders.add(order);
        push(c, cid, PbJYDefine.PUSH_WT, order);
        pushChanged(c, cid, "1");
        if (String.valueOf(PbJYDefine.POBO_TRADE_TC_IOC).equals(p.getAsString("TC"))) {
            fill(c, cid, order, qty, price);
        }
        return answer("0", "委托已受理", row("65", order.getAsString("65")));
    }

    private void fill(Connection c, int cid, JSONObject order, int qty, double price) {
        Account a = c.account;
        order.put("113", String.valueOf(PbSTD.StringToInt(order.getAsString("113")) + qty));
        order.put("156", unfilled(order) == 0 ? "3" : "2");
        order.put("157", unfilled(order) == 0 ? "已成" : "部成");
        JSONObject position = findPosition(a, order);
        int held = position == null ? 0 : PbSTD.StringToInt(position.getAsString("135"));
        if ("0".equals(order.getAsString("117"))) {
            a.frozen -= qty * Double.parseDouble(order.getAsString("129")) * unit(a);
            a.balance -= qty * price * unit(a);
            if (position == null) {
                position = row("54", order.getAsString("54"), "63", order.getAsString("63"),
                        "64", order.getAsString("64"), "112", side(order), "136", "0");
                a.positions.add(position);
            }
            double cost = held * Double.parseDouble(position.getAsString("136")) + qty * price;
            position.put("135", String.valueOf(held + qty));
            position.put("136", String.format(Locale.US, "%.4f", cost / (held + qty)));
        } else {
            a.balance += qty * price * unit(a);
            position.put("135", String.valueOf(held - qty));
            if (held == qty) {
                a.positions.remove(position);
            }
        }
        JSONObject deal = row("115", String.valueOf(a.deals.size() + 1), "65", order.getAsString("65"),
                "160", new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date()),
                "54", order.getAsString("54"), "63", order.getAsString("63"), "64", order.getAsString("64"),
                "112", order.getAsString("112"), "117", order.getAsString("117"),
                "113", String.valueOf(qty), "114", amount(price));
        a.deals.add(deal);
        push(c, cid, PbJYDefine.PUSH_WT, order);
        push(c, cid, PbJYDefine.PUSH_CJ, deal);
        pushChanged(c, cid, "3");
        pushChanged(c, cid, "5");
    }

    private JSONObject cancel(Connection c, int cid, JSONObject p) {
        Account a = c.account;
        JSONObject order = null;
        for (Object item : a.orders) {
            if (TextUtils.equals(p.getAsString("65"), ((JSONObject) item).getAsString("65"))) {
                order = (JSONObject) item;
            }
        }
        if (order == null) {
            return answer("-1", "委托不存在");
        } else if (!isOpen(order) && !"2".equals(order.getAsString("156"))) {
            return answer("-1", "该委托" + order.getAsString("157") + "，不能撤单");
        }
        if ("0".equals(order.getAsString("117"))) {
            a.frozen -= unfilled(order) * Double.parseDouble(order.getAsString("129")) * unit(a);
        }
        order.put("156", "4");
        order.put("157", "已撤");
        push(c, cid, PbJYDefine.PUSH_WT, order);
        pushChanged(c, cid, "1");
        return answer("0", "撤单成功", row("65", order.getAsString("65")));
    }
}
