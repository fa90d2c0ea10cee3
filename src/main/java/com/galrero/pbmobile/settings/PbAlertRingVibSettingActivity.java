/*
 * Shows the vibration toggle and the current ring name for one alert type, identified by the
 * intent's keys and setting type. A toggle change is written straight to the "MySettingConfig"
 * preferences under `vibFromKey`. Tapping the ring row opens `PbAlertRingSelectionActivity` with
 * the same ring key and setting type. On return, the toggle and the ring label are read back from
 * preferences.
 */
package com.galrero.pbmobile.settings;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.OneTimeClickListener;
import com.galrero.pbmobile.customui.Pb_alert_mode_layout;
import com.galrero.pbmobile.utils.PbRingUtils;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbAlertRingVibSettingActivity extends PbBaseActivity {

    private ImageView backButton;

    //页面title
    private TextView titleView;

    Pb_alert_mode_layout vibToggleLayout;

    RelativeLayout ringRow;
    TextView ringTypeName;
    TextView ringTypeField;
    /**
     * Request code for the ring page; its result is never checked.
     */
    public static int RING_SELECTION = 1526;
    private String ringFromKey;
    private String vibFromKey;
    private int settingType;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_alert_ring_vib_activity);
        initViews();
        applyThemeColors();
        refreshRingName();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setImageResource(R.drawable.pb_my_setting_back_selector);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener((v) -> onBackClicked(v));
        //title
        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_Alert_setting_detail);
        titleView.setVisibility(View.VISIBLE);
        //获取配置toggle数据
        vibToggleLayout = findViewByIdAutoCast(R.id.pb_alert_vib_setting);
        ringTypeField = findViewByIdAutoCast(R.id.alert_ring_type_field);
        ringTypeName = findViewByIdAutoCast(R.id.alert_ring_type_name);
        Intent intent = getIntent();
        String title = intent.getStringExtra(PbAlertSettingActivity.PB_ALERT_VIB_TITLE);
        // A title from the caller replaces the default title.
        if(title != null) {
            titleView.setText(title);
        }
        ringFromKey = intent.getStringExtra(PbAlertSettingActivity.PB_ALERT_RING_FROM);
        vibFromKey = intent.getStringExtra(PbAlertSettingActivity.PB_ALERT_VIB_FROM);
        // Uses the same 1205 default as the selection page, so both derive the same preference key
        // for the ring name.
        settingType = intent.getIntExtra(PbAlertSettingActivity.PB_ALERT_SETTING_TYPE,
                1205);
        // The listener is attached only when a vibration key was passed in. Without one, toggling
        // is not saved.
        if (vibFromKey!=null) {
            vibToggleLayout.setTb2CheckListener((vibToggle, isChecked) -> onVibToggleChanged(vibToggle,isChecked));
        }
        ringRow = findViewByIdAutoCast(R.id.alert_ring_vib_rl);
        //点击到铃声选择页面
        ringRow.setOnClickListener(new OneTimeClickListener(v -> openRingSelection(v)));
    }

    private void onBackClicked(View v) {
        setResult(RESULT_OK);
        finish();
    }

    private void onVibToggleChanged(CompoundButton vibToggle, boolean isChecked) {
        PbPreferenceEngine.getInstance().saveBoolean(
                "MySettingConfig", vibFromKey, isChecked);
    }

    private void openRingSelection(View v){
        Intent intent = new Intent(this, PbAlertRingSelectionActivity.class);
        intent.putExtra(PbAlertSettingActivity.PB_ALERT_RING_FROM,ringFromKey);
        intent.putExtra(PbAlertSettingActivity.PB_ALERT_SETTING_TYPE,settingType);
        // The ring page gets the same two values, so it reads and writes the same preferences
        // shown here.
        startActivityForResult(intent, RING_SELECTION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refreshRingName();
    }

    private void applyThemeColors(){
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbAlertRingVibSettingActivity.this, R.id.ind_alert_ring_vib_ll, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbAlertRingVibSettingActivity.this, R.id.ind_alert_ring_vib_head, "c_2_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbAlertRingVibSettingActivity.this, R.id.alert_ring_vib_rl, "c_4_15");
        PbThemeManager.getInstance().setTextColor(ringTypeField, "c_1_6");
        PbThemeManager.getInstance().setTextColor(ringTypeName, "c_1_7");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(PbAlertRingVibSettingActivity.this, R.id.alert_ring_item_line, "c_4_14");
    }




    private void refreshRingName() {
        // Vibration defaults to on and the ring to off, so an alert with no saved values shows
        // vibration enabled and the "ring off" label.
        boolean isVibEnabled = PbPreferenceEngine.getInstance().getBoolean(
                "MySettingConfig", vibFromKey, true);
        vibToggleLayout.setTB2Checked(isVibEnabled);
        boolean isRingEnabled = PbPreferenceEngine.getInstance().getBoolean(
                "MySettingConfig",ringFromKey, false);

        if (isRingEnabled) {
            String ringSettingType = PbRingUtils.getPrefRingSettingType(settingType);
            String ringName = PbPreferenceEngine.getInstance().getString("MySettingConfig", ringSettingType, "");
            // Shows the display form of the stored name, found under the key derived from
            // `settingType`. The label goes blank if nothing is stored yet.
            ringTypeName.setText(PbRingUtils.getInstance().getShowName(ringName));
        }else{
            ringTypeName.setText(getText(R.string.IDS_Alert_ring_off));
        }
    }
}
