package com.galrero.pbmobile.trade;

import android.content.Intent;

import com.galrero.pbmobile.PbBaseActivity;

import net.minidev.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The trade server (node) chooser, started for a result by the login page: extras NodeList (the
 * login type's block of the server configuration: NodeCount, Node1..NodeN with their NodeName),
 * CurrentLoginServerIndex and InputNull (no node chosen yet). A tapped node ends it with result 21
 * and its index (0 for Node1) in LoginServerIndex.
 */
public class PbTradeServerChooseActivity extends PbBaseActivity {

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        Intent intent = getIntent();
        JSONObject nodes = (JSONObject) intent.getSerializableExtra("NodeList");
        List<String> names = new ArrayList<>();
        if (nodes != null) {
            int count = nodes.getAsNumber("NodeCount").intValue();
            for (int i = 1; i <= count; i++) {
                names.add(((JSONObject) nodes.get("Node" + i)).getAsString("NodeName"));
            }
        }
        int current = intent.getBooleanExtra("InputNull", true) ? -1 : intent.getIntExtra("CurrentLoginServerIndex", -1);
        PbTradeLeiXingActivity.showChoices(this, "交易服务器", names, current, 21, "LoginServerIndex");
    }
}
