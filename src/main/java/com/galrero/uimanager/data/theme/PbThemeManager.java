/*
 * Maps colour ids to colours of the current theme and paints views with them. Every lookup reads
 * the theme id from the preference PbKey_Theme_Id, falling back to the configuration value.
 * getColorById caches the last loaded theme's properties and reloads them whenever that id
 * changes, so a changeTheme call takes effect on the next lookup with no other step. Each view
 * helper resolves its colour through getColorById.
 */
package com.galrero.uimanager.data.theme;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.uimanager.data.PbGlobalData;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The theme's colours by colour id ("c_4_2", ...). Each theme is a plain file of "id=#RRGGBB"
 * lines, assets/theme/&lt;theme id&gt;.properties (Theme_White, Theme_Black); the theme in use is
 * the one last chosen with changeTheme, at first appSetting/theme of the shipped configuration.
 */
public class PbThemeManager {

    private static PbThemeManager sInstance;

    /**
     * Colours of the theme named by mThemeId; null until the first lookup.
     */
    private Properties mColors;
    private String mThemeId;

    public static synchronized PbThemeManager getInstance() {
        if (sInstance == null) {
            sInstance = new PbThemeManager();
        }
        return sInstance;
    }

    public int getColorById(String colorId) {
        String themeId = getCurrentThemeId();
        // Reload on first use or after a theme switch: with Theme_White cached and the preference
        // now saying Theme_Black, theme/Theme_Black.properties is read and replaces the cache.
        if (mColors == null || !themeId.equals(mThemeId)) {
            mThemeId = themeId;
            mColors = new Properties();
            try (InputStream in = PbGlobalData.getInstance().getContext().getAssets().open("theme/" + themeId + ".properties")) {
                mColors.load(in);
            } catch (IOException e) {
                // A missing or unreadable asset is rethrown unchecked, naming the theme id.
                throw new IllegalStateException("theme " + themeId, e);
            }
        }
        // Values must be in a form Color.parseColor accepts, such as #RRGGBB.
        return Color.parseColor(mColors.getProperty(colorId));
    }

    public void setBackgroundColorByResIdWithPbColorId(Activity activity, int viewId, String colorId) {
        activity.findViewById(viewId).setBackgroundColor(getColorById(colorId));
    }

    public void setBackgroundColorByResIdWithPbColorId(View root, int viewId, String colorId) {
        root.findViewById(viewId).setBackgroundColor(getColorById(colorId));
    }

    /**
     * The view must be a TextView or a subclass, or the cast throws ClassCastException.
     */
    public void setTextColorByResIdWithPbColorId(View root, int viewId, String colorId) {
        ((TextView) root.findViewById(viewId)).setTextColor(getColorById(colorId));
    }

    public void setTextColorByResIdWithPbColorId(Activity activity, int viewId, String colorId) {
        ((TextView) activity.findViewById(viewId)).setTextColor(getColorById(colorId));
    }

    /**
     * EditText extends TextView, so the cast works for input fields.
     */
    public void setEditTextHintColorByResIdWithPbColorId(View root, int viewId, String colorId) {
        ((TextView) root.findViewById(viewId)).setHintTextColor(getColorById(colorId));
    }

    public void setTextColor(TextView textView, String colorId) {
        textView.setTextColor(getColorById(colorId));
    }

    public String getCurrentThemeId() {
        return PbPreferenceEngine.getInstance().getString("com.galrero.preference.uimanager", "PbKey_Theme_Id",
                PbGlobalData.getInstance().readFromConfigCenter("appSetting", "theme"));
    }

    public boolean isBlackTheme() {
        return "Theme_Black".equals(getCurrentThemeId());
    }

    /**
     * Makes themeId the app's theme: it is kept in the settings, and the colours come from it from
     * now on.
     */
    public void changeTheme(String themeId) {
        PbPreferenceEngine.getInstance().saveString("com.galrero.preference.uimanager", "PbKey_Theme_Id", themeId);
    }
}
