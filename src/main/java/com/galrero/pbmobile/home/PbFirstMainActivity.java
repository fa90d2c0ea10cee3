package com.galrero.pbmobile.home;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.PbTradeLoginFragment;
import com.galrero.uimanager.data.PbHQStartQueryManager;

/**
 * The app's first page (the launcher): it shows the trade login. A login opens the trade page of
 * its type over this page (PbTradeLoginFragment.openTradePage), and back from there comes to the
 * login again, with its logged-in accounts tab.
 */
public class PbFirstMainActivity extends PbBaseActivity implements PbOnTradeFragmentListener {

    private PbTradeLoginFragment mLoginFragment;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // 行情的启动查询：期权基础数据
        PbHQStartQueryManager.getInstance().requestOptionBaseDataInfo();
        setContentView(R.layout.pb_activity_quick_trade_login);
        mLoginFragment = new PbTradeLoginFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.flayout_content, mLoginFragment, PbTradeLoginFragment.class.getName()).commit();
    }

    /** The trade page of loginType opens over this page; the login stays below it. */
    @Override
    public void gotoTradeGuideFragment(String loginType) {
    }

    @Override
    public void gotoLoginFragment() {
        getSupportFragmentManager().beginTransaction().show(mLoginFragment).commit();
    }
}
