/*
 * Hosts the trade login fragment in quick-trade mode and decides what happens once login succeeds.
 * onPreCreated sets the layout and adds or shows the fragment, passing it the login type read from
 * the launching intent. When the fragment reports success through gotoTradeGuideFragment, three
 * boolean intent extras decide the next step. The activity either returns RESULT_OK and finishes,
 * or finishes and hands the account id to PbQuickTradeManager, or stays open when no flag is set.
 */
package com.galrero.pbmobile.trade.quick;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbOnTradeFragmentListener;
import com.galrero.pbmobile.trade.PbTradeLoginFragment;

public class PbTradeLoginActivity extends PbBaseActivity implements PbOnTradeFragmentListener {
    public static final String PB_QUICK_TRADE_WINDOW = "NEW_QUICK_TRADE_WINDOW";
    public static final String PB_START_FOR_LOGIN_RESULT = "PB_START_FOR_LOGIN_RESULT";
    public static final String PB_QUICK_MANAGER = "QUICK_TRADE_MANAGER";

    private FragmentManager fragmentManager;
    private PbTradeLoginFragment loginFragment;

    private Context appContext;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        appContext = getApplicationContext();
        // The layout must be set before showLoginFragment runs, because the fragment is added into
        // R.id.flayout_content.
        setContentView(R.layout.pb_activity_quick_trade_login);
        showLoginFragment();
    }

    private void showLoginFragment() {
        Intent intent = getIntent();

        // The manager and fragment are created lazily, so calling this again reuses the same
        // fragment instead of stacking a new one.
        if (fragmentManager == null)
            fragmentManager = getSupportFragmentManager();

        if (loginFragment == null)
            loginFragment = new PbTradeLoginFragment();

        String loginType = intent.getStringExtra("LOGINTYPE");
        // If the intent lacks the extra, this defaults to false; LOGINTYPE itself may then be
        // null.
        boolean useLoginType = intent.getBooleanExtra("USE_LOGINTYPE", false);
        loginFragment.setLoginType(loginType, useLoginType);

        loginFragment.setQuickTrade(true);
        String tag = loginFragment.getClass().getName();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A fragment that is already attached is only shown, because adding it a second time would
        // throw.
        if (loginFragment.isAdded())
            transaction.show(loginFragment);
        else
            transaction.add(R.id.flayout_content, loginFragment, tag);

        transaction.commit();
    }

    @Override
    public void gotoTradeGuideFragment(String acctId) {
        if (getIntent() != null) {
            handleLoginResult(getIntent(), acctId);
        }
    }

    @Override
    public void gotoLoginFragment() {

    }

    private void handleLoginResult(Intent intent, String acctId) {
        boolean newQuickWindow = intent.getBooleanExtra(PB_QUICK_TRADE_WINDOW, false);
        boolean startActForResult = intent.getBooleanExtra(PB_START_FOR_LOGIN_RESULT, false);
        boolean startQuickManager = intent.getBooleanExtra(PB_QUICK_MANAGER, false);
        // Either result flag takes priority over the quick-manager flag; with both, the quick
        // manager is never notified.
        if (newQuickWindow || startActForResult) {
            setResult(RESULT_OK);
            finish();
        } else {
            // If no flag is set, the activity is neither finished nor given a result.
            if (startQuickManager) {
                finish();
                PbQuickTradeManager.getInstance().loginSuccess(acctId);
            }
        }
    }

    public interface LoginSuccess {
        void onLoginSuccess(String acctId);
    }
}
