/*
 * Watches package install and removal broadcasts on behalf of listeners, checks whether a package
 * is installed and starts an app by package name. Each added listener gets its own receiver,
 * recorded in a static map so that removePackageListener can find and unregister it.
 */
package com.peltaren.lib.allinone.pkg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.peltaren.lib.allinone.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class PackageUtil {

    /** The receiver registered for each listener, so that it can be unregistered. */
    private static final Map<IPkgChangeListener, BroadcastReceiver> receivers = new HashMap<>();

    public static void addPackageListener(Context context, final IPkgChangeListener listener) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // These broadcasts carry a package: URI whose scheme-specific part is the package
                // name, e.g. com.example.app.
                String pkgName = intent.getData().getSchemeSpecificPart();
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    listener.onPackageAdded(pkgName);
                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                    listener.onPackageRemoved(pkgName);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Without the package data scheme the filter would not match these broadcasts, since they
        // carry a data URI.
        filter.addDataScheme("package");
        context.registerReceiver(receiver, filter);
        receivers.put(listener, receiver);
    }

    public static void removePackageListener(Context context, IPkgChangeListener listener) {
        // An unknown listener yields null, and then nothing is unregistered.
        BroadcastReceiver receiver = receivers.remove(listener);
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    public static boolean isInstalled(Context context, String pkgName) {
        try {
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchApp(Context context, String pkgName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        // Null when the package is absent or has no launcher entry.
        if (intent == null) {
            LogUtil.log("no launch entry for " + pkgName);
            return;
        }
        // Needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
