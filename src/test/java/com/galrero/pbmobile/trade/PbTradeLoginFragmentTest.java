/*
 * Robolectric tests of the trade login screen and the pages it leads to: chooser lists, SMS
 * verification, password change, statement and risk book. They drive real views and popup
 * keyboards against the test trade module from PbTradeTestSupport. setUp wraps that module in a
 * proxy registered as PbModuleTrade, so every call the app makes is recorded in tradeCalls before
 * it runs, and lastCall reads those records back. Helpers type on the keyboards, answer choosers
 * started for a result and drain Robolectric's started-activity queue, so the order of calls to
 * openedPage and lastOpened matters. waitFor waits until an asynchronous answer shows up.
 */
package com.galrero.pbmobile.trade;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbTimeButton;
import com.galrero.pbmobile.customui.keyboard.PbPasswordDigitKeyBoard;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.news.PbNewsActivity;
import com.galrero.pbmobile.trade.quick.PbTradeLoginActivity;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeModule;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeTestSupport;
import com.galrero.uimanager.data.PbTradeTestSupport.Recorder;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.cloudtrade.CloudTradeServer;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.register.PbRegisterDataManager;
import com.galrero.uimanager.data.tools.PbCheckCode;
import com.galrero.uimanager.data.tools.PbJYDefine;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.galrero.uimanager.data.PbTradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PbTradeLoginFragmentTest {

    private Application app;
    private Activity activity;
    /**
     * The test support's trade module: the proxy forwards to it, and tests also call it directly,
     * for example to report an incoming SMS.
     */
    private PbTradeModule server;
    /** The trade module's calls as the app made them: the method's name, then its arguments. */
    private final List<Object[]> tradeCalls = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        PbTradeTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // Granted up front. Without them, opening the screen shows a location-permission dialog,
        // as the last test shows.
        shadowOf(app).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the risk book was read and agreed to before
        PbPreferenceEngine.getInstance().saveBoolean("tradeLoginConfig", "IsRiskBookRead", true);
        server = (PbTradeModule) PbTradeTestSupport.tradeModule();
        // Each call through PbTradeRequestService is logged as its method name and arguments, then
        // made on the same method of the test module.
        PbPlatMainController.getInstance().registerModule("PbModuleTrade", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PbTradeRequestService.class}, (proxy, method, args) -> {
                    tradeCalls.add(new Object[]{method.getName(), args});
                    try {
                        return method.invoke(server, args);
                    } catch (InvocationTargetException e) {
                        // The module's own exception is rethrown instead of the reflection
                        // wrapper, so the app sees what a direct call would have thrown.
                        throw e.getCause();
                    }
                }));
    }

    /** The arguments of the app's last call of the trade module's method (WTRequest: of function func). */
    private Object[] lastCall(String method, int func) {
        // Searched from the end, so the newest matching call wins. func 0 matches any call of the
        // method; any other value is compared with the fourth argument cast to int, so it only
        // suits calls whose fourth argument is a function number. Null means no such call, which
        // tests assert to show nothing was sent.
        for (int i = tradeCalls.size() - 1; i >= 0; i--) {
            Object[] args = (Object[]) tradeCalls.get(i)[1];
            if (tradeCalls.get(i)[0].equals(method) && (func == 0 || (int) args[3] == func)) {
                return args;
            }
        }
        return null;
    }

    private static void config(String section, String key, String value) throws Exception {
        // Reflection reaches PbGlobalData's private configuration. The section must already exist,
        // otherwise the put fails with a NullPointerException.
        Field field = PbGlobalData.class.getDeclaredField("mConfigCenter");
        field.setAccessible(true);
        ((JSONObject) ((JSONObject) field.get(PbGlobalData.getInstance())).get(section)).put(key, value);
    }

    private static void tap(int button) {
        // Clicks a button of the dialog Robolectric saw last.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    private void open() {
        // setup() takes the activity through create, start and resume, so the login fragment and
        // its views exist on return. Calling it again builds a new screen that reloads saved
        // state.
        activity = Robolectric.buildActivity(PbFirstMainActivity.class).setup().get();
    }

    private PbTradeLoginFragment fragment() {
        // Looked up by its tag, which is the fragment's class name.
        return (PbTradeLoginFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(PbTradeLoginFragment.class.getName());
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Taps a field; returns the keyboard it brings up. */
    private static PopupWindow touch(View field) {
        // Only an ACTION_UP is sent. The popup window created last is taken to be the keyboard the
        // field opened.
        long now = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void press(PopupWindow keyboard, int... keys) {
        for (int key : keys) {
            keyboard.getContentView().findViewById(key).performClick();
        }
    }

    /** Types digits on the digit keyboard the field brings up, then closes it (完成). */
    private void type(View field, String digits) {
        PopupWindow keyboard = touch(field);
        for (char c : digits.toCharArray()) {
            // Key ids are looked up by name, digit_btn_ plus the character, so only characters
            // that have such a key can be typed. An empty string just opens and closes the
            // keyboard, leaving the field as it was.
            press(keyboard, activity.getResources().getIdentifier("digit_btn_" + c, "id", activity.getPackageName()));
        }
        press(keyboard, R.id.digit_btn_finish);
    }

    /** Fills account, password and what the node asks for (picture code, communication password), and taps login. */
    private void login(String account, String password) {
        type(view(R.id.edit_zhanghu), account);
        type(view(R.id.edit_mima), password);
        // The code rows are filled only when the chosen node shows them. The picture code comes
        // from PbCheckCode's current code.
        if (view(R.id.rlayout_yanzhengma).getVisibility() == View.VISIBLE) {
            type(view(R.id.edit_yanzhengma), PbCheckCode.getInstance().getCode());
        }
        if (view(R.id.rlayout_tongxunmima).getVisibility() == View.VISIBLE) {
            type(view(R.id.edit_tongxunmima), "8888");
        }
        view(R.id.btn_trade_login).performClick();
    }

    /** Picks row index of the chooser the screen started for a result, and hands its answer back. */
    @SuppressWarnings("unchecked")
    private void choose(int index) throws Exception {
        // Takes the next intent started for a result, which also removes it from the queue, and
        // builds the chooser activity that the intent names.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Activity chooser = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                request.intent.getComponent().getClassName()), request.intent).setup().get();
        ListView list = chooser.findViewById(R.id.lv_trade_choose);
        // The row click must finish the chooser. Its result code and data are then handed back to
        // the screen, as a real return would deliver them.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        assertTrue(chooser.isFinishing());
        shadowOf(activity).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /** Taps row index of the drop-down list shown last. */
    private void pick(int index) {
        // The latest popup's content must be a ListView. A row with its own click listener handles
        // the click itself; otherwise performClick returns false and the list's item click is
        // used.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View row = list.getAdapter().getView(index, null, list);
        if (!row.performClick()) {
            list.performItemClick(row, index, index);
        }
    }

    private static List<String> loggedIn() {
        List<String> accounts = new ArrayList<>();
        for (PbUser user : PbJYDataManager.getInstance().getAlreadyLoginUserArray()) {
            accounts.add(user.getAccount());
        }
        return accounts;
    }

    /** The trade page the screen opened last, by page id (0: none); other pages opened after it are passed over. */
    private int openedPage() {
        // Intents are removed from the queue as they are read. Those before the first detail page
        // are dropped, and those after it stay for the next call. Inside waitFor, each poll drains
        // further.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent().getClassName().equals(PbTradeDetailActivity.class.getName())) {
                return intent.getIntExtra("pageId", 0);
            }
        }
        return 0;
    }

    /** Waits for the screen to open a page and gives the class of the one it opened last. */
    private String lastOpened() throws InterruptedException {
        Intent[] last = {null};
        // Returns the first intent found when the wait ends, so callers clear the queue first when
        // earlier intents could still be in it.
        waitFor(() -> (last[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return last[0].getComponent().getClassName();
    }

    private static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when there is no dialog, when the dialog is no longer showing, or when it has no
        // txt_msg view.
        View msg = dialog != null && dialog.isShowing() ? dialog.findViewById(R.id.txt_msg) : null;
        return msg == null ? null : text(msg);
    }

    @Test
    public void theLauncherOpensOnTheLoginWithTheConfiguredTypesNodeAndSavedAccount() {
        // The saved account names login type 6 and node 601, and the screen takes its type, node
        // and account from it.
        PbPreferenceEngine.getInstance().saveString("tradeLoginConfig", "MyTradeAccount",
                "[{\"loginType\":\"6\",\"accountType\":\"0\",\"account\":\"60001\",\"nodeId\":\"601\"}]");
        open();
        assertEquals("股票期权交易", text(view(R.id.tv_jiaoyileixing_input)));
        assertEquals("期权交易主站", text(view(R.id.tv_jiaoyifuwuqi_input)));
        assertEquals("资金账号", text(view(R.id.tv_zhanghu)));
        assertEquals("60001", text(view(R.id.edit_zhanghu)));
        assertEquals("验证码", text(view(R.id.tv_yanzhengma)));
        // This type and node show the code row labelled 验证码 and hide the communication-password
        // row.
        assertEquals(View.GONE, view(R.id.rlayout_tongxunmima).getVisibility());
    }

    /** A server configuration that lists no login types still opens the login, with no type to log in to. */
    @Test
    public void aServerConfigurationWithoutLoginTypesStillOpensTheLogin() {
        byte[] conf = "{}".getBytes();
        // Every call of this speed-service stub copies the two bytes of "{}" into its second
        // argument and returns that length. The configuration it hands over therefore lists no
        // login types.
        PbPlatMainController.getInstance().registerModule("PbModuleTradeSpeed", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PbTradeSpeedService.class}, (proxy, method, args) -> {
                    System.arraycopy(conf, 0, (byte[]) args[1], 0, conf.length);
                    return conf.length;
                }));
        open();
        assertEquals("", text(view(R.id.tv_jiaoyileixing_input)));
    }

    @Test
    public void aLoginWithAccountPasswordAndCodeOpensTheTradePageOfItsType() throws Exception {
        open();
        login("60001", "111111");
        // Both the logged-in list and the opened page 802201 must appear. openedPage consumes
        // intents on each try.
        waitFor(() -> loggedIn().contains("60001") && openedPage() == 802201);
        assertNull(alert());
    }

    @Test
    public void anEmptyAccountIsRefusedBeforeSendingAndAWrongPasswordShowsTheServersMessage() throws Exception {
        open();
        // Tapped with nothing typed.
        view(R.id.btn_trade_login).performClick();
        assertEquals("账户不能为空!", alert());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        // The login list still counts zero, so the empty account was never sent.
        assertTrue(PbTradeTestSupport.tradeModule().WTGetLoginList().contains("\"Count\":0"));

        // 123456 is not 60001's password, and the message shown comes from the module's answer.
        login("60001", "123456");
        waitFor(() -> "交易密码错误".equals(alert()));
        assertTrue(loggedIn().isEmpty());
        assertEquals(0, openedPage());
    }

    @Test
    public void theTypeNodeAccountTypeAndVerifyTypeAreChosenAndTheLoginUsesTheChosenNode() throws Exception {
        open();
        // Index 1 of the node chooser is the option type's backup station.
        view(R.id.rlayout_jiaoyifuwuqi).performClick();
        choose(1);
        assertEquals("期权交易备站", text(view(R.id.tv_jiaoyifuwuqi_input)));
        view(R.id.tv_zhanghu).performClick();
        pick(1);
        assertEquals("客户号", text(view(R.id.tv_zhanghu)));
        view(R.id.tv_yanzhengma).performClick();
        // The second verify type is a dynamic password: the hint changes and the picture-code
        // image hides.
        pick(1);
        assertEquals("动态口令", text(view(R.id.tv_yanzhengma)));
        assertEquals("请输入动态口令", ((EditText) view(R.id.edit_yanzhengma)).getHint().toString());
        assertEquals(View.GONE, view(R.id.iv_showCode).getVisibility());

        view(R.id.rlayout_jiaoyileixing).performClick();
        // Choosing futures resets the node to that type's main station; the node picked before is
        // not kept.
        choose(1);
        assertEquals("期货交易", text(view(R.id.tv_jiaoyileixing_input)));
        assertEquals("期货交易主站", text(view(R.id.tv_jiaoyifuwuqi_input)));
        view(R.id.rlayout_jiaoyifuwuqi).performClick();
        // The futures backup node asks for no code but for a communication password, which login
        // fills with 8888.
        choose(1);
        assertEquals(View.GONE, view(R.id.rlayout_yanzhengma).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.rlayout_tongxunmima).getVisibility());
        login("80002", "222222");
        waitFor(() -> openedPage() == 802301);
        // The current user's node id, 802, shows the login went to the chosen node.
        assertEquals("802", PbJYDataManager.getInstance().getCurrentUser().getNodeId());
    }

    @Test
    public void aRememberedAccountComesBackInItsHistoryAndThePasswordShowsOrHides() throws Exception {
        open();
        login("60001", "111111");
        waitFor(() -> openedPage() == 802201);
        // Reopened after a login, the screen fills in the remembered account.
        open();
        assertEquals("60001", text(view(R.id.edit_zhanghu)));
        view(R.id.iv_zhanghu_clear).performClick();
        // The clear icon brings up the history list, and picking its first row puts the account
        // back.
        pick(0);
        assertEquals("60001", text(view(R.id.edit_zhanghu)));

        type(view(R.id.edit_mima), "1234");
        // The field shows one ● per character until the display box is ticked.
        assertEquals("●●●●", text(view(R.id.edit_mima)));
        view(R.id.cb_mima_display).performClick();
        assertEquals("1234", text(view(R.id.edit_mima)));
        view(R.id.cb_mima_display).performClick();
        assertEquals("●●●●", text(view(R.id.edit_mima)));
    }

    /** Hidden after its account history was shown, the screen closes the login's progress; the login goes on. */
    @Test
    public void hidingTheScreenClosesTheLoginsProgressAlsoAfterTheHistoryWasShown() throws Exception {
        PbPreferenceEngine.getInstance().saveString("tradeLoginConfig", "MyTradeAccount",
                "[{\"loginType\":\"6\",\"accountType\":\"0\",\"account\":\"60001\",\"nodeId\":\"601\"}]");
        open();
        // The empty string types nothing, so the saved account already in the field is what logs
        // in.
        login("", "111111");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().hide(fragment()).commitNow();
        // Hiding the fragment alone closes the progress dialog. Waiting for the page then shows
        // the login itself went on.
        assertFalse(progress.isShowing());
        waitFor(() -> openedPage() == 802201);
    }

    @Test
    public void theScreensKeyboardsTypeDigitsLettersAndSymbolsAndKeepTheFieldInSight() {
        open();
        // Ticked first, so the password field shows plain text for the assertion.
        view(R.id.cb_mima_display).performClick();
        PopupWindow digits = touch(view(R.id.edit_mima));
        // abc closes the digit keyboard and brings up the letter keyboard.
        press(digits, R.id.digit_btn_1, R.id.digit_btn_abc);
        assertFalse(digits.isShowing());
        PopupWindow letters = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        press(letters, R.id.btn_zm_a, R.id.btn_zm_ABC);
        PopupWindow symbols = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // btn_fh_a types "!", delete removes btn_fh_b's character again, and finish closes the
        // keyboard.
        press(symbols, R.id.btn_fh_a, R.id.btn_fh_b, R.id.fh_btn_delete, R.id.fh_btn_finish);
        assertEquals("1a!", text(view(R.id.edit_mima)));
        assertFalse(symbols.isShowing());

        EditText account = view(R.id.edit_zhanghu);
        PopupWindow accountKeys = touch(account);
        press(accountKeys, R.id.digit_btn_1, R.id.digit_btn_2, R.id.digit_btn_3);
        // With the cursor after the first digit, 9 goes in at the cursor, giving 1923. Delete then
        // removes the character before the cursor, which is the 9.
        account.setSelection(1);
        press(accountKeys, R.id.digit_btn_9);
        assertEquals("1923", text(account));
        press(accountKeys, R.id.digit_btn_delete, R.id.digit_btn_finish);
        assertEquals("123", text(account));

        View form = view(R.id.ll_login_container_except_title);
        PopupWindow codeKeys = touch(view(R.id.edit_yanzhengma));
        // The form's scroll happens on the main looper, so the looper is idled before the scroll
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.getScrollY() > 0);
        press(codeKeys, R.id.digit_btn_finish);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After finish, the form is back at 0 within 100 ms of looper time.
        assertEquals(0, form.getScrollY());
    }

    /** The account's and the code's digit and letter keyboards type at the cursor, past spaces, letters first too. */
    @Test
    public void theAccountAndCodeLetterKeyboardsTypeAtTheCursorPastSpaces() throws Exception {
        open();
        for (Object[] field : new Object[][]{{"keyListener2", R.id.edit_zhanghu}, {"keyListener3", R.id.edit_yanzhengma}}) {
            // The fragment's private listeners for the account and code fields are read by
            // reflection. A keyboard is built directly with each one instead of through a touch.
            Field keys = PbTradeLoginFragment.class.getDeclaredField((String) field[0]);
            keys.setAccessible(true);
            EditText edit = view((int) field[1]);
            PopupWindow digits = new PbPasswordDigitKeyBoard(activity, (View.OnClickListener) keys.get(fragment()), edit);
            press(digits, R.id.btn_digit_ABC);
            // The letter keyboard opened from the digit keyboard types into the same field: a,
            // space, b, space. The 5 from the digit keyboard then lands after the last space.
            press(shadowOf(app).getLatestPopupWindow(), R.id.btn_zm_a, R.id.btn_zm_space, R.id.btn_zm_b, R.id.btn_zm_space);
            press(digits, R.id.btn_digit_5);
            assertEquals("a b 5", text(edit));
        }
    }

    @Test
    public void theOnlineTimeIsChosenSavedAndLogsTheAccountOutWhenItRunsOut() throws Exception {
        open();
        // The default online time is 60 minutes.
        assertEquals("60分钟", text(view(R.id.tv_baochitime)));
        view(R.id.tv_baochitime).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.gv_online_time_list);
        // Six choices are offered. The first, 10 minutes, closes the dialog and is saved as the
        // int 10 under Timeout.
        assertEquals(6, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertFalse(dialog.isShowing());
        assertEquals("10分钟", text(view(R.id.tv_baochitime)));
        assertEquals(10, PbPreferenceEngine.getInstance().getInt("tradeLoginConfig", "Timeout", 0));

        login("60001", "111111");
        waitFor(() -> openedPage() == 802201);
        // Main-looper time is advanced: at 9 minutes the account is still logged in, and one more
        // minute logs it out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertEquals("[60001]", loggedIn().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(loggedIn().isEmpty());
    }

    @Test
    public void theLoggedInTabSwitchesToAnAccountAndLogsOneOut() throws Exception {
        // A futures account is logged in through the test support before the screen opens, so two
        // accounts are in once the tab is shown.
        PbTradeTestSupport.login("8", 2, "80002", "222222", new Recorder());
        open();
        login("60001", "111111");
        waitFor(() -> openedPage() == 802201);
        login("60001", "111111");
        // A second login with an account already logged in is refused with a message.
        assertEquals("账号已登录!", alert());

        view(R.id.rb_already_login).performClick();
        ListView list = view(R.id.lv_already_login_accounts);
        assertEquals(2, list.getAdapter().getCount());
        // The list order is not assumed; the futures row is found by its account.
        int futures = ((PbUser) list.getAdapter().getItem(0)).getAccount().equals("80002") ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(futures, null, list), futures, futures);
        // Picking the futures row opens its trade page and makes it the current user.
        assertEquals(802301, openedPage());
        assertEquals("80002", PbJYDataManager.getInstance().getCurrentUser().getAccount());

        // A row view built by the adapter gives the other account's logout button. Idling lets the
        // logout finish, and the list shrinks to one.
        list.getAdapter().getView(1 - futures, null, list).findViewById(R.id.btn_already_login_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[80002]", loggedIn().toString());
        assertEquals(1, list.getAdapter().getCount());
    }

    /** The quick futures login, started for a result. */
    private void openQuickFuturesLogin() {
        // the phone number was verified by SMS before (the first futures node asks for it)
        PbPreferenceEngine.getInstance().saveString("tradeLoginConfig", "SmsVerifyPhoneNum", "13800000000");
        // LOGINTYPE 8 with USE_LOGINTYPE fixes the type to futures. The result flag makes the
        // screen finish with a result, as the quick-login test checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbTradeLoginActivity.class)
                .putExtra("LOGINTYPE", "8").putExtra("USE_LOGINTYPE", true)
                .putExtra(PbTradeLoginActivity.PB_START_FOR_LOGIN_RESULT, true);
        activity = Robolectric.buildActivity(PbTradeLoginActivity.class, intent).setup().get();
    }

    /** Quick login: the type is fixed, and the login answers the page that asked for it. */
    @Test
    public void aQuickLoginOfItsFixedTypeReturnsOkToTheCaller() throws Exception {
        openQuickFuturesLogin();
        assertEquals("期货交易", text(view(R.id.tv_jiaoyileixing_input)));
        view(R.id.rlayout_jiaoyileixing).performClick();
        // With the type fixed, tapping the type row starts no chooser.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        login("80001", "111111");
        waitFor(activity::isFinishing);
        // The login finishes the activity with RESULT_OK for the page that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("[80001]", loggedIn().toString());
    }

    /** A futures login needs trade mode (ZTMS, field 688) 2 or 3; another one is logged out again. */
    @Test
    public void aFuturesAccountOfAnotherTradeModeIsLoggedOutAgain() throws Exception {
        openQuickFuturesLogin();
        login("80003", "333333");
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog closes once the answer is handled. The account is not left logged
        // in, and the screen stays open.
        waitFor(() -> !progress.isShowing());
        assertTrue(loggedIn().isEmpty());
        assertFalse(activity.isFinishing());
    }

    private void chooseFutures(int node) throws Exception {
        // Index 1 of the type chooser is futures, as the chooser test shows. node is the index in
        // the futures node chooser.
        view(R.id.rlayout_jiaoyileixing).performClick();
        choose(1);
        view(R.id.rlayout_jiaoyifuwuqi).performClick();
        choose(node);
    }

    private static void waitTicks(int seconds) {
        // Advances only the main looper, which drives the risk book's 3-second countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Login to a node that asks for a verified phone (none saved) opens the SMS page; down mode. */
    @Test
    public void aNodeAskingForSmsOpensItsPageWhereTheCodeSentIsCheckedAndTheVerifiedPhoneGoesWithLogins() throws Exception {
        open();
        // The first futures node asks for a verified phone, and none is saved in this test, so the
        // login opens the SMS page instead.
        chooseFutures(0);
        login("80001", "111111");
        Activity login = activity;
        // The SMS page is built from the intent the login started. The login screen is kept so the
        // test can return to it.
        activity = Robolectric.buildActivity(PbTradeSmsVerificationActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        PbTimeButton getCode = view(R.id.btn_register_hqyzm);
        getCode.performClick();
        assertEquals("手机号码不能为空，请重新输入！", alert());
        ((EditText) view(R.id.edit_register_phonenum)).setText("13800000000");
        getCode.performClick();
        // Getting a code disables the button for a 60-second countdown.
        assertFalse(getCode.isEnabled());
        assertEquals("60秒后重新获取", text(getCode));
        // The code sent is read back from the PbTradeSms log as the text after " 验证码 ".
        waitFor(() -> !ShadowLog.getLogsForTag("PbTradeSms").isEmpty());
        ((EditText) view(R.id.edit_register_yzm)).setText(ShadowLog.getLogsForTag("PbTradeSms").get(0).msg.split(" 验证码 ")[1]);
        view(R.id.btn_sms_verify_down).performClick();
        // Verifying before the risk-book box is ticked is refused.
        assertEquals("请先阅读\n《期权交易风险揭示书》", alert());

        // the risk book, opened from its link, is read to the end of its countdown
        TextView notice = view(R.id.tv_notice_risk_book);
        ((Spanned) notice.getText()).getSpans(0, notice.length(), ClickableSpan.class)[0].onClick(notice);
        // The book's confirm button starts disabled. 3 seconds of looper time enable it, and
        // confirming ticks the page's box.
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos);
        assertFalse(confirm.isEnabled());
        waitTicks(3);
        confirm.performClick();
        assertTrue(((CheckBox) view(R.id.checkbox_risk_book)).isChecked());
        view(R.id.btn_sms_verify_down).performClick();
        waitFor(() -> "手机号验证完成".equals(alert()));
        tap(R.id.btn_pos);
        assertTrue(activity.isFinishing());

        activity = login;
        // Back on the login screen with its fields still filled, tapping login now passes the
        // phone check.
        view(R.id.btn_trade_login).performClick();
        waitFor(() -> openedPage() == 802301);
        // The phone goes with the login as field "281" of the JSON string in WTUserLogin's eighth
        // argument.
        assertEquals("13800000000", ((JSONObject) JSONValue.parse((String) lastCall("WTUserLogin", 0)[7])).get("281"));
    }

    /** As shipped, the test phone and code are no verification: without a code asked for, the page asks for one. */
    @Test
    public void theTestPhoneAndCodeAreNotTakenAsVerifiedAsShipped() throws Exception {
        open();
        chooseFutures(0);
        login("80001", "111111");
        activity = Robolectric.buildActivity(PbTradeSmsVerificationActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) view(R.id.edit_register_phonenum)).setText("19912345678");
        ((EditText) view(R.id.edit_register_yzm)).setText("123456");
        // The risk book is read and agreed as in the previous test, so only the missing code
        // request stops the verification.
        TextView notice = view(R.id.tv_notice_risk_book);
        ((Spanned) notice.getText()).getSpans(0, notice.length(), ClickableSpan.class)[0].onClick(notice);
        waitTicks(3);
        tap(R.id.btn_pos);
        view(R.id.btn_sms_verify_down).performClick();
        assertEquals("未获取验证码，请重新点击获取验证码！", alert());
    }

    /** Up mode: the user sends the code shown to the number shown, then has it checked. */
    @Test
    public void upModeChecksTheCodeOnceTheUsersSmsHasReachedTheServer() throws Exception {
        // IsUploadType selects up mode. smsnumber is the number the user texts, and the page shows
        // it.
        activity = Robolectric.buildActivity(PbTradeSmsVerificationActivity.class, new Intent(app, PbTradeSmsVerificationActivity.class)
                .putExtra("LoginType", "8").putExtra("IsUploadType", true).putExtra("smsnumber", "10690000001")).setup().get();
        assertEquals("10690000001", text(view(R.id.yhphone)));
        view(R.id.btn_sms_verify_up).performClick();
        // Verifying before any SMS has arrived gets the not-received message.
        waitFor(() -> "未收到验证短信，请确认短信已发送".equals(alert()));

        view(R.id.btn_sms_register_up).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        // The send button opens an SMS to the shown number, with the shown text as its body.
        assertEquals("smsto:10690000001", sms.getDataString());
        assertEquals(text(view(R.id.yhmsg)), sms.getStringExtra("sms_body"));
        // The module is told the SMS arrived from 13900000000 with that body. After that,
        // verification completes and that number is saved as the verified phone.
        server.receiveSms("13900000000", sms.getStringExtra("sms_body"));
        view(R.id.btn_sms_verify_up).performClick();
        waitFor(() -> "手机号验证完成".equals(alert()));
        tap(R.id.btn_pos);
        assertEquals("13900000000", PbPreferenceEngine.getInstance().getString("tradeLoginConfig", "SmsVerifyPhoneNum", ""));
    }

    /** Device information: an FM node's login carries the terminal record; when it can't be collected, no login. */
    @Test
    public void anFmNodesLoginCarriesTheTerminalRecordAndAFailedCollectionStopsIt() throws Exception {
        open();
        // Futures node index 2 is an FM node, whose login carries terminal information.
        chooseFutures(2);
        // The context's shadow lets a system service be replaced. The real location service is
        // kept so it can be put back.
        ShadowContextImpl device = Shadow.extract(app.getBaseContext());
        Object locations = app.getSystemService(Context.LOCATION_SERVICE);
        device.setSystemService(Context.LOCATION_SERVICE, null);    // the location service fails
        login("80001", "111111");
        waitFor(() -> "采集穿透式信息异常，请重新登录".equals(alert()));
        tap(R.id.btn_pos);
        // The failed collection stops the login before WTUserLogin is ever called.
        assertNull(lastCall("WTUserLogin", 0));

        device.setSystemService(Context.LOCATION_SERVICE, locations);
        view(R.id.btn_trade_login).performClick();
        waitFor(() -> openedPage() == 802301);
        // The terminal record travels as JSON in the eighth argument, with the device model and a
        // non-empty collection time.
        JSONObject info = (JSONObject) JSONValue.parse((String) lastCall("WTUserLogin", 0)[7]);
        assertEquals(Build.MODEL, info.get("deviceType"));
        assertFalse(info.getAsString("acquireTime").isEmpty());
    }

    /** The risk book: a login waits until it is read in the app and agreed; the login then says so to the server. */
    @Test
    public void aLoginWaitsForTheRiskBookToBeReadAndAgreedAndThenReportsIt() throws Exception {
        // Overrides setUp's saved agreement, so the book counts as not read.
        PbPreferenceEngine.getInstance().saveBoolean("tradeLoginConfig", "IsRiskBookRead", false);
        open();
        CheckBox agreed = view(R.id.ckb_read_file);
        assertFalse(agreed.isChecked());
        login("60001", "111111");
        // The login is stopped until the book is agreed. This dialog's OK then opens the book
        // itself.
        assertEquals("请确认已读电子交易风险书", alert());
        tap(R.id.btn_pos);
        assertTrue(alert().startsWith("尊敬的投资者"));
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos);
        assertFalse(confirm.isEnabled());
        waitTicks(3);
        confirm.performClick();
        assertTrue(agreed.isChecked());

        view(R.id.btn_trade_login).performClick();
        waitFor(() -> openedPage() == 802201);
        // The agreement is reported after the login as a WTRequest of function 6410, carrying the
        // current user's cid in its third argument.
        waitFor(() -> lastCall("WTRequest", 6410) != null);
        assertEquals(PbJYDataManager.getInstance().getCurrentUser().getCid(), lastCall("WTRequest", 6410)[2]);
    }

    /** A newer version of the web risk book is to be read again: ticking opens its page, unticking withdraws. */
    @Test
    public void aNewerWebRiskBookIsAgreedOnItsPageAndUntickingWithdrawsTheAgreement() throws Exception {
        // A web risk book of version 2, newer than the saved version, since none is saved here.
        config("futureTrade", "tradeRiskBookType", "2");
        config("futureTrade", "tradeRiskBookUrl", "https://broker.example/riskbook.html");
        config("futureTrade", "tradeRiskBookVersion", "2");
        open();
        CheckBox agreed = view(R.id.ckb_read_file);
        // The label then says the content changed, and the box starts unticked.
        assertEquals("内容有变更，请重新阅读 ", text(view(R.id.tv_read_file_word1)));
        assertFalse(agreed.isChecked());
        agreed.setPressed(true);
        agreed.performClick();
        // Ticking opens the book's URL in PbNewsActivity, ticks the box and saves the version
        // read.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(PbNewsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://broker.example/riskbook.html", page.getStringExtra("url"));
        assertTrue(agreed.isChecked());
        assertEquals("2", PbPreferenceEngine.getInstance().getString("tradeLoginConfig", "RiskBookVersion", ""));

        agreed.performClick();
        assertFalse(agreed.isChecked());
        // Read with default true, so false here means unticking stored false; a missing key would
        // read as true.
        assertFalse(PbPreferenceEngine.getInstance().getBoolean("tradeLoginConfig", "IsRiskBookRead", true));
        login("60001", "111111");
        assertEquals("请确认已读电子交易风险书", alert());
    }

    private static String fingerprintToken() {
        // Built the same way as the bound account below, so getAccountKey gives the key the token
        // was saved under.
        PbUser user = new PbUser("8", "0", "80002");
        user.mAccountGroup = "0";
        return PbUiFingerPrintController.getInstance().getPasswordTokenFromLocal(user.getAccountKey());
    }

    /** Fingerprint login: a bound account logs in with its token; each futures login renews the token. */
    @Test
    public void aBoundAccountLogsInByFingerprintWithItsTokenThatEachFuturesLoginRenews() throws Exception {
        // The shadow fingerprint manager reports detected hardware and one enrolled fingerprint.
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        PbUser bound = new PbUser("8", "0", "80002");
        bound.mAccountGroup = "0";
        // A token is stored before the login, and the password login must replace it.
        PbUiFingerPrintController.getInstance().savePasswordTokenToLocal(bound.getAccountKey(), "old");
        open();
        chooseFutures(1);
        login("80002", "222222");
        waitFor(() -> openedPage() == 802301);
        // The token is renewed after the login, so the wait lasts until it differs from "old".
        waitFor(() -> !"old".equals(fingerprintToken()));
        String token = fingerprintToken();

        // The account is logged out through the data manager, leaving the screen open for a second
        // login.
        PbJYDataManager.getInstance().logoutAccount(PbJYDataManager.getInstance().getCurrentUser().getCid());
        type(view(R.id.edit_zhanghu), "80002");
        type(view(R.id.edit_tongxunmima), "8888");
        view(R.id.iv_finger_print).performClick();
        // The sensor reports success, which starts the login.
        sensor.authenticationSucceeds();
        waitFor(() -> openedPage() == 802301);
        // The login sends the renewed token as bytes in WTUserLogin's sixth argument, and this
        // login renews the token again.
        assertEquals(token, new String((byte[]) lastCall("WTUserLogin", 0)[5]));
        assertFalse(token.equals(fingerprintToken()) || fingerprintToken().isEmpty());
    }

    /** A notice of the login answer (86/87) of 1 lets the login go on; an outdated risk test is told. */
    @Test
    public void aPasswordNoticeLetsTheLoginGoOnAndAnOutdatedRiskTestIsToldAfterLogin() throws Exception {
        open();
        // 60002's login answer carries a notice of 1, shown as the message about a password
        // unchanged for 90 days.
        login("60002", "111111");
        waitFor(() -> "您的交易密码已超过90天未修改，建议修改".equals(alert()));
        // Dismissing with the negative button still lets the login reach page 802201, after which
        // the risk-test notice shows.
        tap(R.id.btn_neg);
        assertEquals(802201, openedPage());
        waitFor(() -> "您的风险测评已过期，请重新测评后再交易".equals(alert()));
    }

    /**
     * A notice of 2 stops 60003's login for the password change; it changes its expired password on its page
     * (a repeat that differs is told, nothing sent), then logs in with the new one.
     */
    @Test
    public void anExpiredPasswordIsChangedOnItsPageAndTheNewOneLogsIn() throws Exception {
        open();
        login("60003", "111111");
        waitFor(() -> "您的交易密码已过期，请修改后再登录".equals(alert()));
        // The positive button opens the password-change page with the login's cid, while no
        // account is logged in.
        tap(R.id.btn_pos);
        Intent change = shadowOf(activity).getNextStartedActivity();
        assertEquals(PbTradePwdChangeActivity.class.getName(), change.getComponent().getClassName());
        assertTrue(change.getIntExtra("com.boyitest.pbmobile.TRADE_LOGIN_CID", 0) > 0);
        assertTrue(loggedIn().isEmpty());
        activity = Robolectric.buildActivity(PbTradePwdChangeActivity.class, change).setup().get();
        type(view(R.id.edit_old_pwd), "111111");
        type(view(R.id.edit_new_pwd), "654321");
        // The repeat is one digit short.
        type(view(R.id.edit_new_pwd_again), "65432");
        view(R.id.btn_pwd_change_confirm).performClick();
        assertEquals("两次输入的新密码不一致，请重新输入！", alert());
        tap(R.id.btn_pos);
        // No password-change request has been sent.
        assertNull(lastCall("WTRequest", PbJYDefine.FUNC_MODIFY_PWD));
        // Typing appends to the repeat, so 65432 plus 1 now matches 654321.
        type(view(R.id.edit_new_pwd_again), "1");
        view(R.id.btn_pwd_change_confirm).performClick();
        waitFor(() -> "交易密码修改成功".equals(alert()));
        tap(R.id.btn_pos);
        assertTrue(activity.isFinishing());

        open();
        login("60003", "654321");
        waitFor(() -> openedPage() == 802201);
        assertEquals("[60003]", loggedIn().toString());
    }

    /** A login is shown the statement waiting for it; 确认 confirms it, and the next login that day isn't asked. */
    @Test
    public void aWaitingStatementIsShownAfterTheLoginUntilItIsConfirmed() throws Exception {
        open();
        chooseFutures(1);
        // Cleared so that lastOpened sees only what this login starts.
        shadowOf(activity).clearNextStartedActivities();
        login("80002", "222222");
        // The statement page is started first, and the detail page 802301 is started as well.
        assertEquals(PbTradeJSDActivity.class.getName(), lastOpened());
        assertEquals(802301, openedPage());
        Activity login = activity;
        // Built without the login's intent. Its text is awaited until the statement content with
        // its balance line appears.
        activity = Robolectric.buildActivity(PbTradeJSDActivity.class).setup().get();
        waitFor(() -> text(view(R.id.tv_trade_jsd)).contains("资金余额 500000.00"));
        // Confirming finishes the statement page.
        view(R.id.btn_trade_jsd_confirm).performClick();
        assertTrue(activity.isFinishing());

        activity = login;
        // After a logout, the same account's second login opens the trade page directly, without
        // the statement.
        PbJYDataManager.getInstance().logoutAccount(PbJYDataManager.getInstance().getCurrentCid());
        login("80002", "222222");
        assertEquals(PbTradeDetailActivity.class.getName(), lastOpened());
    }

    /** The option base data, not come at the start, is waited for with progress when types 6 or 8 are chosen. */
    @Test
    public void optionBaseDataThatHasNotComeIsAskedForAndWaitedFor() throws Exception {
        // The network is off while the screen opens, so the option base data does not arrive. It
        // is switched back on before the type is chosen.
        PbTradeTestSupport.setNetworkState(false);
        open();
        PbTradeTestSupport.setNetworkState(true);
        view(R.id.rlayout_jiaoyileixing).performClick();
        choose(1);
        // Choosing futures while the data is missing asks whether to wait.
        assertEquals("检测到期权基础数据没有返回,可能影响交易数据显示,是否等待返回后再进入交易?", alert());
        tap(R.id.btn_pos);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Agreeing shows a progress dialog until the data arrives.
        assertEquals("请求基础数据中", text(progress.findViewById(R.id.loading_text)));
        waitFor(() -> !progress.isShowing());
        view(R.id.rlayout_jiaoyileixing).performClick();
        choose(0);
        // Choosing type index 0 afterwards asks nothing, since the data is there now.
        assertNull(alert());
    }

    /** Futures: the after-hours query page opens for the typed account, and a login starts the cloud bind. */
    @Test
    public void aFuturesAccountHasItsAfterHoursQueryAndItsLoginStartsTheCloudBind() throws Exception {
        // A local cloud server answers the certify requests, and its URL is configured in the
        // cloudTrade section.
        CloudTradeServer cloud = new CloudTradeServer();
        cloud.start();
        config("cloudTrade", "certifyUrl", cloud.getCertifyUrl());
        // Empty token info and a register manager marked not logged in set up the starting state
        // that the later wait on isVisitorWithoutToken checks against.
        PbGlobalData.getInstance().setCloudCertifyTokenInfo(new JSONObject());
        PbRegisterDataManager.getInstance().setLogin(false);
        // The bind manager's static instance is set to null before the screen opens.
        Field bind = PbBindAccountManager.class.getDeclaredField("instance");
        bind.setAccessible(true);
        bind.set(null, null);
        try {
            open();
            chooseFutures(1);
            type(view(R.id.edit_zhanghu), "80002");
            view(R.id.ll_panhou_query).performClick();
            Intent query = shadowOf(activity).getNextStartedActivity();
            // The after-hours query uses page 900005 and puts the typed account into the page URL.
            assertEquals(900005, query.getIntExtra("pageId", 0));
            assertEquals("file:///android_asset/web1/modules/futureQuery/index.html#?userId=80002", query.getStringExtra("url"));

            // The empty string keeps the typed 80002. The login then starts the cloud bind, which
            // ends with a non-empty certify token.
            login("", "222222");
            waitFor(() -> !PbRegisterDataManager.getInstance().isVisitorWithoutToken());
            assertFalse(PbGlobalData.getInstance().getCloudCertifyToken().isEmpty());
        } finally {
            // The server is stopped even when an assertion fails.
            cloud.stop();
        }
    }

    /** Without location permission the screen explains and asks; a refusal for good leads to the app's settings. */
    @Test
    public void withoutLocationPermissionTheScreenAsksAndARefusalLeadsToTheSettings() {
        // Denied, so opening the screen shows the explanation first.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        open();
        assertEquals("期货交易登录需采集终端信息（含位置），请允许定位权限", alert());
        tap(R.id.btn_pos);
        // The positive button requests the permissions, and both come back denied.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The screen then opens the application-details settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
