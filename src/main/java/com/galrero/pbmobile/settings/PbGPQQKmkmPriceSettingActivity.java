package com.galrero.pbmobile.settings;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.utils.PbSettingDataManager;

/**
 * 快码快平价格设置 of stock options: the price types of PbSettingDataManager, the stored one marked;
 * a tap stores the one tapped.
 */
public class PbGPQQKmkmPriceSettingActivity extends PbBaseActivity {

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(PbChoiceSettingActivity.choiceList(this, PbSettingDataManager.sKmkmPriceTypesGPQQ,
                PbSettingDataManager.getGPQQKmkmPriceIndex(), PbSettingDataManager::setGPQQKmkmPriceIndex));
    }
}
