/*
 * Builds a title, an account header, one tab per page class, and the expand and refresh controls,
 * then adds a single PagesFragment that owns the page fragments. A tab change maps the checked
 * button's child index to a page index, so tab order must match mPageClasses order. Expanding
 * animates the header's layout height to zero and back, and reports start and end to one
 * OnExpandingListener. isContentExpanding is true exactly while the animator exists. Refresh calls
 * selfUpdate on whichever page PagesFragment showed last.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.options.PbQQTradeChengJiaoFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.PbQQTradeChiCangFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.PbQQTradeWTFragment;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.IExpandingListLayout;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * The trade pages' screen, opened for the option trade page 802201 (orders, deals, positions) or
 * the futures trade page 802301 (orders, deals), the page id given in the extra "pageId". The tabs
 * (or setOrderPageChecked) select the page shown. The pages are child fragments of one
 * PagesFragment, whose handler, the trade module's push handler while the screen is shown, hands
 * the trade messages on to the futures pages. "展开" folds the header (the account) away so that
 * the list takes its room, "收起" brings it back; while that animation runs the lists hold back
 * their updates. "刷新" asks the page shown for fresh data.
 */
public class PbTradeDetailActivity extends PbBaseActivity implements IExpandingListLayout {

    /**
     * The array order sets the tab indexes: orders, deals, positions. setOrderPageChecked uses the
     * same indexes.
     */
    private static final Class<?>[] OPTION_PAGES = {PbQQTradeWTFragment.class, PbQQTradeChengJiaoFragment.class, PbQQTradeChiCangFragment.class};
    private static final Class<?>[] FUTURE_PAGES = {PbQHTradeEntrustFragment.class, PbQHTradeDealingsFragment.class};

    private Class<?>[] mPageClasses;
    private PagesFragment mPages;
    private RadioGroup mTabs;
    private View mHeader;
    private TextView mExpand;
    private int mHeaderHeight;
    private boolean mExpanded;
    private ValueAnimator mAnimator;
    private OnExpandingListener mExpandingListener;

    @Override
    public void onPreCreated() {
        // A missing extra falls back to the option page, so only the futures page id selects
        // FUTURE_PAGES.
        mPagerId = getIntent().getIntExtra("pageId", PbUIPageDef.PBPAGE_ID_TRADE_OPTION_XD);
        boolean futures = mPagerId == PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_XD;
        mPageClasses = futures ? FUTURE_PAGES : OPTION_PAGES;
        setContentView(R.layout.pb_trade_detail_activity);
        ((TextView) findViewById(R.id.tv_trade_detail_title)).setText(futures ? R.string.IDS_trade_detail_future : R.string.IDS_trade_detail_option);
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        mHeader = findViewById(R.id.tv_trade_detail_account);
        ((TextView) mHeader).setText(getString(R.string.IDS_trade_detail_account, user == null ? "" : user.getAccount()));
        mTabs = findViewById(R.id.rg_trade_detail_tabs);
        // Tab i is named names[i], so the array needs at least as many names as mPageClasses.
        String[] names = getResources().getStringArray(R.array.IDS_trade_detail_tabs);
        for (int i = 0; i < mPageClasses.length; i++) {
            RadioButton tab = (RadioButton) getLayoutInflater().inflate(R.layout.pb_trade_detail_tab, mTabs, false);
            tab.setText(names[i]);
            mTabs.addView(tab);
        }
        ((RadioButton) mTabs.getChildAt(0)).setChecked(true);
        // indexOfChild turns the checked button's id back into its position. For example, the
        // third tab gives 2, the positions page on the option screen.
        mTabs.setOnCheckedChangeListener((group, id) -> mPages.showPage(group.indexOfChild(group.findViewById(id))));
        mExpand = findViewById(R.id.tv_trade_detail_expand);
        mExpand.setOnClickListener(v -> toggleExpanding());
        findViewById(R.id.tv_trade_detail_refresh).setOnClickListener(v -> mPages.mShown.selfUpdate());
        mPages = new PagesFragment();
        // mPages is assigned before the tab and refresh listeners can run, and those listeners
        // read it at click time.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_trade_detail_pages, mPages).commit();
    }

    /** Shows page index (0 orders, 1 deals, 2 positions). */
    public void setOrderPageChecked(int index) {
        ((RadioButton) mTabs.getChildAt(index)).setChecked(true);
    }

    private void toggleExpanding() {
        // A tap during the animation is ignored, so the header is never driven both ways at once.
        if (mAnimator != null) {
            return;
        }
        final boolean expand = !mExpanded;
        if (expand) {
            // The height is measured only before folding; unfolding reuses it because the header
            // is 0 high by then. For example, a 120px header folds from 120 to 0 and unfolds from
            // 0 to 120.
            mHeaderHeight = mHeader.getHeight();
        }
        mAnimator = expand ? ValueAnimator.ofInt(mHeaderHeight, 0) : ValueAnimator.ofInt(0, mHeaderHeight);
        mAnimator.setDuration(300);
        mAnimator.addUpdateListener(animation -> {
            // Changing the layout height and requesting layout shrinks the header in place, and
            // the pages below grow into the freed space.
            mHeader.getLayoutParams().height = (int) animation.getAnimatedValue();
            mHeader.requestLayout();
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mExpandingListener != null) {
                    if (expand) {
                        mExpandingListener.onExpandingStart();
                    } else {
                        mExpandingListener.onCollapseStart();
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared first, so isContentExpanding is already false when the end callbacks
                // run, and a new toggle is accepted.
                mAnimator = null;
                mExpanded = expand;
                mExpand.setText(expand ? R.string.IDS_trade_detail_collapse : R.string.IDS_trade_detail_expand);
                if (mExpandingListener != null) {
                    if (expand) {
                        mExpandingListener.onExpandingEnd();
                    } else {
                        mExpandingListener.onCollapseEnd();
                    }
                }
            }
        });
        mAnimator.start();
    }

    @Override
    public boolean isContentExpanding() {
        // True from the start of a toggle until its animation ends, the window in which the lists
        // hold back updates.
        return mAnimator != null;
    }

    @Override
    public void setOnExpandingFinishedListener(OnExpandingListener listener) {
        // Only one listener is kept; a new one replaces the last.
        mExpandingListener = listener;
    }

    /**
     * The trade pages' parent: shows one page at a time (the others hidden) and, while shown, is
     * the trade module's push handler, which the futures pages listen to.
     */
    public static class PagesFragment extends PbTradeBaseFragment<FrameLayout> {

        /**
         * The page last passed to showPage, which the refresh control updates.
         */
        private PbTradeBaseFragment mShown;

        @Override
        protected FrameLayout getViewHolder() {
            FrameLayout pages = new FrameLayout(getActivity());
            // The container gets an id so showPage can add the page fragments into it by that id.
            pages.setId(R.id.fl_trade_detail_page);
            return pages;
        }

        @Override
        protected int getPagerId() {
            // All three ids are the activity's page id, read when initView runs. The activity sets
            // mPagerId in onPreCreated before it adds this fragment.
            return ((PbBaseActivity) getActivity()).mPagerId;
        }

        @Override
        protected int getOwner() {
            return getPagerId();
        }

        @Override
        protected int getReceiver() {
            return getPagerId();
        }

        @Override
        public void initData() {
            super.initData();
            showPage(0);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Set again on every resume, so the trade module's pushes come back here after another
            // screen has installed its own handler.
            PbJYDataManager.getInstance().setHandler(mBaseHandler);
        }

        void showPage(int index) {
            FragmentManager manager = getChildFragmentManager();
            // Pages are looked up by the tag "page" plus their index. Each is created once, then
            // only hidden and shown, which keeps its state.
            Fragment page = manager.findFragmentByTag("page" + index);
            FragmentTransaction transaction = manager.beginTransaction();
            if (mShown != null) {
                transaction.hide(mShown);
            }
            if (page == null) {
                // Pages are created by class name from the activity's list. Each must be a
                // PbTradeBaseFragment because of the cast below.
                page = Fragment.instantiate(getActivity(), ((PbTradeDetailActivity) getActivity()).mPageClasses[index].getName());
                transaction.add(R.id.fl_trade_detail_page, page, "page" + index);
            } else {
                transaction.show(page);
            }
            // commit runs the transaction later, but mShown is updated right away.
            transaction.commit();
            mShown = (PbTradeBaseFragment) page;
        }
    }
}
