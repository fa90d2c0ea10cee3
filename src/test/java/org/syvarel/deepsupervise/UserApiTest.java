/*
 * Robolectric tests for UserApi.getTerminalInfo, which reads telephony and location values into a
 * string map. The first test grants the permissions and fills the shadow TelephonyManager and
 * LocationManager. The second sets an IMEI but grants nothing, to show which fields are left out
 * without permission.
 */
package org.syvarel.deepsupervise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserApiTest {

    @Test
    public void collectsTheDeviceValues() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.ACCESS_FINE_LOCATION");
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // Slot 0 and slot 1 feed the keys IMEI1 and IMEI2 respectively.
        phone.setImei(0, "860000000000011");
        phone.setImei(1, "860000000000029");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(121.47372);
        fix.setLatitude(31.23041);
        // The location is set as the network provider's last known location, with that provider
        // enabled.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

        Map<String, String> record = UserApi.getInstance(app).getTerminalInfo();

        assertEquals("860000000000011", record.get("IMEI1"));
        assertEquals("860000000000029", record.get("IMEI2"));
        // Longitude comes first, then latitude, each rounded to three decimals: 121.47372 becomes
        // 121.474 and 31.23041 becomes 31.230.
        assertEquals("121.474,31.230", record.get("gpsInfo"));
        assertEquals(Build.MODEL, record.get("deviceType"));
        assertEquals("Android " + Build.VERSION.RELEASE, record.get("osVersion"));
        assertEquals("0", record.get("exceptionFlag"));
    }

    @Test
    public void withoutPhonePermissionTheTelephonyFieldsStayEmpty() {
        Application app = RuntimeEnvironment.getApplication();
        // No permission is granted in this test, so the IMEI set here must not appear in the map.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(0, "860000000000011");

        Map<String, String> record = UserApi.getInstance(app).getTerminalInfo();

        assertNull(record.get("IMEI1"));
        // gpsInfo is present as an empty string rather than missing, whereas IMEI1 is absent.
        assertEquals("", record.get("gpsInfo"));
    }
}
