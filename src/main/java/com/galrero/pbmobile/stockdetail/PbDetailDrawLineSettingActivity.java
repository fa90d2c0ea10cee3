package com.galrero.pbmobile.stockdetail;

import com.galrero.pbmobile.PbBaseActivity;

/**
 * K线画线设置: opened from the market detail drawer menu; its screen is not part of this program
 * yet (only its title, in the manifest).
 */
public class PbDetailDrawLineSettingActivity extends PbBaseActivity {
}
