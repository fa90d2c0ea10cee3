/*
 * Hosts two switchable content pages, a news list and a second page titled by IDS_cjrl, in one
 * container, with a back arrow that closes the screen. onPreCreated inflates the layout and styles
 * the header for the active theme, then reads the launch extras, which pick the starting page and
 * an optional URL handed to that page before it is shown. Pages are created lazily, kept in
 * fields, and swapped with show/hide transactions so each keeps its state, while currentFragment
 * tracks the one last switched to. Results of activities started from this screen are forwarded to
 * four managers along with the visible page's handler.
 */
package com.galrero.pbmobile.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseWebViewFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexManager;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexOcr;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexQY;
import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexRemote;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import net.minidev.json.JSONObject;

public class PbNewsActivity extends PbBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private final static int TAB_NEWS = 0;
    private final static int TAB_CJRL = 1;
    private RadioGroup tabGroup;
    private RadioButton newsRadio;
    private RadioButton cjrlRadio;
    private ImageView backButton;
    private FragmentManager fragmentManager;
    private Fragment currentFragment = null;
    private PbNewsListFragment listFragment = null;
    private PbNewsCJRLFragment cjrlFragment = null;
    /**
     * Starts on the news page; readIntentExtras may change it before the first page is shown, and
     * onCheckedChanged keeps it in step with later switches.
     */
    private int selectedTab = TAB_NEWS;
    /**
     * Filled from the "url" launch extra and null when absent; a non-empty value is handed only to
     * the page shown first, because onCheckedChanged does not pass it on.
     */
    public String mJumpUrl;

    @Override
    public void onPreCreated() {
        // The layout must be set before initViews, or its findViewById calls find nothing;
        // readIntentExtras comes last because showing a page needs the views and fragmentManager
        // that initViews sets up.
        setContentView(R.layout.pb_news_activity);

        initViews();
        readIntentExtras();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        tabGroup = (RadioGroup)findViewById(R.id.rgroup_public_head_jiaoyi_licai);
        // The switch group is hidden, yet its radios are still labelled and styled because
        // showSelectedTab checks one of them.
        tabGroup.setVisibility(View.GONE);

        newsRadio = (RadioButton)findViewById(R.id.rb_trade_or_all);
        newsRadio.setText(R.string.IDS_XinWen);
        cjrlRadio = (RadioButton)findViewById(R.id.rb_licai_or_mystock);
        cjrlRadio.setText(R.string.IDS_cjrl);
        // Only the background drawables differ by theme; both branches use the same text color.
        if (PbThemeManager.getInstance().isBlackTheme()) {
            newsRadio.setBackgroundResource(R.drawable.pb_shape_head_left_selected_unselected_black);
            cjrlRadio.setBackgroundResource(R.drawable.pb_shape_head_right_selected_unselected_black);
            newsRadio.setTextColor(getResources().getColor(R.color.pb_classify_head_radiobutton_text_white_blue));
            cjrlRadio.setTextColor(getResources().getColor(R.color.pb_classify_head_radiobutton_text_white_blue));
        } else {
            newsRadio.setBackgroundResource(R.drawable.pb_shape_head_left_selected_unselected);
            cjrlRadio.setBackgroundResource(R.drawable.pb_shape_head_right_selected_unselected);
            newsRadio.setTextColor(getResources().getColor(R.color.pb_classify_head_radiobutton_text_white_blue));
            cjrlRadio.setTextColor(getResources().getColor(R.color.pb_classify_head_radiobutton_text_white_blue));
        }

        fragmentManager = getSupportFragmentManager();
    }

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            // An empty Bundle lets the reads below run unchanged: getInt returns 0 and getString
            // returns null for missing keys.
            bundle = Bundle.EMPTY;
        }

        int pageId = bundle.getInt("pageId");
        mJumpUrl = bundle.getString("url");
        // A pageId that matches neither constant leaves selectedTab as it was, which is TAB_NEWS
        // on first creation.
        switch (pageId) {
            case PbUIPageDef.PBPAGE_ID_NEWS_LIST:
                selectedTab = TAB_NEWS;
                break;
            case PbUIPageDef.PBPAGE_ID_NEWS_CJRL:
                selectedTab = TAB_CJRL;
                break;
        }

        showSelectedTab();
    }

    private void showSelectedTab() {
        switch (selectedTab) {
            case TAB_NEWS:
                newsRadio.setChecked(true);
                // The fragment is reused across calls; the list fragment reads its jump URL in
                // initData, so the URL is set here before switchFragment adds it.
                if (listFragment == null) {
                    listFragment = new PbNewsListFragment();
                }
                if (mJumpUrl != null && !mJumpUrl.isEmpty()) {
                    listFragment.setJumpUrl(mJumpUrl);
                }
                TextView title = (TextView) findViewById(R.id.tv_public_head_middle_name);
				title.setText(getApplication().getString(R.string.IDS_jryw));
                title.setVisibility(View.VISIBLE);
                // On the first call currentFragment is null, so switchFragment adds the page
                // instead of hiding one.
                switchFragment(currentFragment, listFragment, null);
                break;
            case TAB_CJRL:
                cjrlRadio.setChecked(true);
                if (cjrlFragment == null) {
                    cjrlFragment = new PbNewsCJRLFragment();
                }
                if (mJumpUrl != null && !mJumpUrl.isEmpty()) {
                    cjrlFragment.setJumpUrl(mJumpUrl);
                }
                TextView cjrlTitle = (TextView)findViewById(R.id.tv_public_head_middle_name);
                cjrlTitle.setText(getApplication().getString(R.string.IDS_cjrl));
                cjrlTitle.setVisibility(View.VISIBLE);
                switchFragment(currentFragment, cjrlFragment, null);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Unlike showSelectedTab, this path neither updates the title nor passes mJumpUrl; an id
        // matching neither radio changes nothing.
        if (checkedId == newsRadio.getId()) {
            if (listFragment == null) {
                listFragment = new PbNewsListFragment();
            }
            switchFragment(currentFragment, listFragment, null);
            selectedTab = TAB_NEWS;
        } else if (checkedId == cjrlRadio.getId()) {
            if (cjrlFragment == null) {
                cjrlFragment = new PbNewsCJRLFragment();
            }
            switchFragment(currentFragment, cjrlFragment, null);
            selectedTab = TAB_CJRL;
        }
    }

    /**
     * With no current page it delegates to addFragment; otherwise it hides fromFragment and either
     * adds toFragment, tagged with its class name, or shows it if it was already added. A
     * non-empty data bundle is merged into toFragment's existing arguments, but both callers pass
     * null.
     */
    private void switchFragment(Fragment fromFragment, Fragment toFragment, Bundle data) {
       if (fromFragment == null) {
            addFragment(R.id.flayout_content_news, toFragment);
            currentFragment = toFragment;
            return;
        }
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

        String fromClassName = fromFragment.getClass().getName();
        String toClassName = toFragment.getClass().getName();

        // Pages are compared by class name, so switching to the page already shown does nothing;
        // for example, checking the news radio twice in a row builds no transaction the second
        // time.
        if (fromClassName.equalsIgnoreCase(toClassName)) {
            return;
        }

        if (data != null && !data.isEmpty()) {
            toFragment.getArguments().putAll(data);
        }

        FragmentTransaction fragmentTransactionTemp = fragmentManager.beginTransaction();
        // The four arguments give fade for enter, exit and the matching back-stack enter and exit.
        fragmentTransactionTemp
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);

        // Runs transactions already committed so that isAdded below sees them; otherwise a page
        // committed but not yet executed would read as not added and be added a second time.
        fragmentManager.executePendingTransactions();

        if (!toFragment.isAdded()) {
            // 如果toFragment没有被添加过
            fragmentTransactionTemp
                    .hide(fromFragment).add(R.id.flayout_content_news, toFragment, toClassName);// 隐藏当前Fragment，add下一个到Activity中
        } else {
            // 隐藏当前的Fragment，显示下一个
            fragmentTransactionTemp.hide(fromFragment).show(toFragment);
        }

        // Updated before commit, since the commit itself is executed later and asynchronously.
        currentFragment = toFragment;
        fragmentTransactionTemp.commit();
    }

    /**
     * Adds fragment to container rid under its class-name tag, or only shows it if already added,
     * then makes it current. It hides nothing, which is why switchFragment calls it only when
     * there is no current page.
     */
    private void addFragment(int rid, Fragment fragment) {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        String toClassName = fragment.getClass().getName();
        FragmentTransaction fragmentTransactionTemp = fragmentManager.beginTransaction();
        fragmentManager.executePendingTransactions();
        if (fragment.isAdded()) {
            fragmentTransactionTemp.show(fragment);
        } else {
            fragmentTransactionTemp.add(rid, fragment, toClassName);
        }

        currentFragment = fragment;
        fragmentTransactionTemp.commit();
    }

    @Override
    public void onClick(View v) {
        // Only the header back arrow registers this listener, so a click closes the screen.
        if (v.getId() == R.id.img_public_head_left_back) {
        	finish();
		}
    }

    /** The results of the identity checks the page started go to their managers, which answer the page's handler. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each of the four managers receives the same request; the visible page's mHandler is read
        // through a cast, so currentFragment must be a non-null PbBaseWebViewFragment here.
        super.onActivityResult(requestCode, resultCode, data);
        Handler page = ((PbBaseWebViewFragment) currentFragment).mHandler;
        PrideRexOcr.onActivityResult(requestCode, resultCode, data, page, this);
        PrideRexQY.onActivityResult(requestCode, resultCode, data, page, this);
        PrideRexRemote.onActivityResult(requestCode, resultCode, data, page, this);
        PrideRexManager.onActivityResult(requestCode, resultCode, data, page, this);
    }

    /**
     * Messages without data, or rejected by preHandleMessage, are dropped; what 1002 with function
     * number 56005 opens a pop-up through processPopWindow, and what 5000 is accepted but ignored.
     */
    PbHandler handler = new PbHandler() {
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (data == null) {
                return;
            }
            if (!preHandleMessage(msg)) {
                return;
            }

            int reservId = data.getInt("reservId");
            int functionNo = data
                    .getInt("functionNO");
            // When "jData" is absent jObj is null, and it is passed to processPopWindow as is.
            JSONObject jObj = (JSONObject) data
                    .getSerializable("jData");
            switch (msg.what) {
                case 1002:
                    if (functionNo == 56005) {
                        processPopWindow(jObj, reservId);
                    }
                    break;
                case 5000:
                    break;
            }
        }
    };
}
