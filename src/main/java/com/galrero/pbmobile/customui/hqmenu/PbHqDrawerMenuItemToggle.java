package com.galrero.pbmobile.customui.hqmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.galrero.commutils.fileutils.PbPreferenceEngine;

/**
 * A drawer menu item that is on or off: its label and a switch. Tapping the item flips the
 * switch; the state is kept in the setting given with setPrefAttrs, then the listener is told.
 */
public class PbHqDrawerMenuItemToggle extends LinearLayout {

    public interface OnCheckedListener {
        void onChecked(boolean checked);
    }

    private final Switch mSwitch;
    private String mPrefFile;
    private String mPrefKey;
    private OnCheckedListener mListener;

    public PbHqDrawerMenuItemToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        PbHqDrawerMenuItemText.addLabel(this, attrs);
        mSwitch = new Switch(context);
        addView(mSwitch);
        mSwitch.setOnCheckedChangeListener((button, checked) -> {
            if (mPrefKey != null) {
                PbPreferenceEngine.getInstance().saveBoolean(mPrefFile, mPrefKey, checked);
            }
            if (mListener != null) {
                mListener.onChecked(checked);
            }
        });
        setOnClickListener(v -> mSwitch.toggle());
    }

    /** The setting (file and key) that holds the state, and the state while it holds none. */
    public void setPrefAttrs(String fileName, String key, boolean defValue) {
        mPrefFile = fileName;
        mPrefKey = key;
        mSwitch.setChecked(PbPreferenceEngine.getInstance().getBoolean(fileName, key, defValue));
    }

    public void setOnCheckedListener(OnCheckedListener listener) {
        mListener = listener;
    }
}
