/*
 * Finds its child switch with id tb2 once inflation is done and forwards a check listener and the
 * checked state to it.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.galrero.pbmobile.R;

/**
 * A setting row: its label and, as the child with id tb2, its on/off switch (TB2).
 */
public class Pb_alert_mode_layout extends LinearLayout {

    private CompoundButton mTB2;

    public Pb_alert_mode_layout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Until this runs, mTB2 is null, so the setters below must not be called before inflation
        // finishes; the tb2 child must be a CompoundButton.
        mTB2 = (CompoundButton) findViewById(R.id.tb2);
    }

    public void setTb2CheckListener(CompoundButton.OnCheckedChangeListener listener) {
        mTB2.setOnCheckedChangeListener(listener);
    }

    public void setTB2Checked(boolean checked) {
        mTB2.setChecked(checked);
    }
}
