package com.galrero.pbmobile.trade;

import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;

/**
 * The trade password change page, opened from the login page's account notices (extra
 * com.boyitest.pbmobile.TRADE_LOGIN_CID: the connection whose password is to change). No code of
 * the first commit says how the change is made, so the page shows only its title.
 */
public class PbTradePwdChangeActivity extends PbBaseActivity {

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_public_head);
        ((TextView) findViewById(R.id.tv_public_head_middle_name)).setText("修改交易密码");
        findViewById(R.id.img_public_head_left_back).setOnClickListener(v -> finish());
    }
}
