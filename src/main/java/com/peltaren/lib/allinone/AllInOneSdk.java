package com.peltaren.lib.allinone;

import com.peltaren.lib.allinone.stat.AioAnalytics;
import com.peltaren.lib.allinone.view.AioItemView;
import com.peltaren.lib.allinone.view.IAioItemViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The app wall's shared state: the style, the shown items that listen to it, the analytics events and
 * the delay after which an open download panel hides itself.
 */
public class AllInOneSdk {

    private static final long AUTO_HIDE_DELAY_MS = 5000;

    private static int style = 0;
    private static final List<IAioGlobalListener> listeners = new ArrayList<>();

    public static int getStyle() {
        return style;
    }

    /**
     * Changes the style and tells every listening item, which swaps its placeholder.
     */
    public static void setStyle(int newStyle) {
        style = newStyle;
        for (IAioGlobalListener listener : listeners) {
            listener.onStyleChanged(newStyle);
        }
    }

    public static void addListener(IAioGlobalListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(IAioGlobalListener listener) {
        listeners.remove(listener);
    }

    public static void reportEvent(String eventId, String appId) {
        AioAnalytics.onEvent(eventId, appId);
    }

    /**
     * One item opened its download panel: the other items close theirs.
     */
    public static void notifyItemShown(AioItemView itemView) {
        for (IAioGlobalListener listener : listeners) {
            if (listener instanceof IAioItemViewListener) {
                ((IAioItemViewListener) listener).onOtherItemShown(itemView);
            }
        }
    }

    public static long getAutoHideDelay() {
        return AUTO_HIDE_DELAY_MS;
    }
}
