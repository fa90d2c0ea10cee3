/*
 * Checks that the alert settings list has three rows. Clicking each row starts the
 * ring-and-vibration page with that row's title, setting type and the two preference keys built
 * from the type.
 */
package com.galrero.pbmobile.settings;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrero.pbmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PbAlertSettingActivityTest {

    @Test
    public void eachAlertKindOpensItsRingAndVibrationPage() {
        PbAlertSettingActivity page = Robolectric.buildActivity(PbAlertSettingActivity.class).setup().get();
        ViewGroup list = page.findViewById(R.id.alert_setting_list);
        String[] titles = {"预警提醒", "条件单提醒", "止损止盈提醒"};
        // Types are matched to titles by position: row i carries types[i].
        int[] types = {1205, 1208, 1210};
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) list.getChildAt(i)).getText().toString());
            list.getChildAt(i).performClick();
            Intent opened = shadowOf(page).getNextStartedActivity();
            assertEquals(PbAlertRingVibSettingActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(titles[i], opened.getStringExtra(PbAlertSettingActivity.PB_ALERT_VIB_TITLE));
            assertEquals(types[i], opened.getIntExtra(PbAlertSettingActivity.PB_ALERT_SETTING_TYPE, 0));
            // The keys are the type appended to a fixed prefix; for 1208 that gives
            // "PREF_KEY_ALERT_RING_1208".
            assertEquals("PREF_KEY_ALERT_RING_" + types[i], opened.getStringExtra(PbAlertSettingActivity.PB_ALERT_RING_FROM));
            assertEquals("PREF_KEY_ALERT_VIB_" + types[i], opened.getStringExtra(PbAlertSettingActivity.PB_ALERT_VIB_FROM));
        }
    }
}
