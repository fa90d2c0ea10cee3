package com.galrero.pbmobile.settings;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.settings.bean.PbChoiceItem;
import com.galrero.pbmobile.stockdetail.util.PbLineTradeUtil;

import java.util.ArrayList;
import java.util.function.IntConsumer;

/**
 * 画线下单价格设置: the prices an order made from a drawn line can be sent at, the stored one
 * marked; a tap stores the one tapped.
 */
public class PbChoiceSettingActivity extends PbBaseActivity {

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        ArrayList<PbChoiceItem> items = PbLineTradeUtil.getPriceItems();
        String[] names = new String[items.size()];
        int chosen = 0;
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).itemName;
            if (items.get(i).itemId.equalsIgnoreCase(PbLineTradeUtil.getDefaultWTPrice())) {
                chosen = i;
            }
        }
        setContentView(choiceList(this, names, chosen, i -> PbLineTradeUtil.setDefaultWTPrice(items.get(i).itemId)));
    }

    /** A list of the names with the chosen one marked; a tap marks the one tapped and hands its index to onChoose. */
    static ListView choiceList(Context context, String[] names, int chosen, IntConsumer onChoose) {
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, names));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setItemChecked(chosen, true);
        list.setOnItemClickListener((parent, view, position, id) -> onChoose.accept(position));
        return list;
    }
}
