/*
 * Robolectric tests for LocationUtil.getLocation. It gives an empty string without location
 * permission or without an enabled provider, and otherwise the last known fix as
 * longitude,latitude rounded to three decimals. Each test starts with the network, GPS and passive
 * providers disabled, then grants a permission and enables one provider as it needs.
 */
package com.alvoto.ctp.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilTest {

    private Application app;
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // With all three providers off, only the provider a test enables can supply a fix.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
    }

    @Test
    public void withoutPermissionGivesEmpty() {
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // An enabled provider without any granted permission still gives an empty string.
        assertEquals("", LocationUtil.INSTANCE.getLocation(app));
    }

    @Test
    public void withoutProviderGivesEmpty() {
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION");
        // Coarse permission with every provider disabled gives an empty string.
        assertEquals("", LocationUtil.INSTANCE.getLocation(app));
    }

    /** Under a locale with a decimal comma too, the numbers keep their dots. */
    @Test
    @Config(qualifiers = "de")
    public void networkFixGivesLongitudeAndLatitude() {
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(121.47372);
        fix.setLatitude(31.23041);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        // Rounding to three places turns 121.47372 into 121.474 and 31.23041 into 31.230, with
        // dots even under the German locale.
        assertEquals("121.474,31.230", LocationUtil.INSTANCE.getLocation(app));
    }

    @Test
    public void gpsFixIsUsedWhenNetworkIsOff() {
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(116.40739);
        fix.setLatitude(39.90421);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Only GPS is enabled here: 116.40739 becomes 116.407 and 39.90421 becomes 39.904.
        assertEquals("116.407,39.904", LocationUtil.INSTANCE.getLocation(app));
    }
}
