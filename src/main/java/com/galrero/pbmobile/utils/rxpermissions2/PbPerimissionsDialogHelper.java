package com.galrero.pbmobile.utils.rxpermissions2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.galrero.uimanager.data.PbGlobalData;

/**
 * What the app does when the user has refused a permission for good.
 */
public class PbPerimissionsDialogHelper {

    /** Opens the system's settings page of this app, where its permissions can be granted. */
    public static void launchAppDetailsSettings() {
        Context context = PbGlobalData.getInstance().getContext();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
