package com.galrero.pbmobile;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open pages in the order they were created; PbBaseActivity adds and removes itself.
 */
public class PbActivityStack {

    private static PbActivityStack sInstance;

    private final List<Activity> mActivities = new ArrayList<>();

    public static synchronized PbActivityStack getInstance() {
        if (sInstance == null) {
            sInstance = new PbActivityStack();
        }
        return sInstance;
    }

    public void pushActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void popActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * Leaves the app: every open page is finished, the one created last first (exit: whether the
     * caller leaves for good; this app keeps nothing open beyond its pages, so both are the same).
     */
    public void AppExit(boolean exit) {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            mActivities.get(i).finish();
        }
    }

    /**
     * The page created last of those still open, or null when none is.
     */
    public Activity currentActivity() {
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
    }
}
