package com.galrero.pbmobile.customui.hqmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * A drawer menu item with a choice of two: its label and two radio buttons (index 0 and 1). A new
 * choice is kept in the setting given with setPrefAttrs, as that index's value, then the listener
 * is told the index.
 */
public class PbHqDrawerMenuItemSwitch extends LinearLayout {

    public interface OnRadioButtonCheckedListener {
        void onChecked(int index);
    }

    private final RadioButton[] mButtons = new RadioButton[2];
    private String mPrefFile;
    private String mPrefKey;
    private int[] mPrefValues;
    private OnRadioButtonCheckedListener mListener;

    public PbHqDrawerMenuItemSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        PbHqDrawerMenuItemText.addLabel(this, attrs);
        RadioGroup group = new RadioGroup(context);
        group.setOrientation(HORIZONTAL);
        for (int i = 0; i < 2; i++) {
            mButtons[i] = new RadioButton(context);
            mButtons[i].setId(generateViewId());
            PbThemeManager.getInstance().setTextColor(mButtons[i], "c_1_7");
            group.addView(mButtons[i]);
        }
        addView(group);
        group.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            int index = checkedId == mButtons[0].getId() ? 0 : 1;
            if (mPrefKey != null) {
                PbPreferenceEngine.getInstance().saveInt(mPrefFile, mPrefKey, mPrefValues[index]);
            }
            if (mListener != null) {
                mListener.onChecked(index);
            }
        });
    }

    public void setButtonText(String first, String second) {
        mButtons[0].setText(first);
        mButtons[1].setText(second);
    }

    public void setSelection(int index) {
        mButtons[index].setChecked(true);
    }

    /**
     * The setting (file and key) that holds the choice, the values saved for index 0 and 1, and
     * the value while it holds none.
     */
    public void setPrefAttrs(String fileName, String key, int valueFirst, int valueSecond, int defValue) {
        mPrefFile = fileName;
        mPrefKey = key;
        mPrefValues = new int[]{valueFirst, valueSecond};
        setSelection(PbPreferenceEngine.getInstance().getInt(fileName, key, defValue) == valueSecond ? 1 : 0);
    }

    public void setOnRadioButtonCheckedListener(OnRadioButtonCheckedListener listener) {
        mListener = listener;
    }
}
