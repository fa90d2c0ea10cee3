package com.galrero.pbmobile.settings.adapter;

import android.content.Context;

import com.galrero.pbmobile.utils.PackagePbSound;

import java.util.List;

/**
 * The bundled rings, by display name.
 */
public class PbLocalRingAdapter extends PbRingListAdapter<PackagePbSound.Arr> {

    public PbLocalRingAdapter(Context context, List<PackagePbSound.Arr> rings) {
        super(context, rings);
    }

    @Override
    protected String getName(PackagePbSound.Arr item) {
        return item.getIphoneFileName();
    }

    /**
     * The file name of the chosen ring, or null when no ring of the list is chosen.
     */
    public String getSelectedENFileName() {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i).getIphoneFileName().equals(mSelectedName)) {
                return getItem(i).getIphoneFileEName();
            }
        }
        return null;
    }
}
