/*
 * Reads the offered type codes and turns each into a display name through TYPE_NAMES. It hands the
 * names to showChoices, which fills the shared pb_trade_choose_activity layout. One name is added
 * per code in order, so a returned index is also the code's position in LoginTypeList. The back
 * arrow finishes the page without setting any result.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The login type chooser (交易类型), started for a result by the login page: extras LoginTypeList
 * (the type codes offered), CurrentLoginTypeIndex and InputNull (no type chosen yet, so none is
 * marked). A tapped type ends it with result 11 and its index in LoginTypeIndex.
 */
public class PbTradeLeiXingActivity extends PbBaseActivity {

    /**
     * Pairs of type code and display name; a code not listed here is shown as the code itself.
     */
    private static final String[][] TYPE_NAMES = {{"8", "期货交易"}, {"6", "股票期权交易"}, {"0", "普通沪深交易"},
            {"5", "融资融券交易(信用交易)"}, {"7", "黄金交易"}, {"10", "现货交易"}, {"9", "外盘交易"}};

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        Intent intent = getIntent();
        // With no list, names stays empty and the page shows no rows.
        JSONArray types = (JSONArray) intent.getSerializableExtra("LoginTypeList");
        List<String> names = new ArrayList<>();
        if (types != null) {
            for (Object type : types) {
                names.add(nameOf((String) type));
            }
        }
        // A missing InputNull counts as true, so nothing is marked; only an explicit false uses
        // CurrentLoginTypeIndex, e.g. false with index 2 marks the third row.
        int current = intent.getBooleanExtra("InputNull", true) ? -1 : intent.getIntExtra("CurrentLoginTypeIndex", -1);
        showChoices(this, "交易类型", names, current, 11, "LoginTypeIndex");
    }

    private static String nameOf(String type) {
        for (String[] name : TYPE_NAMES) {
            // Codes are matched ignoring case, and the first matching pair wins.
            if (name[0].equalsIgnoreCase(type)) {
                return name[1];
            }
        }
        return type;
    }

    /** Shows the choices, the current one marked; a tap ends the page with resultCode and the index under key. */
    static void showChoices(PbBaseActivity page, String title, List<String> names, int current, int resultCode, String key) {
        // Replaces the page's whole content view, so any PbBaseActivity can use this chooser.
        page.setContentView(R.layout.pb_trade_choose_activity);
        PbThemeManager theme = PbThemeManager.getInstance();
        page.findViewById(R.id.ind_trade_choose_head).setBackgroundColor(theme.getColorById("c_2_1"));
        ((TextView) page.findViewById(R.id.tv_public_head_middle_name)).setText(title);
        page.findViewById(R.id.img_public_head_left_back).setOnClickListener(v -> page.finish());
        ListView list = (ListView) page.findViewById(R.id.lv_trade_choose);
        list.setBackgroundColor(theme.getColorById("c_4_2"));
        list.setAdapter(new ArrayAdapter<String>(page, R.layout.pb_trade_login_popwindow_lv_item, R.id.tv_login_pop_item_name, names) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                // Recycled rows keep their old colors and check, so every styling step below sets
                // both the marked and the unmarked case.
                View row = super.getView(position, convertView, parent);
                row.setBackgroundColor(theme.getColorById("c_4_1"));
                ((TextView) row.findViewById(R.id.tv_login_pop_item_name)).setTextColor(
                        theme.getColorById(position == current ? "c_1_1" : "c_1_7"));
                // With current at -1 no position matches, so no row is highlighted or checked.
                row.findViewById(R.id.iv_login_pop_item_check).setVisibility(position == current ? View.VISIBLE : View.GONE);
                row.findViewById(R.id.line_pop_bottom).setBackgroundColor(theme.getColorById("c_4_12"));
                return row;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The result is set before finish so the caller receives it, with position as the
            // row's index in names.
            page.setResult(resultCode, new Intent().putExtra(key, position));
            page.finish();
        });
    }
}
