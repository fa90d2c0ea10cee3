/*
 * Robolectric tests that drive the bind-account manager singleton against a local cloud trade
 * server over HTTP. setUp resets the shared trade state and clears the manager's static instance
 * by reflection. It then starts the server and writes its trade and certify URLs into the global
 * config center, so every manager call in a test reaches that server. The inner User class plays
 * the screens: it answers the bind prompt and records each prompt, callback and query result in
 * order. The manager's answers arrive later, so tests poll with waitFor until the expected events
 * or server records appear, then compare whole event lists.
 */
package com.galrero.uimanager.data.cloudtrade;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbBindingPropDialog;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.stockdetail.PbConditionTradeListActivity;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeTestSupport;
import com.galrero.uimanager.data.PbTradeTestSupport.Recorder;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager.BasicUserInfo;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager.BindStatus;
import com.galrero.uimanager.data.cloudtrade.interfaces.OnBindingAccount;
import com.galrero.uimanager.data.cloudtrade.interfaces.TJDRequestCallback;
import com.galrero.uimanager.data.register.PbRegisterDataManager;
import com.sun.net.httpserver.HttpServer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import static com.galrero.uimanager.data.PbTradeTestSupport.login;
import static com.galrero.uimanager.data.PbTradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner supplies the application, LocalBroadcastManager, AlertDialog shadows and
 * activities that the bind flow and screens use.
 */
@RunWith(RobolectricTestRunner.class)
public class PbBindAccountManagerTest {

    /**
     * The message expected in the auth prompt, the binding error and the request callback once the
     * server rejects a stale cloud token.
     */
    private static final String LOGIN_FAILED = "登录已失效，请重新登录";

    /**
     * A new server is started in setUp and stopped in tearDown;
     * cloudErrorsReachThePromptAndTheCallback stops it early to cause a connection failure.
     */
    private CloudTradeServer server;
    /**
     * Fetched only after setUp nulls the static instance, so each test works on a newly built
     * manager.
     */
    private PbBindAccountManager manager;
    /**
     * JUnit makes a new test object for each test, so events and results start empty every time.
     */
    private final User user = new User();

    /** The user before the app's screens: answers the bind dialog, and notes each prompt and callback in order. */
    private class User implements PbBindAccountManager.BindingPropDialog, OnBindingAccount, TJDRequestCallback,
            PbBindAccountManager.OnQueryInterface {
        /**
         * Each entry starts with the callback kind ("error ", "auth ", "dialog ", "bindingError ",
         * "ok ", "failed ") so tests can compare the whole sequence as strings.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Holds query answers as given, whether a list, a JSONArray or null (an unbind answers
         * null), in arrival order; tests read them by index.
         */
        final List<Object> results = new ArrayList<>();
        /**
         * Chooses how onBindDialog answers: true confirms through onUserConfirmBind, false cancels
         * through onUserCancel.
         */
        boolean confirm = true;

        public void onErrorProp(String msg) {
            events.add("error " + msg);
        }

        public void onAuthErrorProp(String msg) {
            events.add("auth " + msg);
        }

        /**
         * Answers inside the prompt callback itself, so the manager's flow goes on at once with
         * the BasicUserInfo it passed in.
         */
        public void onBindDialog(boolean isUnbind, String code, String title, String button, BasicUserInfo info) {
            events.add("dialog " + title);
            if (confirm) {
                manager.onUserConfirmBind(false, info, null, null);
            } else {
                manager.onUserCancel(info);
            }
        }

        public void onBindingComplete() {
            events.add("complete");
        }

        /**
         * The handled flag is appended so an expected entry such as "... true" shows how the
         * manager reported the error.
         */
        public void onBindingError(String msg, boolean handled) {
            events.add("bindingError " + msg + " " + handled);
        }

        public void onBindingCancel() {
            events.add("cancel");
        }

        /**
         * A successful condition request is recorded as "ok " plus its message, and a failed one
         * as "failed " plus its message.
         */
        public void onRequestBack(boolean ok, String msg) {
            events.add((ok ? "ok " : "failed ") + msg);
        }

        /**
         * Adds the list even when it is null, which is how the unbind test sees that its answer
         * was null.
         */
        public void onQueryOver(List<Object> list) {
            results.add(list);
        }

        public void onQueryError(Throwable throwable) {
            events.add("queryError " + throwable.getMessage());
        }
    }

    /** What the futures login page hands startBindProcess. */
    private static PbBindAccountManager.LoginWithTrade loginPage() {
        // successLogin stores the token reply as the cloud certify info and logs the register
        // manager in. followUp then starts binding the current trade account on the singleton.
        return new PbBindAccountManager.LoginWithTrade() {
            public void successLogin(JSONObject userInfo) {
                PbGlobalData.getInstance().setCloudCertifyTokenInfo(userInfo);
                PbRegisterManager.getInstance().doLogin(true);
            }

            public void followUp() {
                PbBindAccountManager.getInstance().startBindingAccount();
            }
        };
    }

    @Before
    public void setUp() throws Exception {
        // Clears state kept by the trade module between tests, such as logged-in accounts.
        PbTradeTestSupport.reset();
        // Without resetting the singleton, listeners, dialogs and bind state from an earlier test
        // would carry into this one.
        Field instance = PbBindAccountManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Replaces any token left by an earlier test, so a later uid() > 0 check only passes once
        // this test has logged in.
        PbGlobalData.getInstance().setCloudCertifyTokenInfo(new JSONObject());
        PbRegisterDataManager.getInstance().setLogin(false);
        server = new CloudTradeServer();
        server.start();
        // Must follow server.start(), because the URLs come from the running server.
        configure(server.getTradeUrl());
        manager = PbBindAccountManager.getInstance();
        // Every test uses User as the bind prompt except the first, which installs the real dialog
        // class.
        manager.setBindPropDialog(user);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reaches the private config center by reflection and puts in a cloudTrade object. The certify
     * URL always comes from the current server, while the trade URL is a parameter so the last
     * test can aim trade requests at its own gateway.
     */
    private void configure(String tradeUrl) throws Exception {
        Field field = PbGlobalData.class.getDeclaredField("mConfigCenter");
        field.setAccessible(true);
        JSONObject cloud = new JSONObject();
        cloud.put("tradeUrl", tradeUrl);
        cloud.put("certifyUrl", server.getCertifyUrl());
        ((JSONObject) field.get(PbGlobalData.getInstance())).put("cloudTrade", cloud);
    }

    /**
     * The user id from the stored certify token; the server keys its bound accounts and conditions
     * by it.
     */
    private static long uid() {
        return PbGlobalData.getInstance().getCloudCertifyUserId();
    }

    /** Logs in to futures account 80001 and binds it as the login page does, the user confirming. */
    private String loginAndBind() throws Exception {
        // Puts account 80001 in the trade module first, so there is a current account to bind.
        login("8", 1, "80001", "111111", new Recorder());
        manager.setOnBindListener(user);
        manager.startBindProcess("期货公司", loginPage());
        // Waits for both the listener's complete callback and the server's record, so callers can
        // rely on the binding existing server-side.
        waitFor(() -> user.events.contains("complete") && server.boundAccounts(uid()).contains("80001"));
        // Cleared so that later event counts and lists include only the caller's own requests.
        user.events.clear();
        return manager.getCurrentBindId();
    }

    /** Answers the app's bind question with one of its buttons. */
    private static void answerDialog(int button) throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否绑定当前交易账号", shadowOf(dialog).getTitle());
        dialog.getButton(button).performClick();
        ShadowAlertDialog.reset();
    }

    @Test
    public void aFuturesLoginBindsItsAccountWhenTheUserConfirmsAndUpdatesItLater() throws Exception {
        // A one-element array, so the receiver's anonymous class can increment a captured local.
        int[] broadcasts = {0};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter(PbBindAccountManager.BIND_COMPLETE_ACTION));
        Robolectric.buildActivity(PbConditionTradeListActivity.class).setup();
        // Prompts now go through a real AlertDialog, so the test answers them with answerDialog
        // instead of User.
        manager.setBindPropDialog(new PbBindingPropDialog());
        login("8", 1, "80001", "111111", new Recorder());
        manager.setOnBindListener(user);
        manager.startBindProcess("期货公司", loginPage());
        // The negative button declines; the listener then gets "cancel" and nothing is bound.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> user.events.contains("cancel"));

        manager.setOnBindListener(user);
        manager.startBindingAccount();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // The positive button binds 80001 and fires the first BIND_COMPLETE_ACTION broadcast.
        waitFor(() -> broadcasts[0] == 1 && server.boundAccounts(uid()).contains("80001"));
        String bindId = manager.getCurrentBindId();
        // the password went to the server encrypted under its key, through the trade module
        assertEquals("111111", server.password(bindId));

        manager.setOnBindListener(user);
        // Binding the same account again completes with no dialog: assertNull shows none was
        // shown, and the bind id stays the same.
        manager.startBindingAccount();
        waitFor(() -> broadcasts[0] == 2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // One entry per start: the declined one, the confirmed one and the repeat.
        assertEquals(Arrays.asList("cancel", "complete", "complete"), user.events);
        assertEquals(bindId, manager.getCurrentBindId());
    }

    @Test
    public void aBindForAnAccountNoLongerCurrentAsksNothing() throws Exception {
        // Two accounts of the same login type; login returns the ids passed to setCurrentCid.
        int first = login("8", 1, "80001", "111111", new Recorder());
        int second = login("8", 1, "80002", "222222", new Recorder());
        PbJYDataManager.getInstance().setCurrentCid(first);
        // This successLogin stores the token but does not log the register manager in, unlike
        // loginPage.
        manager.startBindProcess("期货公司", new PbBindAccountManager.LoginWithTrade() {
            public void successLogin(JSONObject userInfo) {
                PbGlobalData.getInstance().setCloudCertifyTokenInfo(userInfo);
            }

            public void followUp() {
                manager.startBindingAccount();
                // the user switches to another account of the same broker and type meanwhile
                PbJYDataManager.getInstance().setCurrentCid(second);
            }
        });
        // Waits until the manager has finished its attempt: the user of type "8" has a binding
        // time and is no longer in BIND_IN_PROCESS.
        waitFor(() -> {
            Set<BasicUserInfo> users = manager.getUsersOfLoginType("8");
            BasicUserInfo info = users == null ? null : users.iterator().next();
            return info != null && info.lastBindingTime > 0 && info.getBindStatus() != BindStatus.BIND_IN_PROCESS;
        });
        // An empty list shows that no prompt or callback reached User, because 80001 was no longer
        // current when the bind ran.
        assertEquals(new ArrayList<String>(), user.events);
    }

    @Test
    public void theUserLogsInWithTheTradeTokenAndRegistersAndARefusalShowsItsMessage() throws Exception {
        List<String> steps = new ArrayList<>();
        // No binding is started here; the test checks that successLogin runs before followUp.
        manager.startBindProcess("期货公司", new PbBindAccountManager.LoginWithTrade() {
            public void successLogin(JSONObject userInfo) {
                // The token reply carries returnFlag 0, so the expected entry is "success 0".
                steps.add("success " + userInfo.getAsNumber("returnFlag"));
                PbGlobalData.getInstance().setCloudCertifyTokenInfo(userInfo);
            }

            public void followUp() {
                steps.add("followUp");
            }
        });
        waitFor(() -> steps.contains("followUp"));
        assertEquals(Arrays.asList("success 0", "followUp"), steps);
        // Kept so the test can see the id change once registration logs in as a different user.
        long tradeUser = uid();
        assertTrue(tradeUser > 0);

        // Registration credentials are saved under PbRegisterInfo. With "pw1" the server accepts
        // them and uid() changes.
        PbPreferenceEngine.getInstance().saveString("PbRegisterInfo", "loginName", "13800000000");
        PbPreferenceEngine.getInstance().saveString("PbRegisterInfo", "loginPwd", "pw1");
        manager.onUserConfirmRegister("", null);
        waitFor(() -> uid() != tradeUser);
        // The second registration uses a different password, and the refusal reaches the error
        // prompt as "error 密码错误".
        PbPreferenceEngine.getInstance().saveString("PbRegisterInfo", "loginPwd", "pw2");
        manager.onUserConfirmRegister("", null);
        waitFor(() -> !user.events.isEmpty());
        assertEquals(Arrays.asList("error 密码错误"), user.events);
    }

    @Test
    public void unbindingDropsTheBindingAndTellsTheCertifyServer() throws Exception {
        String bindId = loginAndBind();
        assertEquals(BindStatus.BINDED_STATUS, manager.getBindStatus());
        // User is the query callback here, and the unbind answers with a null result.
        manager.unbindAccount(manager.getUser(), user, null);
        waitFor(() -> user.results.size() == 1 && !server.boundAccounts(uid()).contains("80001"));
        assertNull(user.results.get(0));
        // Unbinding also removes the password the server held for this bind id.
        assertNull(server.password(bindId));
        // Reporting the unbind for type "8" and account 80001 moves the status to BIND_UNBIND.
        manager.onSuccessfulUnbound("8", "0", "80001");
        waitFor(() -> manager.getBindStatus() == BindStatus.BIND_UNBIND);
    }

    @Test
    public void queriesAnswerBindingsAlertsLineTradesAndStopOrders() throws Exception {
        String bindId = loginAndBind();
        // One condition has type "3" and no bind id; three are tied to the binding, with types
        // "1", "1" and "2". Each of the four queries below should find its own part of these.
        server.addCondition(uid(), "3", null, "4100", "rb2510");
        server.addCondition(uid(), "1", bindId, "4100", "rb2510");
        server.addCondition(uid(), "1", bindId, "4100", "rb2601");
        server.addCondition(uid(), "2", bindId, "4000", "m2509");
        // The assertions read results by position, so they expect the answers in the order the
        // queries were made.
        manager.getBindAccounts("80001", "8", user, null);
        manager.queryUnTriggerAlert(user);
        manager.queryUnTriggeredTJD(user, "rb2510");
        manager.queryUnDoneZSZY(user, "2");
        waitFor(() -> user.results.size() == 4);
        assertEquals(bindId, ((BasicUserInfo) ((List<?>) user.results.get(0)).get(0)).bindId);
        PbCodeInfo alert = (PbCodeInfo) ((List<?>) user.results.get(1)).get(0);
        assertEquals("4100 rb2510", alert.MarketID + " " + alert.ContractID);
        assertEquals(1, ((List<?>) user.results.get(2)).size());
        assertEquals(bindId, ((JSONObject) ((JSONArray) user.results.get(3)).get(0)).getAsString("bindID"));
    }

    @Test
    public void theDrawersConditionListShowsTheContractsLineTrades() throws Exception {
        loginAndBind();
        // rb2510 is posted twice and rb2601 once, so the list opened for rb2510 should show two
        // rows.
        for (String code : new String[]{"rb2510", "rb2601", "rb2510"}) {
            manager.postNewLineTrade(code, "4100", "3500", "2", "1", user);
        }
        // Waits for all three posts to be acknowledged before any screen reads the server.
        waitFor(() -> user.events.size() == 3);
        // Opens the detail screen for market 4100 and contract rb2510, the same contract the line
        // trades were posted for.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbMarketDetailActivity.class)
                .putExtra(PbMarketDetailActivity.EXTRA_MARKET_ID, 4100).putExtra(PbMarketDetailActivity.EXTRA_CONTRACT_ID, "rb2510");
        PbMarketDetailActivity detail = Robolectric.buildActivity(PbMarketDetailActivity.class, intent).setup().get();
        // The menu click only records the started intent; that intent is then used to build the
        // condition list activity.
        detail.findViewById(R.id.menu_condition_trade_list).performClick();
        // The list activity's content view has the ListView as its first child.
        ListView list = (ListView) ((ViewGroup) Robolectric.buildActivity(PbConditionTradeListActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get().findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> list.getCount() == 2);
        // The row text gives the trigger price (3500) and the quantity (2) as posted.
        assertEquals("触发价 3500 数量 2", list.getItemAtPosition(1));
    }

    /**
     * Records the result count before querying so the wait sees the new answer. It returns the
     * first rb2510 line trade, or null once none is left.
     */
    private JSONObject lineTrade() throws InterruptedException {
        int count = user.results.size();
        manager.queryUnTriggeredTJD(user, "rb2510");
        waitFor(() -> user.results.size() > count);
        List<?> lines = (List<?>) user.results.get(count);
        return lines.isEmpty() ? null : (JSONObject) lines.get(0);
    }

    @Test
    public void lineTradesAreMadeRevisedAndDeleted() throws Exception {
        loginAndBind();
        manager.postNewLineTrade("rb2510", "4100", "3500", "2", "1", user);
        waitFor(() -> user.events.size() == 1);
        String id = lineTrade().getAsString("id");
        // The revise call sends price 3600; the next query must return it as TriggerPrice.
        manager.putReviseLineTrade("rb2510", "4100", "3600", "2", "0", id, user);
        waitFor(() -> user.events.size() == 2);
        assertEquals("3600", lineTrade().getAsString("TriggerPrice"));
        // After the delete, the rb2510 query comes back empty, so lineTrade returns null.
        manager.postDeleteTJD(id, user);
        waitFor(() -> user.events.size() == 3);
        assertNull(lineTrade());
        assertEquals(Arrays.asList("ok 条件单已提交", "ok 条件单已修改", "ok 条件单已删除"), user.events);
    }

    @Test
    public void cloudErrorsReachThePromptAndTheCallback() throws Exception {
        // Only the token is obtained here; no trade account is logged in or bound.
        manager.startBindProcess("期货公司", loginPage());
        waitFor(() -> uid() > 0);
        user.events.clear();
        // A trigger price of "0" is refused with code 1004. Every failure gives two events, an
        // error prompt and a "failed" callback.
        manager.postNewLineTrade("rb2510", "4100", "0", "2", "1", user);
        // Revising the unknown id C1 gets HTTP 404, bringing the count to 4.
        manager.putReviseLineTrade("rb2510", "4100", "3600", "2", "1", "C1", user);
        waitFor(() -> user.events.size() == 4);
        // The listener is needed because a rejected token also reports through onBindingError.
        manager.setOnBindListener(user);
        // A token the server does not know gives three events (auth prompt, handled binding error,
        // failed callback), bringing the count to 7.
        JSONObject stale = new JSONObject();
        stale.put("token", "stale");
        stale.put("userId", uid());
        PbGlobalData.getInstance().setCloudCertifyTokenInfo(stale);
        manager.postDeleteTJD("C1", user);
        waitFor(() -> user.events.size() == 7);
        // With the server gone, the next post fails to connect and adds two events, for 9.
        server.stop();
        manager.postNewLineTrade("rb2510", "4100", "3500", "2", "1", user);
        waitFor(() -> user.events.size() == 9);
        assertEquals(Arrays.asList("error 触发价或数量无效: 1004", "failed 触发价或数量无效: 1004",
                "error 请求云服务返回错误, 错误号:404", "failed 请求云服务返回错误, 错误号:404",
                "auth " + LOGIN_FAILED, "bindingError " + LOGIN_FAILED + " true", "failed " + LOGIN_FAILED,
                "error 云服务器连接失败.", "failed 云服务器连接失败."), user.events);
    }

    @Test
    public void repliesWithoutACodeOrNotInJsonStillAnswerEveryConditionCall() throws Exception {
        // Held in an array so the handler reads whatever reply the test sets next. The first reply
        // has a msg but no code, which shows up as "系统维护: null".
        String[] reply = {"{\"msg\":\"系统维护\"}"};
        // Port 0 lets the system pick a free port, read back below for the URL.
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            byte[] bytes = reply[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        gateway.start();
        // Only trade requests go to this gateway; the certify URL still points at the cloud
        // server.
        configure("http://127.0.0.1:" + gateway.getAddress().getPort());
        try {
            manager.postNewLineTrade("rb2510", "4100", "3500", "2", "1", user);
            waitFor(() -> user.events.size() == 2);
            assertEquals(Arrays.asList("error 系统维护: null", "failed 系统维护: null"), user.events);
            // A non-JSON body must still fail each call. The first post already gave one "failed",
            // and three more calls bring the count to 4.
            reply[0] = "<html>502 Bad Gateway</html>";
            manager.postNewLineTrade("rb2510", "4100", "3500", "2", "1", user);
            manager.putReviseLineTrade("rb2510", "4100", "3600", "2", "1", "C1", user);
            manager.postDeleteTJD("C1", user);
            waitFor(() -> user.events.stream().filter(event -> event.startsWith("failed ")).count() == 4);
        } finally {
            // Stops the gateway at once, even when an assertion failed.
            gateway.stop(0);
        }
    }
}
