package com.galrero.pbmobile.home;

/**
 * The host of the trade login fragment: told when a login (or a switch to a logged-in account)
 * is done, with the login type, and asked to show the login fragment again.
 */
public interface PbOnTradeFragmentListener {
    void gotoTradeGuideFragment(String loginType);

    void gotoLoginFragment();
}
