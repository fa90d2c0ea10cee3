/*
 * Holds five label/value cells for a three-column grid. setMoneyInfo fills the three money slots
 * and setFloatingGainAndTotalMoney fills the two computed ones; each setter updates only its own
 * slots, then redraws. A cell shows "--" until its setter has run.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.adapters;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import net.minidev.json.JSONObject;

/**
 * The positions page's money header, one cell each: total money and floating gain (worked out
 * from the positions), balance (93), available (95) and frozen (98) money.
 */
public class OptionPostionHeaderAdapter extends BaseAdapter {

    private static final String[] LABELS = {"总资产", "浮动盈亏", "资金余额", "可用资金", "冻结资金"};

    private final Activity mActivity;
    /**
     * Indexes line up with LABELS: 0 total, 1 gain, 2 to 4 the money fields.
     */
    private final String[] mValues = {"--", "--", "--", "--", "--"};

    public OptionPostionHeaderAdapter(Activity activity, GridView gridView) {
        mActivity = activity;
        // Three columns for five cells gives two rows, the second holding two cells.
        gridView.setNumColumns(3);
    }

    public void setMoneyInfo(JSONObject money) {
        mValues[2] = money.getAsString("93");
        mValues[3] = money.getAsString("95");
        mValues[4] = money.getAsString("98");
        notifyDataSetChanged();
    }

    public void setFloatingGainAndTotalMoney(String floatingGain, String totalMoney) {
        // The arguments come gain first, but total goes into slot 0 and gain into slot 1 to match
        // LABELS.
        mValues[0] = totalMoney;
        mValues[1] = floatingGain;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return LABELS.length;
    }

    @Override
    public String getItem(int position) {
        return mValues[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Cells are plain TextViews built in code, so a recycled view is cast back, and its
        // gravity and padding are reapplied each time.
        TextView cell = view == null ? new TextView(mActivity) : (TextView) view;
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 12, 0, 12);
        cell.setText(LABELS[position] + "\n" + mValues[position]);
        return cell;
    }
}
