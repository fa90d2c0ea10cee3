/*
 * Builds the quote-screen drawer menu for the QH record type. It has the common setting rows plus
 * K-line drawing, chart tab, quick-trade style, drawn-line price, alert, condition list and zszy
 * rows. initView inflates pb_detail_drawer_menu_qh and wires each row to a private handler. It
 * then hides groups of rows by three checks: trade support for code "8", and alert and cloud trade
 * support for the record's MarketID and GroupFlag. Handlers close the drawer first, then open a
 * settings screen, delegate to an inherited action, or call into the hosting activity. The
 * chart-tab and quick-trade style handlers cast mContext to PbMarketDetailActivity, so this menu
 * must be hosted there. updateMenuData refreshes the two labels derived from stored settings.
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
import com.galrero.pbmobile.settings.PbChoiceSettingActivity;
import com.galrero.pbmobile.settings.PbIndicatorSettingActivity;
import com.galrero.pbmobile.settings.PbQhCycleSettingActivity;
import com.galrero.pbmobile.settings.PbQhKmkmPriceSettingActivity;
import com.galrero.pbmobile.settings.PbZhangdieChangeSettingActivity;
import com.galrero.pbmobile.stockdetail.PbDetailDrawLineSettingActivity;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.pbmobile.utils.PbSettingDataManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * View fields are null until initView runs. mStockRecord must be non-null by then, because the
 * alert and cloud-trade checks read its MarketID and GroupFlag.
 */
public class PbMenuViewHolderQH extends PbBaseMenuViewHolder {
    /**
     * 技术指标设置  PbHqDrawerMenuItemText
     */
    private PbHqDrawerMenuItemText indicatorSettingItem;
    /**
     * 十字光标跟随K线移动  PbHqDrawerMenuItemToggle
     */
    private PbHqDrawerMenuItemToggle crosslineAttachKlineToggle;
    /**
     * K线画线设置文字  PbHqDrawerMenuItemText
     */
    private PbHqDrawerMenuItemText figureDrawLineSettingItem;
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
     * K线图TAB设置  PbHqDrawerMenuItemText
     */
    protected PbHqDrawerMenuItemText menu_figure_tab_setting;
    /**
     * 快码快平界面样式设置  PbHqDrawerMenuItemSwitch
     */
    private PbHqDrawerMenuItemSwitch kmkmUiStyleSwitch;
    /**
     * 快码快平价格设置  PbHqDrawerMenuItemText
     */
    private PbHqDrawerMenuItemText kmkmPriceItem;
    /**
     * 可视化画线设置价格槽文字  PbHqDrawerMenuItemText
     */
    private PbHqDrawerMenuItemText drawLinePriceSettingItem;
    /**
     * 预警
     */
    private PbHqDrawerMenuItemText alertItem;
    /**
     * 条件交易
     */
    private PbHqDrawerMenuItemText conditionTradeListItem;
    /**
     * 止损止赢
     */
    private PbHqDrawerMenuItemText zszyItem;
    /**
     * 主题切换  PbHqDrawerMenuItemSwitch
     */
    private PbHqDrawerMenuItemSwitch uiThemeSwitch;

    /**
     * Opens the notice type settings screen and is never hidden by the support checks.
     */
    private PbHqDrawerMenuItemText noticeTypeSettingItem;

    /**
     * Only forwards to the base holder; the menu views are built later in initView.
     */
    public PbMenuViewHolderQH(Context context, PbStockRecord record) {
        super(context, record);
    }

    @Override
    protected void initView() {
        // Inflated with a null parent, so the root layout params are not resolved against a
        // container; the view is stored in the inherited mRootView.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.pb_detail_drawer_menu_qh, null);
        indicatorSettingItem = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_indicator_setting);
        indicatorSettingItem.setOnClickListener(this::onIndicatorSettingClick);

        crosslineAttachKlineToggle = (PbHqDrawerMenuItemToggle) mRootView.findViewById(R.id.menu_crossline_attach_kline);
        // Bound to the cross-line key in MySettingConfig, starting unchecked when nothing is
        // stored.
        crosslineAttachKlineToggle.setPrefAttrs("MySettingConfig", "PREF_KEY_IS_CROSSLINE_FOLLOW_KLINE", false);
        crosslineAttachKlineToggle.setOnCheckedListener(this::onCrosslineAttachKlineChanged);

        figureDrawLineSettingItem = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_figure_draw_line_setting);
        figureDrawLineSettingItem.setOnClickListener(this::onFigureDrawLineSettingClick);

        zdCalcSettingItem = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_zd_calc_setting);
        zdCalcSettingItem.setOnClickListener(this::onZdCalcSettingClick);

        bandPriceItem = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_band_price);
        bandPriceItem.setOnClickListener(this::onBandPriceClick);

        singleTapSwitchIndicatorToggle = (PbHqDrawerMenuItemToggle) mRootView.findViewById(R.id.menu_singletap_switch_indicator);
        // Same MySettingConfig store, but this key starts checked when nothing is stored.
        singleTapSwitchIndicatorToggle.setPrefAttrs("MySettingConfig", "PREF_KEY_IS_SINGLETAP_CHANGE_INDICATOR", true);
        singleTapSwitchIndicatorToggle.setOnCheckedListener(this::onSingleTapSwitchIndicatorChanged);

        menu_figure_tab_setting = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_figure_tab_setting);
        menu_figure_tab_setting.setOnClickListener(this::onFigureTabSettingClick);

        kmkmUiStyleSwitch = (PbHqDrawerMenuItemSwitch) mRootView.findViewById(R.id.menu_kmkm_ui_style);
        kmkmUiStyleSwitch.setButtonText(mContext.getString(R.string.IDS_ChuanTong), mContext.getString(R.string.IDS_SanJian));
        // The switch's selection is tied to the ISQHQuickTradeStyle key in MySettingConfig; the
        // three trailing integers are passed through as given.
        kmkmUiStyleSwitch.setPrefAttrs("MySettingConfig", "ISQHQuickTradeStyle", 0, 1, 0);
        kmkmUiStyleSwitch.setOnRadioButtonCheckedListener(this::onKmkmUiStyleChanged);

        kmkmPriceItem = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_kmkm_price);
        kmkmPriceItem.setOnClickListener(this::onKmkmPriceClick);
        // The stored index picks the label from sKmkmPriceTypesQH and must stay within that
        // array's bounds; index 0 shows the first entry.
        kmkmPriceItem.setOptionText(PbSettingDataManager.sKmkmPriceTypesQH[PbSettingDataManager.getQhKmkmPriceIndex()]);
        PbThemeView mSeparator = (PbThemeView) mRootView.findViewById(R.id.sep_line);
        // Style switch, quick-price row and separator form one group: all VISIBLE when code "8"
        // trade support is reported, all GONE otherwise.
        if (PbGlobalData.getInstance().isTradeSupport("8")) {
            kmkmUiStyleSwitch.setVisibility(View.VISIBLE);
            kmkmPriceItem.setVisibility(View.VISIBLE);
            mSeparator.setVisibility(View.VISIBLE);
        } else {
            kmkmUiStyleSwitch.setVisibility(View.GONE);
            kmkmPriceItem.setVisibility(View.GONE);
            mSeparator.setVisibility(View.GONE);
        }

        drawLinePriceSettingItem = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_drawline_price_setting);
        // The label comes from PbContractDetailUtil.getLineTradePrice. The row opens
        // PbChoiceSettingActivity, and updateMenuData re-reads the label.
        drawLinePriceSettingItem.setOptionText(PbContractDetailUtil.getLineTradePrice());
        drawLinePriceSettingItem.setOnClickListener(this::onDrawLinePriceSettingClick);

        alertItem = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_alert);
        alertItem.setOnClickListener(this::onAlertItemClick);
        // The alert row depends only on alert support for this record's market and group flag.
        if (!PbGlobalData.getInstance().checkAlertTradeSupport(mStockRecord.MarketID, mStockRecord.GroupFlag)) {
            alertItem.setVisibility(View.GONE);
        } else {
            alertItem.setVisibility(View.VISIBLE);
        }

        conditionTradeListItem = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_condition_trade_list);
        conditionTradeListItem.setOnClickListener(this::onConditionTradeListClick);

        zszyItem = (PbHqDrawerMenuItemText) mRootView.findViewById(R.id.menu_zszy);
        zszyItem.setOnClickListener(this::onZszyListClick);

        // One cloud-trade check gates three rows, including the drawn-line price row set up
        // earlier in this method.
        if (!PbGlobalData.getInstance().checkCloudTradeSupport(mStockRecord.MarketID, mStockRecord.GroupFlag)) {
            //不支持云条件单 止盈止损 云视化画线
            conditionTradeListItem.setVisibility(View.GONE);
            zszyItem.setVisibility(View.GONE);
            drawLinePriceSettingItem.setVisibility(View.GONE);
        } else {
            conditionTradeListItem.setVisibility(View.VISIBLE);
            zszyItem.setVisibility(View.VISIBLE);
            drawLinePriceSettingItem.setVisibility(View.VISIBLE);
        }

        uiThemeSwitch = (PbHqDrawerMenuItemSwitch) mRootView.findViewById(R.id.menu_ui_theme);
        uiThemeSwitch.setButtonText(mContext.getString(R.string.IDS_Theme_White), mContext.getString(R.string.IDS_Theme_Black));
        uiThemeSwitch.setOnRadioButtonCheckedListener(this::onUiThemeChanged);
        // Preselects segment 0 only for the exact id "Theme_White"; any other id, including null,
        // selects segment 1.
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

        // Result arrives in the host's onActivityResult under request code 100; mContext must be
        // an Activity for the cast to succeed.
        Intent intent = new Intent(mContext, PbIndicatorSettingActivity.class);
        ((Activity) mContext).startActivityForResult(intent, 100);
    }

    /**
     * The checked value is unused; only the drawer closes.
     */
    private void onCrosslineAttachKlineChanged(boolean checked) {
        closeDrawer();
    }

    private void onFigureDrawLineSettingClick(View v) {
        closeDrawer();

        Intent addIntent = new Intent(mContext, PbDetailDrawLineSettingActivity.class);
        // The cloud-trade flag is recomputed on each click rather than reused from initView, so
        // the drawing screen receives the current answer.
        addIntent.putExtra("cloud_trade_support", PbGlobalData.getInstance().checkCloudTradeSupport(mStockRecord.MarketID, mStockRecord.GroupFlag));
        mContext.startActivity(addIntent);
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

    private void onFigureTabSettingClick(View v) {
        closeDrawer();

        // Request code 1221 identifies this result to the host; the cast requires mContext to be a
        // PbMarketDetailActivity.
        Intent intent = new Intent(mContext, PbQhCycleSettingActivity.class);
        ((PbMarketDetailActivity) mContext).startActivityForResult(intent, 1221);
    }

    /**
     * The selected index is not read here. After the drawer closes, the host activity's
     * updateQuickTradeUiStyle is called, with the same cast requirement as the chart-tab handler.
     */
    private void onKmkmUiStyleChanged(int index) {
        closeDrawer();
        ((PbMarketDetailActivity) mContext).updateQuickTradeUiStyle();
    }

    private void onKmkmPriceClick(View v) {
        closeDrawer();

        Intent intent = new Intent(mContext, PbQhKmkmPriceSettingActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Opens PbChoiceSettingActivity; the label shown on this row is refreshed through
     * updateMenuData.
     */
    private void onDrawLinePriceSettingClick(View v) {
        closeDrawer();

        Intent intent = new Intent(mContext, PbChoiceSettingActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * onAlertClick, onConditionListClick and onZSZYListClick are inherited actions. Each wrapper
     * here closes the drawer before delegating.
     */
    private void onAlertItemClick(View v) {
        closeDrawer();

        onAlertClick();
    }

    private void onConditionTradeListClick(View v) {
        closeDrawer();

        onConditionListClick();
    }

    private void onZszyListClick(View v) {
        closeDrawer();

        onZSZYListClick();
    }

    /**
     * Index 0 applies Theme_White and any other index Theme_Black. The theme changes only when the
     * current id differs ignoring case; otherwise the drawer just closes.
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
     * Refreshes both setting-derived labels. Each null check guards a call made before initView
     * has created that row.
     */
    @Override
    public void updateMenuData() {
        if (kmkmPriceItem != null) {
            kmkmPriceItem.setOptionText(PbSettingDataManager.sKmkmPriceTypesQH[PbSettingDataManager.getQhKmkmPriceIndex()]);
        }
        if (drawLinePriceSettingItem != null) {
            drawLinePriceSettingItem.setOptionText(PbContractDetailUtil.getLineTradePrice());
        }
    }
}
