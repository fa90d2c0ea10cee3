/*
 * Opens the ring-and-vibration page for setting type 1210, with "ringOn" and "vibOn" as its
 * preference keys. It turns vibration off and checks the stored value and the ring label. It then
 * walks the ring row through the selection page and checks that the label shows the local ring
 * chosen there once the result comes back.
 */
package com.galrero.pbmobile.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.galrero.pbmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PbAlertRingVibSettingActivityTest {

    @Test
    public void showsTheKindsSettingsAndTheRingChosenOnTheSelectionPage() throws Exception {
        // The selection page opened below needs a media store to list from.
        RingTestSupport.installRingtones("Ring A");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbAlertRingVibSettingActivity.class)
                .putExtra(PbAlertSettingActivity.PB_ALERT_VIB_TITLE, "止损止盈提醒")
                .putExtra(PbAlertSettingActivity.PB_ALERT_RING_FROM, "ringOn")
                .putExtra(PbAlertSettingActivity.PB_ALERT_VIB_FROM, "vibOn")
                .putExtra(PbAlertSettingActivity.PB_ALERT_SETTING_TYPE, 1210);
        PbAlertRingVibSettingActivity page = Robolectric.buildActivity(PbAlertRingVibSettingActivity.class, intent).setup().get();
        SharedPreferences settings = page.getSharedPreferences("MySettingConfig", Context.MODE_PRIVATE);

        assertEquals("止损止盈提醒", ((TextView) page.findViewById(R.id.tv_public_head_middle_name)).getText().toString());
        TextView vibSwitch = page.vibToggleLayout.findViewById(R.id.tb2);
        // Vibration starts on, so one click stores false. ringOn was never set, so the ring label
        // shows its off text.
        vibSwitch.performClick();
        assertFalse(settings.getBoolean("vibOn", true));
        assertEquals("已关闭", page.ringTypeName.getText().toString());

        // The row is clicked twice in a row, as a double tap would.
        page.ringRow.performClick();
        page.ringRow.performClick();
        Intent opened = shadowOf(page).getNextStartedActivityForResult().intent;
        assertNull("a double tap opens the selection once", shadowOf(page).getNextStartedActivityForResult());
        // Building the selection page from the recorded intent gives it the same extras the
        // settings page sent.
        PbAlertRingSelectionActivity selection = Robolectric.buildActivity(PbAlertRingSelectionActivity.class, opened).setup().get();
        RingTestSupport.awaitRingLists(selection);
        selection.toggleLayout.findViewById(R.id.tb2).performClick();
        // Ringing is switched on first, then the first local ring is chosen.
        RingTestSupport.clickRow(selection.localRingList, 0);
        selection.findViewById(R.id.img_public_head_left_back).performClick();
        assertTrue(selection.isFinishing());
        // Robolectric does not return results by itself, so RESULT_OK is delivered by hand, and
        // the page re-reads the saved ring.
        shadowOf(page).receiveResult(opened, Activity.RESULT_OK, null);

        assertEquals("叮咚", page.ringTypeName.getText().toString());
    }
}
