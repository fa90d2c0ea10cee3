/*
 * Builds the quote-screen drawer menu for the GPQQ record type. initView inflates
 * pb_detail_drawer_menu_gpqq, looks up each row by id, and wires it to a private handler. It also
 * sets each row's starting state from stored settings, global trade support and the current theme.
 * Every handler calls the inherited closeDrawer, then either opens a settings activity or applies
 * a change in place, such as switching the theme. The indicator handler casts mContext to Activity
 * to start a screen for a result, so the holder needs an Activity context. updateMenuData re-reads
 * the quick-price label once initView has built the views.
 */
package com.galrero.pbmobile.customui.hqmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbThemeView;
import com.galrero.pbmobile.settings.PbAlertSettingActivity;
import com.galrero.pbmobile.settings.PbBandHighLowPriceSettingActivity;
import com.galrero.pbmobile.settings.PbGPQQKmkmPriceSettingActivity;
import com.galrero.pbmobile.settings.PbIndicatorSettingActivity;
import com.galrero.pbmobile.settings.PbZhangdieChangeSettingActivity;
import com.galrero.pbmobile.utils.PbSettingDataManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * All view fields stay null until initView assigns them, which is why updateMenuData null-checks
 * the one it touches.
 */
public class PbMenuViewHolderGPQQ extends PbBaseMenuViewHolder {
    /**
     * 技术指标设置  PbHqDrawerMenuItemText
     */
    private PbHqDrawerMenuItemText indicatorSettingItem;
    /**
     * 十字光标跟随K线移动  PbHqDrawerMenuItemToggle
     */
    private PbHqDrawerMenuItemToggle crosslineAttachKlineToggle;
    /**
     * 涨跌幅计算设置  PbHqDrawerMenuItemText
     */
    private PbHqDrawerMenuItemText zdCalcSettingItem;
    /**
     * 波段高低价设置  PbHqDrawerMenuItemText
     */
    private PbHqDrawerMenuItemText bandPriceItem;
    /**
     * 单击指标切换技术指标  PbHqDrawerMenuItemToggle
     */
    private PbHqDrawerMenuItemToggle singleTapSwitchIndicatorToggle;
    /**
     * 快码快平价格设置  PbHqDrawerMenuItemText
     */
    private PbHqDrawerMenuItemText kmkmPriceItem;
    /**
     * 主题切换  PbHqDrawerMenuItemSwitch
     */
    private PbHqDrawerMenuItemSwitch uiThemeSwitch;

    /**
     * Opens the notice type settings screen; unlike the quick-price row it is always left visible.
     */
    private PbHqDrawerMenuItemText noticeTypeSettingItem;

    /**
     * No views are created here; they are inflated and wired in initView.
     */
    public PbMenuViewHolderGPQQ(Context context, PbStockRecord record) {
        super(context, record);
    }

    @Override
    protected void initView() {
        // Inflated with a null parent, so the root's layout params are not resolved against any
        // container; the result is kept in the inherited mRootView.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.pb_detail_drawer_menu_gpqq, null);
        indicatorSettingItem = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_indicator_setting);
        indicatorSettingItem.setOnClickListener(this::onIndicatorSettingClick);

        crosslineAttachKlineToggle = (PbHqDrawerMenuItemToggle) mRootView.findViewById(R.id.menu_crossline_attach_kline);
        // Binds the toggle to the cross-line key in MySettingConfig, with false used when nothing
        // is stored yet.
        crosslineAttachKlineToggle.setPrefAttrs("MySettingConfig", "PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE", false);
        crosslineAttachKlineToggle.setOnCheckedListener(this::onCrosslineAttachKlineChanged);

        zdCalcSettingItem = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_zd_calc_setting);
        zdCalcSettingItem.setOnClickListener(this::onZdCalcSettingClick);

        bandPriceItem = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_band_price);
        bandPriceItem.setOnClickListener(this::onBandPriceClick);

        singleTapSwitchIndicatorToggle = (PbHqDrawerMenuItemToggle) mRootView.findViewById(R.id.menu_singletap_switch_indicator);
        // Same store as the cross-line toggle, but this key starts as true when nothing is stored.
        singleTapSwitchIndicatorToggle.setPrefAttrs("MySettingConfig", "PREF_KEY_IS_SINGLETAP_CHANGE_INDICATOR", true);
        singleTapSwitchIndicatorToggle.setOnCheckedListener(this::onSingleTapSwitchIndicatorChanged);

        kmkmPriceItem = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_kmkm_price);
        kmkmPriceItem.setOnClickListener(this::onKmkmPriceClick);
        // The label is chosen by indexing sKmkmPriceTypesGPQQ with the stored index, so that index
        // must lie inside the array; an index of 2, for example, shows the third entry.
        kmkmPriceItem.setOptionText(PbSettingDataManager.sKmkmPriceTypesGPQQ[PbSettingDataManager.getGPQQKmkmPriceIndex()]);
        PbThemeView mSeparator = (PbThemeView) mRootView.findViewById(R.id.sep_line);
        // The quick-price row and its separator share one visibility: both VISIBLE when trade
        // support for code "6" is reported, both GONE otherwise.
        if (PbGlobalData.getInstance().isTradeSupport("6")) {
            kmkmPriceItem.setVisibility(View.VISIBLE);
            mSeparator.setVisibility(View.VISIBLE);
        } else {
            kmkmPriceItem.setVisibility(View.GONE);
            mSeparator.setVisibility(View.GONE);
        }

        uiThemeSwitch = (PbHqDrawerMenuItemSwitch) mRootView.findViewById(R.id.menu_ui_theme);
        uiThemeSwitch.setButtonText(mContext.getString(R.string.IDS_Theme_White), mContext.getString(R.string.IDS_Theme_Black));
        uiThemeSwitch.setOnRadioButtonCheckedListener(this::onThemeChanged);
        // Segment 0 is preselected only when the current theme id is exactly "Theme_White"
        // (case-sensitive). Any other id, including null, selects segment 1.
        if ("Theme_White".equals(PbThemeManager.getInstance().getCurrentThemeId())) {
            uiThemeSwitch.setSelection(0);
        } else {
            uiThemeSwitch.setSelection(1);
        }

        noticeTypeSettingItem = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_notice_type_setting);
        noticeTypeSettingItem.setOnClickListener(this::onNoticeTypeSettingClick);
    }

    private void onIndicatorSettingClick(View v) {
        closeDrawer();

        // Request code 100 lets the hosting activity recognise this result in onActivityResult;
        // the cast throws ClassCastException if mContext is not an Activity.
        Intent intent = new Intent(mContext, PbIndicatorSettingActivity.class);
        ((Activity) mContext).startActivityForResult(intent, 100);
    }

    /**
     * The new checked state is not read here; the handler only closes the drawer.
     */
    private void onCrosslineAttachKlineChanged(boolean checked) {
        closeDrawer();
    }

    private void onZdCalcSettingClick(View v) {
        closeDrawer();

        Intent intent = new Intent(mContext, PbZhangdieChangeSettingActivity.class);
        mContext.startActivity(intent);
    }

    private void onBandPriceClick(View v) {
        closeDrawer();

        Intent intent = new Intent(mContext, PbBandHighLowPriceSettingActivity.class);
        mContext.startActivity(intent);
    }

    private void onSingleTapSwitchIndicatorChanged(boolean checked) {
        closeDrawer();
    }

    private void onKmkmPriceClick(View v) {
        closeDrawer();

        Intent intent = new Intent(mContext, PbGPQQKmkmPriceSettingActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Index 0 means Theme_White and any other index means Theme_Black. changeTheme runs only when
     * the current id differs ignoring case, so picking index 1 while the id is "Theme_Black"
     * changes nothing and just closes the drawer.
     */
    private void onThemeChanged(int index) {
        String themeId = PbThemeManager.getInstance().getCurrentThemeId();
        if (index == 0) {
            if (!"Theme_White".equalsIgnoreCase(themeId)) {
                PbThemeManager.getInstance().changeTheme("Theme_White");
            }
        } else {
            if (!"Theme_Black".equalsIgnoreCase(themeId)) {
                PbThemeManager.getInstance().changeTheme("Theme_Black");
            }
        }

        closeDrawer();
    }

    private void onNoticeTypeSettingClick(View v) {
        closeDrawer();

        Intent intent = new Intent(mContext, PbAlertSettingActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Re-reads the stored quick-price index and refreshes the label; the null check covers a call
     * made before initView has assigned the field.
     */
    @Override
    public void updateMenuData() {
        if (kmkmPriceItem != null) {
            kmkmPriceItem.setOptionText(PbSettingDataManager.sKmkmPriceTypesGPQQ[PbSettingDataManager.getGPQQKmkmPriceIndex()]);
        }
    }
}
