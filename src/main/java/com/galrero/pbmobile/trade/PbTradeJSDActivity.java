package com.galrero.pbmobile.trade;

import android.os.Message;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbJYDefine;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * The settlement statement (结算单) page (PbUIPageDef.SEPERATE_JSD_PAGEID), opened by
 * PbTradeJSDManager after a login while a statement waits to be confirmed: it shows the statement
 * the trade server writes for the current account (its money, positions and today's deals), and
 * 确认 confirms it to the server and closes the page.
 */
public class PbTradeJSDActivity extends PbBaseActivity {

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_trade_jsd_activity);
        mPagerId = PbUIPageDef.SEPERATE_JSD_PAGEID;
        TextView statement = (TextView) findViewById(R.id.tv_trade_jsd);
        mBaseHandler = new PbHandler() {
            @Override
            public void handleMessage(Message msg) {
                JSONObject jData = (JSONObject) msg.getData().getSerializable("jData");
                if (msg.what == 1000 && msg.getData().getInt("functionNO") == PbJYDefine.FUNC_JSD && jData != null) {
                    JSONArray data = (JSONArray) jData.get("data");
                    statement.setText(data == null || data.isEmpty() ? jData.getAsString("2") : ((JSONObject) data.get(0)).getAsString("jsd"));
                }
            }
        };
        findViewById(R.id.ind_trade_jsd_head).setBackgroundColor(PbThemeManager.getInstance().getColorById("c_2_1"));
        ((TextView) findViewById(R.id.tv_public_head_middle_name)).setText("结算单确认");
        findViewById(R.id.img_public_head_left_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_trade_jsd_confirm).setOnClickListener(v -> {
            PbJYDataManager.getInstance().Request_Confirm_JSD(mPagerId, mPagerId, -1);
            finish();
        });
        PbJYDataManager.getInstance().Request_JSD(-1, mPagerId, mPagerId);
    }
}
