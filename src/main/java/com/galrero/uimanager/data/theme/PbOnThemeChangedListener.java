package com.galrero.uimanager.data.theme;

/**
 * Told when the app's theme changes, so that a page can paint itself in the new colours.
 */
public interface PbOnThemeChangedListener {
    void onThemeChanged();
}
