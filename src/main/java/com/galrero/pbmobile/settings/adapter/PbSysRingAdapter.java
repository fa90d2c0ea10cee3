/*
 * Shows each system Ringtone in the shared ring list by the title its getTitle gives for this
 * adapter's context.
 */
package com.galrero.pbmobile.settings.adapter;

import android.content.Context;
import android.media.Ringtone;

import java.util.List;

/**
 * The system ringtones, by title.
 */
public class PbSysRingAdapter extends PbRingListAdapter<Ringtone> {

    public PbSysRingAdapter(Context context, List<Ringtone> ringtones) {
        super(context, ringtones);
    }

    @Override
    protected String getName(Ringtone item) {
        return item.getTitle(mContext);
    }
}
