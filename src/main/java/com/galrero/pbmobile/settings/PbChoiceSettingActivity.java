package com.galrero.pbmobile.settings;

import com.galrero.pbmobile.PbBaseActivity;

/**
 * 画线下单价格设置: opened from the market detail drawer menu; its screen is not part of this program
 * yet (only its title, in the manifest).
 */
public class PbChoiceSettingActivity extends PbBaseActivity {
}
