package com.galrero.uimanager.data.theme;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

import com.galrero.uimanager.data.PbGlobalData;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The theme's colours by colour id ("c_4_2", ...). Each theme is a plain file of "id=#RRGGBB"
 * lines, assets/theme/&lt;theme id&gt;.properties (Theme_White, Theme_Black); the theme in use is
 * appSetting/theme of the shipped configuration.
 */
public class PbThemeManager {

    private static PbThemeManager sInstance;

    private Properties mColors;

    public static synchronized PbThemeManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbThemeManager();
        }
        return sInstance;
    }

    public int getColorById(String colorId) {
        if (mColors == null) {
            String themeId = PbGlobalData.getInstance().readFromConfigCenter("appSetting", "theme");
            mColors = new Properties();
            try (InputStream in = PbGlobalData.getInstance().getContext().getAssets().open("theme/" + themeId + ".properties")) {
                mColors.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("theme " + themeId, e);
            }
        }
        return Color.parseColor(mColors.getProperty(colorId));
    }

    public boolean isBlackTheme() {
        return "Theme_Black".equals(PbGlobalData.getInstance().readFromConfigCenter("appSetting", "theme"));
    }

    public void setBackgroundColorByResIdWithPbColorId(Activity activity, int viewId, String colorId) {
        activity.findViewById(viewId).setBackgroundColor(getColorById(colorId));
    }

    public void setTextColor(TextView textView, String colorId) {
        textView.setTextColor(getColorById(colorId));
    }
}
