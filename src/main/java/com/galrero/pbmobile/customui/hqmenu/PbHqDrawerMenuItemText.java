package com.galrero.pbmobile.customui.hqmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * A drawer menu item: its label (android:text in the layout) and, on the right, the option it is
 * set to.
 */
public class PbHqDrawerMenuItemText extends LinearLayout {

    private final TextView mOptionText;

    public PbHqDrawerMenuItemText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addLabel(this, attrs);
        mOptionText = new TextView(context);
        PbThemeManager.getInstance().setTextColor(mOptionText, "c_1_6");
        addView(mOptionText);
    }

    public void setOptionText(String text) {
        mOptionText.setText(text);
    }

    /** Adds the item's label, its android:text, taking the room the controls leave. */
    static void addLabel(LinearLayout item, AttributeSet attrs) {
        TypedArray array = item.getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        TextView label = new TextView(item.getContext());
        label.setText(array.getText(0));
        array.recycle();
        PbThemeManager.getInstance().setTextColor(label, "c_1_7");
        item.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
}
