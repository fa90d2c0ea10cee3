package com.galrero.pbmobile.settings;

import android.widget.LinearLayout;
import android.widget.Switch;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;

/**
 * 波段高低价设置: a switch showing the band high/low prices or not, and the band rates (1% to 10%),
 * the stored one marked; each change is stored at once.
 */
public class PbBandHighLowPriceSettingActivity extends PbBaseActivity {

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Switch open = new Switch(this);
        open.setText(R.string.IDS_Band_Open);
        open.setChecked(PbContractDetailUtil.isBandHighLowPriceOpen());
        open.setOnCheckedChangeListener((button, checked) -> PbContractDetailUtil.saveBandHighLowPriceOpen(checked));
        layout.addView(open);
        String[] rates = new String[10];
        for (int i = 0; i < rates.length; i++) {
            rates[i] = getString(R.string.IDS_Band_Rate, i + 1);
        }
        layout.addView(PbChoiceSettingActivity.choiceList(this, rates, PbContractDetailUtil.getBandHighLowPriceBandRate() - 1,
                i -> PbContractDetailUtil.saveBandHighLowPriceBandRate(i + 1)));
        setContentView(layout);
    }
}
