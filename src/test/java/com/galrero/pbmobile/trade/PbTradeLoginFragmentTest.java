package com.galrero.pbmobile.trade;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.trade.quick.PbTradeLoginActivity;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeTestSupport;
import com.galrero.uimanager.data.PbTradeTestSupport.Recorder;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.tools.PbCheckCode;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.galrero.uimanager.data.PbTradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screen as a user works it: in the launcher (PbFirstMainActivity), typing on the
 * screen's own keyboards, against the trade module stand-in. The trade pages are another issue's:
 * a placeholder page stands for each, and the tests check which page id the login asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class PbTradeLoginFragmentTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        PbTradeTestSupport.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        for (int page : new int[]{802201, 802301}) {
            PbUIManager.getInstance().registerPage(page, Activity.class);
        }
        // the risk book was read and agreed to before
        PbPreferenceEngine.getInstance().saveBoolean("tradeLoginConfig", "IsRiskBookRead", true);
    }

    private void open() {
        activity = Robolectric.buildActivity(PbFirstMainActivity.class).setup().get();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Taps a field; returns the keyboard it brings up. */
    private static PopupWindow touch(View field) {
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
            press(keyboard, activity.getResources().getIdentifier("digit_btn_" + c, "id", activity.getPackageName()));
        }
        press(keyboard, R.id.digit_btn_finish);
    }

    /** Fills account, password and what the node asks for (picture code, communication password), and taps login. */
    private void login(String account, String password) {
        type(view(R.id.edit_zhanghu), account);
        type(view(R.id.edit_mima), password);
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
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Activity chooser = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                request.intent.getComponent().getClassName()), request.intent).setup().get();
        ListView list = chooser.findViewById(R.id.lv_trade_choose);
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        assertTrue(chooser.isFinishing());
        shadowOf(activity).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /** Taps row index of the drop-down list shown last. */
    private void pick(int index) {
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

    /** The trade page the screen asked for last, by page id (0: none). */
    private int openedPage() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? 0 : intent.getIntExtra("pageId", 0);
    }

    private static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View msg = dialog != null && dialog.isShowing() ? dialog.findViewById(R.id.txt_msg) : null;
        return msg == null ? null : text(msg);
    }

    @Test
    public void theLauncherOpensOnTheLoginWithTheConfiguredTypesNodeAndSavedAccount() {
        PbPreferenceEngine.getInstance().saveString("tradeLoginConfig", "MyTradeAccount",
                "[{\"loginType\":\"6\",\"accountType\":\"0\",\"account\":\"60001\",\"nodeId\":\"601\"}]");
        open();
        assertEquals("股票期权交易", text(view(R.id.tv_jiaoyileixing_input)));
        assertEquals("期权交易主站", text(view(R.id.tv_jiaoyifuwuqi_input)));
        assertEquals("资金账号", text(view(R.id.tv_zhanghu)));
        assertEquals("60001", text(view(R.id.edit_zhanghu)));
        assertEquals("验证码", text(view(R.id.tv_yanzhengma)));
        assertEquals(View.GONE, view(R.id.rlayout_tongxunmima).getVisibility());
    }

    @Test
    public void aLoginWithAccountPasswordAndCodeOpensTheTradePageOfItsType() throws Exception {
        open();
        login("60001", "111111");
        waitFor(() -> loggedIn().contains("60001") && openedPage() == 802201);
        assertNull(alert());
    }

    @Test
    public void anEmptyAccountIsRefusedBeforeSendingAndAWrongPasswordShowsTheServersMessage() throws Exception {
        open();
        view(R.id.btn_trade_login).performClick();
        assertEquals("账户不能为空!", alert());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        assertTrue(PbTradeTestSupport.tradeModule().WTGetLoginList().contains("\"Count\":0"));

        login("60001", "123456");
        waitFor(() -> "交易密码错误".equals(alert()));
        assertTrue(loggedIn().isEmpty());
        assertEquals(0, openedPage());
    }

    @Test
    public void theTypeNodeAccountTypeAndVerifyTypeAreChosenAndTheLoginUsesTheChosenNode() throws Exception {
        open();
        view(R.id.rlayout_jiaoyifuwuqi).performClick();
        choose(1);
        assertEquals("期权交易备站", text(view(R.id.tv_jiaoyifuwuqi_input)));
        view(R.id.tv_zhanghu).performClick();
        pick(1);
        assertEquals("客户号", text(view(R.id.tv_zhanghu)));
        view(R.id.tv_yanzhengma).performClick();
        pick(1);
        assertEquals("动态口令", text(view(R.id.tv_yanzhengma)));
        assertEquals("请输入动态口令", ((EditText) view(R.id.edit_yanzhengma)).getHint().toString());
        assertEquals(View.GONE, view(R.id.iv_showCode).getVisibility());

        view(R.id.rlayout_jiaoyileixing).performClick();
        choose(1);
        assertEquals("期货交易", text(view(R.id.tv_jiaoyileixing_input)));
        assertEquals("期货交易主站", text(view(R.id.tv_jiaoyifuwuqi_input)));
        view(R.id.rlayout_jiaoyifuwuqi).performClick();
        choose(1);
        assertEquals(View.GONE, view(R.id.rlayout_yanzhengma).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.rlayout_tongxunmima).getVisibility());
        login("80002", "222222");
        waitFor(() -> openedPage() == 802301);
        assertEquals("802", PbJYDataManager.getInstance().getCurrentUser().getNodeId());
    }

    @Test
    public void aRememberedAccountComesBackInItsHistoryAndThePasswordShowsOrHides() throws Exception {
        open();
        login("60001", "111111");
        waitFor(() -> openedPage() == 802201);
        open();
        assertEquals("60001", text(view(R.id.edit_zhanghu)));
        view(R.id.iv_zhanghu_clear).performClick();
        pick(0);
        assertEquals("60001", text(view(R.id.edit_zhanghu)));

        type(view(R.id.edit_mima), "1234");
        assertEquals("●●●●", text(view(R.id.edit_mima)));
        view(R.id.cb_mima_display).performClick();
        assertEquals("1234", text(view(R.id.edit_mima)));
        view(R.id.cb_mima_display).performClick();
        assertEquals("●●●●", text(view(R.id.edit_mima)));
    }

    @Test
    public void theScreensKeyboardsTypeDigitsLettersAndSymbolsAndKeepTheFieldInSight() {
        open();
        view(R.id.cb_mima_display).performClick();
        PopupWindow digits = touch(view(R.id.edit_mima));
        press(digits, R.id.digit_btn_1, R.id.digit_btn_abc);
        assertFalse(digits.isShowing());
        PopupWindow letters = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        press(letters, R.id.btn_zm_a, R.id.btn_zm_ABC);
        PopupWindow symbols = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        press(symbols, R.id.btn_fh_a, R.id.btn_fh_b, R.id.fh_btn_delete, R.id.fh_btn_finish);
        assertEquals("1a!", text(view(R.id.edit_mima)));
        assertFalse(symbols.isShowing());

        EditText account = view(R.id.edit_zhanghu);
        PopupWindow accountKeys = touch(account);
        press(accountKeys, R.id.digit_btn_1, R.id.digit_btn_2, R.id.digit_btn_3);
        account.setSelection(1);
        press(accountKeys, R.id.digit_btn_9);
        assertEquals("1923", text(account));
        press(accountKeys, R.id.digit_btn_delete, R.id.digit_btn_finish);
        assertEquals("123", text(account));

        View form = view(R.id.ll_login_container_except_title);
        PopupWindow codeKeys = touch(view(R.id.edit_yanzhengma));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.getScrollY() > 0);
        press(codeKeys, R.id.digit_btn_finish);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, form.getScrollY());
    }

    @Test
    public void theOnlineTimeIsChosenSavedAndLogsTheAccountOutWhenItRunsOut() throws Exception {
        open();
        assertEquals("60分钟", text(view(R.id.tv_baochitime)));
        view(R.id.tv_baochitime).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.gv_online_time_list);
        assertEquals(6, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertFalse(dialog.isShowing());
        assertEquals("10分钟", text(view(R.id.tv_baochitime)));
        assertEquals(10, PbPreferenceEngine.getInstance().getInt("tradeLoginConfig", "Timeout", 0));

        login("60001", "111111");
        waitFor(() -> openedPage() == 802201);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertEquals("[60001]", loggedIn().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(loggedIn().isEmpty());
    }

    @Test
    public void theLoggedInTabSwitchesToAnAccountAndLogsOneOut() throws Exception {
        PbTradeTestSupport.login("8", 2, "80002", "222222", new Recorder());
        open();
        login("60001", "111111");
        waitFor(() -> openedPage() == 802201);
        login("60001", "111111");
        assertEquals("账号已登录!", alert());

        view(R.id.rb_already_login).performClick();
        ListView list = view(R.id.lv_already_login_accounts);
        assertEquals(2, list.getAdapter().getCount());
        int futures = ((PbUser) list.getAdapter().getItem(0)).getAccount().equals("80002") ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(futures, null, list), futures, futures);
        assertEquals(802301, openedPage());
        assertEquals("80002", PbJYDataManager.getInstance().getCurrentUser().getAccount());

        list.getAdapter().getView(1 - futures, null, list).findViewById(R.id.btn_already_login_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[80002]", loggedIn().toString());
        assertEquals(1, list.getAdapter().getCount());
    }

    /** The quick futures login, started for a result. */
    private void openQuickFuturesLogin() {
        // the phone number was verified by SMS before (the first futures node asks for it)
        PbPreferenceEngine.getInstance().saveString("tradeLoginConfig", "SmsVerifyPhoneNum", "13800000000");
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
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        login("80001", "111111");
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("[80001]", loggedIn().toString());
    }

    /** A futures login needs trade mode (ZTMS, field 688) 2 or 3; another one is logged out again. */
    @Test
    public void aFuturesAccountOfAnotherTradeModeIsLoggedOutAgain() throws Exception {
        openQuickFuturesLogin();
        login("80003", "333333");
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertTrue(loggedIn().isEmpty());
        assertFalse(activity.isFinishing());
    }
}
