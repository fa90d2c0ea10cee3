/*
 * Builds the alert notice settings list from two parallel arrays, with one inflated, themed row
 * per setting type. A tapped row opens PbAlertRingVibSettingActivity with its title, its ring and
 * vibration preference key names, and its type. The key names come from the type number, so each
 * alert kind keeps its own ring and vibration settings.
 */
package com.galrero.pbmobile.settings;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * The notice-type setting: one row per alert kind (setting types 1205, 1208, 1210), each opening
 * that kind's ring and vibration page with its title, its ring and vibration switch keys and its
 * setting type.
 */
public class PbAlertSettingActivity extends PbBaseActivity {

    /**
     * Intent extra names read by the ring and vibration page; the RING and VIB extras carry
     * preference key names, not values.
     */
    public static final String PB_ALERT_VIB_TITLE = "PB_ALERT_VIB_TITLE";
    public static final String PB_ALERT_RING_FROM = "PB_ALERT_RING_FROM";
    public static final String PB_ALERT_VIB_FROM = "PB_ALERT_VIB_FROM";
    public static final String PB_ALERT_SETTING_TYPE = "PB_ALERT_SETTING_TYPE";

    /**
     * SETTING_TYPES and TITLES are parallel: index i of each describes the same row, so both must
     * keep the same length and order.
     */
    private static final int[] SETTING_TYPES = {1205, 1208, 1210};
    private static final int[] TITLES = {R.string.IDS_Alert_type_1205, R.string.IDS_Alert_type_1208, R.string.IDS_Alert_type_1210};

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_alert_setting_activity);
        View backButton = findViewById(R.id.img_public_head_left_back);
        backButton.setOnClickListener(v -> finish());
        TextView titleView = findViewByIdAutoCast(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_Alert_notice_setting);
        LinearLayout list = findViewByIdAutoCast(R.id.alert_setting_list);
        for (int i = 0; i < SETTING_TYPES.length; i++) {
            // Inflated with attachToRoot false so the row can be set up before addView adds it;
            // the item layout's root must be a TextView.
            TextView row = (TextView) LayoutInflater.from(this).inflate(R.layout.pb_alert_setting_item, list, false);
            // Copied into locals so each row's click lambda keeps its own type and title instead
            // of reading the loop index later.
            int settingType = SETTING_TYPES[i];
            String title = getString(TITLES[i]);
            row.setText(title);
            PbThemeManager.getInstance().setTextColor(row, "c_1_7");
            row.setOnClickListener(v -> openRingVibSetting(settingType, title));
            list.addView(row);
        }
        // Theme colours for the page background, the header and the list.
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.alert_setting_ll, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.alert_setting_head, "c_2_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.alert_setting_list, "c_4_15");
    }

    private void openRingVibSetting(int settingType, String title) {
        Intent intent = new Intent(this, PbAlertRingVibSettingActivity.class);
        intent.putExtra(PB_ALERT_VIB_TITLE, title);
        // Keys are built from the type, e.g. type 1208 gives "PREF_KEY_ALERT_RING_1208" and
        // "PREF_KEY_ALERT_VIB_1208".
        intent.putExtra(PB_ALERT_RING_FROM, "PREF_KEY_ALERT_RING_" + settingType);
        intent.putExtra(PB_ALERT_VIB_FROM, "PREF_KEY_ALERT_VIB_" + settingType);
        intent.putExtra(PB_ALERT_SETTING_TYPE, settingType);
        startActivity(intent);
    }
}
