/*
 * Binds a list of PbUser accounts to rows, one per account, and colours the row at the selected
 * position differently. Each row has a logout button that reports its position to the owning
 * handler. The list and the handler are held, not copied. The owner changes the list and redraws
 * it; setSelection only stores the position and redraws nothing.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.List;

/**
 * The rows of the logged-in accounts list: each account with a logout button, the selected one
 * (the current account) marked. A logout button sends the handler message 6668 with the row's
 * position in arg1.
 */
public class PbAlreadyLoginAccountAdapter extends BaseAdapter {

    private final List<PbUser> mUsers;
    private final Context mContext;
    private final Handler mHandler;
    /**
     * -1 matches no position, so no row is highlighted until setSelection is called.
     */
    private int mSelection = -1;

    public PbAlreadyLoginAccountAdapter(List<PbUser> users, Context context, Handler handler) {
        mUsers = users;
        mContext = context;
        mHandler = handler;
    }

    public void setSelection(int position) {
        mSelection = position;
    }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public PbUser getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, so every call resets the colour, the text and the listener;
        // otherwise values from the row's earlier position would stay.
        View view = convertView != null ? convertView
                : View.inflate(mContext, R.layout.pb_trade_already_login_item, null);
        PbThemeManager theme = PbThemeManager.getInstance();
        view.setBackgroundColor(theme.getColorById("c_4_1"));
        TextView account = (TextView) view.findViewById(R.id.tv_already_login_account);
        account.setText(getItem(position).getAccount());
        account.setTextColor(theme.getColorById(position == mSelection ? "c_1_1" : "c_1_7"));
        // The listener captures this call's position, and each getView replaces it, so a recycled
        // row's button always reports the row it now shows.
        view.findViewById(R.id.btn_already_login_logout).setOnClickListener(
                v -> mHandler.obtainMessage(6668, position, 0).sendToTarget());
        return view;
    }
}
