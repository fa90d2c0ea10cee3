package com.galrero.pbmobile.stockdetail;

import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;

import java.util.List;

/**
 * A list of what the cloud-trade service holds, opened from the market detail drawer menu for the
 * contract in the intent (MarketID, GroupFlag, ContractID): query() asks PbBindAccountManager, each
 * entry of its answer is a row (rowText); a query error is shown as a toast.
 */
public abstract class PbCloudListActivity extends PbBaseActivity implements PbBindAccountManager.OnQueryInterface {

    private ArrayAdapter<String> mAdapter;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        ListView list = new ListView(this);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        setContentView(list);
        query(PbBindAccountManager.getInstance());
    }

    protected abstract void query(PbBindAccountManager manager);

    protected abstract String rowText(Object entry);

    @Override
    public void onQueryOver(List<Object> entries) {
        for (Object entry : entries) {
            mAdapter.add(rowText(entry));
        }
    }

    @Override
    public void onQueryError(Throwable throwable) {
        Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
