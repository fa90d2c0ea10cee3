package com.galrero.uimanager.uicontroll;

import android.app.Activity;
import android.content.Intent;

/**
 * A request to open the page with the given id from activity, with the intent's extras;
 * finishCurrent also closes activity once the page is opened.
 */
public class PbUICommand {

    public final int mPageId;
    public final Activity mActivity;
    public final Intent mIntent;
    public final boolean mFinishCurrent;

    public PbUICommand(int pageId, Activity activity, Intent intent, boolean finishCurrent) {
        mPageId = pageId;
        mActivity = activity;
        mIntent = intent;
        mFinishCurrent = finishCurrent;
    }
}
