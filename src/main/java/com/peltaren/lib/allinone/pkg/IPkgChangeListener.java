package com.peltaren.lib.allinone.pkg;

/**
 * Told when a package is installed or removed on the device.
 */
public interface IPkgChangeListener {

    void onPackageAdded(String pkgName);

    void onPackageRemoved(String pkgName);
}
