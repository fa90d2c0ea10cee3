/*
 * Builds the quote-screen drawer menu for the WP record type: the common setting, theme and notice
 * rows plus a time-zone toggle and an alert row. initView inflates pb_detail_drawer_menu_wp, binds
 * the toggles to stored preferences, and wires each row to a handler that closes the drawer first.
 * The time-zone toggle's handler does more than close the drawer. It forwards the new checked
 * state to an optional OnWPZoneTimeToggleChangedListener supplied through
 * setZoneTimeToggleChangedListener. The alert row is shown or hidden by the record's MarketID and
 * GroupFlag, and the theme switch follows PbThemeManager.
 */
package com.galrero.pbmobile.customui.hqmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.settings.PbAlertSettingActivity;
import com.galrero.pbmobile.settings.PbBandHighLowPriceSettingActivity;
import com.galrero.pbmobile.settings.PbIndicatorSettingActivity;
import com.galrero.pbmobile.settings.PbZhangdieChangeSettingActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * All view fields are null until initView assigns them. mStockRecord must be non-null then,
 * because the alert check reads it.
 */
public class PbMenuViewHolderWP extends PbBaseMenuViewHolder {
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
     * 外盘K线图(时间轴)是否按时区显示 PbHqDrawerMenuItemToggle
     */
    private PbHqDrawerMenuItemToggle wpZoneTimeToggle;
    /**
     * 预警
     */
    private PbHqDrawerMenuItemText alertItem;
    /**
     * 主题切换  PbHqDrawerMenuItemSwitch
     */
    private PbHqDrawerMenuItemSwitch uiThemeSwitch;

    /**
     * Opens the notice type settings screen; no support check hides it.
     */
    private PbHqDrawerMenuItemText noticeTypeSettingItem;

    /**
     * Optional receiver for time-zone changes; while null, toggling only closes the drawer.
     */
    private OnWPZoneTimeToggleChangedListener zoneTimeToggleListener;

    public PbMenuViewHolderWP(Context context, PbStockRecord record) {
        super(context, record);
    }

    /**
     * May be called before or after initView, because the field is read at toggle time; passing
     * null stops forwarding.
     */
    public void setZoneTimeToggleChangedListener(OnWPZoneTimeToggleChangedListener zoneTimeToggleListener) {
        this.zoneTimeToggleListener = zoneTimeToggleListener;
    }

    @Override
    protected void initView() {
        // Inflated without a parent and kept in the inherited mRootView.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.pb_detail_drawer_menu_wp, null);

        indicatorSettingItem = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_indicator_setting);
        indicatorSettingItem.setOnClickListener(this::onIndicatorSettingClick);

        crosslineAttachKlineToggle = (PbHqDrawerMenuItemToggle) mRootView.findViewById(R.id.menu_crossline_attach_kline);
        // Bound to the cross-line key in MySettingConfig, starting unchecked when nothing is
        // stored.
        crosslineAttachKlineToggle.setPrefAttrs("MySettingConfig", "PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE", false);
        crosslineAttachKlineToggle.setOnCheckedListener(this::onCrosslineAttachKlineChanged);

        zdCalcSettingItem = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_zd_calc_setting);
        zdCalcSettingItem.setOnClickListener(this::onZdCalcSettingClick);

        bandPriceItem = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_band_price);
        bandPriceItem.setOnClickListener(this::onBandPriceClick);

        singleTapSwitchIndicatorToggle = (PbHqDrawerMenuItemToggle) mRootView.findViewById(R.id.menu_singletap_switch_indicator);
        // Uses the same store; this key starts checked when nothing is stored.
        singleTapSwitchIndicatorToggle.setPrefAttrs("MySettingConfig", "PREF_KEY_IS_SINGLETAP_CHANGE_INDICATOR", true);
        singleTapSwitchIndicatorToggle.setOnCheckedListener(this::onSingleTapSwitchIndicatorChanged);

        wpZoneTimeToggle = (PbHqDrawerMenuItemToggle) mRootView.findViewById(R.id.menu_wp_time_zone);
        // Unlike the other toggles, this one uses "com.galrero.preference.uimanager" with default
        // true, not MySettingConfig.
        wpZoneTimeToggle.setPrefAttrs("com.galrero.preference.uimanager", "PbKey_WaiPan_Time_Zone", true);
        wpZoneTimeToggle.setOnCheckedListener(this::onWpZoneTimeChanged);

        alertItem = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_alert);
        alertItem.setOnClickListener(this::onAlertItemClick);
        // The alert row is GONE unless alert support is reported for this record's market and
        // group flag.
        if (!PbGlobalData.getInstance().checkAlertTradeSupport(mStockRecord.MarketID, mStockRecord.GroupFlag)) {
            alertItem.setVisibility(View.GONE);
        } else {
            alertItem.setVisibility(View.VISIBLE);
        }

        uiThemeSwitch = (PbHqDrawerMenuItemSwitch) mRootView.findViewById(R.id.menu_ui_theme);
        uiThemeSwitch.setButtonText(mContext.getString(R.string.IDS_Theme_White), mContext.getString(R.string.IDS_Theme_Black));
        uiThemeSwitch.setOnRadioButtonCheckedListener(this::onUiThemeChanged);
        // Segment 0 only for the exact id "Theme_White"; every other id, null included, preselects
        // segment 1.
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

        // Request code 100 routes the result to the host's onActivityResult; mContext must be an
        // Activity or the cast throws.
        Intent intent = new Intent(mContext, PbIndicatorSettingActivity.class);
        ((Activity) mContext).startActivityForResult(intent, 100);
    }

    /**
     * The checked value is ignored; only the drawer closes.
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

    /**
     * The drawer closes before the listener is told, and the checked value is passed on unchanged;
     * with no listener set, the change stops here.
     */
    private void onWpZoneTimeChanged(boolean checked) {
        closeDrawer();

        if (zoneTimeToggleListener != null) {
            zoneTimeToggleListener.isChecked(checked);
        }
    }

    private void onAlertItemClick(View v) {
        closeDrawer();

        onAlertClick();
    }

    /**
     * Index 0 applies Theme_White and any other index Theme_Black. changeTheme is skipped when the
     * current id already matches ignoring case, for example index 0 with "theme_white".
     */
    private void onUiThemeChanged(int index) {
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
     * Callback for the time-zone toggle. isChecked receives the toggle's new checked state as a
     * notification; it is not a query.
     */
    public interface OnWPZoneTimeToggleChangedListener {
        void isChecked(boolean isZone);
    }
}
