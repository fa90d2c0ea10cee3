package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * A separator line in the theme's divider colour (c_4_14).
 */
public class PbThemeView extends View {

    public PbThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_14"));
    }
}
