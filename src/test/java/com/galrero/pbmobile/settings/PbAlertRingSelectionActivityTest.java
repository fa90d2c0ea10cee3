/*
 * Tests the ring selection page against two fake system ringtones from RingTestSupport, plus the
 * three local rings the page lists. A chosen ring is saved in MySettingConfig under the key
 * PbRingUtils derives from the setting type, as "system:" or "local:" plus its name. Each choice,
 * and switching ringing off, is also logged under the "PbRing" tag, and lastReply reads the newest
 * such log after running the main looper.
 */
package com.galrero.pbmobile.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.utils.PbRingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PbAlertRingSelectionActivityTest {

    private PbAlertRingSelectionActivity openPage(int settingType) throws InterruptedException {
        // Installed before the activity is built, so the worker that loads the lists sees these
        // titles.
        RingTestSupport.installRingtones("Ring A", "Ring B");
        // "ringOn" is the preference the page's on/off switch writes, read back below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbAlertRingSelectionActivity.class)
                .putExtra(PbAlertSettingActivity.PB_ALERT_RING_FROM, "ringOn")
                .putExtra(PbAlertSettingActivity.PB_ALERT_SETTING_TYPE, settingType);
        PbAlertRingSelectionActivity page = Robolectric.buildActivity(PbAlertRingSelectionActivity.class, intent).setup().get();
        RingTestSupport.awaitRingLists(page);
        return page;
    }

    private static String lastReply() {
        shadowOf(Looper.getMainLooper()).idle();
        String reply = "";
        // Keeps overwriting, so the newest message wins; "" if nothing was logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PbRing")) {
            reply = item.msg;
        }
        return reply;
    }

    @Test
    public void listsTheRingsAndPlaysSavesAndSendsTheChosenOne() throws Exception {
        PbAlertRingSelectionActivity page = openPage(1208);
        SharedPreferences settings = page.getSharedPreferences("MySettingConfig", Context.MODE_PRIVATE);
        String ringKey = PbRingUtils.getPrefRingSettingType(1208);
        // Two system rows for the two installed titles, plus three local rows.
        assertEquals(2, page.systemRingList.getAdapter().getItemCount());
        assertEquals(3, page.localRingList.getAdapter().getItemCount());

        // Switching ringing on stores true and selects the first system ring by default.
        page.toggleLayout.findViewById(R.id.tb2).performClick();
        assertTrue(settings.getBoolean("ringOn", false));
        assertEquals("system:Ring A", settings.getString(ringKey, ""));

        RingTestSupport.clickRow(page.localRingList, 1);
        assertTrue(page.mediaPlayer.isPlaying());
        AudioManager audio = (AudioManager) page.getSystemService(Context.AUDIO_SERVICE);
        // Playing a local ring turns the music stream up to its maximum.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("local:嘀嘀", settings.getString(ringKey, ""));
        assertTrue(RingTestSupport.isChecked(page.localRingList, 1));
        assertFalse(RingTestSupport.isChecked(page.systemRingList, 0));
        // The reply names the local ring by its file name, "didi", while the preference stores its
        // display name.
        assertTrue(lastReply(), lastReply().contains("{\"name\":\"didi\",\"type\":\"5\"}"));

        // A non-zero alarm volume lets the system ring below be played.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        RingTestSupport.clickRow(page.systemRingList, 1);
        assertTrue(page.mediaPlayer.isPlaying());
        assertEquals("system:Ring B", settings.getString(ringKey, ""));
        assertTrue(RingTestSupport.isChecked(page.systemRingList, 1));
        assertTrue(lastReply().contains("{\"name\":\"Ring B\",\"type\":\"5\"}"));

        // Switching ringing off replies with an empty name.
        page.toggleLayout.findViewById(R.id.tb2).performClick();
        assertTrue(lastReply().contains("{\"name\":\"\",\"type\":\"5\"}"));
    }

    @Test
    public void aSystemRingIsChosenButNotPlayedWhenTheAlarmIsMuted() throws Exception {
        // With the alarm stream at zero, the ring is still saved but not played.
        PbAlertRingSelectionActivity page = openPage(1205);
        ((AudioManager) page.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
        page.toggleLayout.findViewById(R.id.tb2).performClick();

        RingTestSupport.clickRow(page.systemRingList, 1);

        assertFalse(page.mediaPlayer.isPlaying());
        assertEquals("system:Ring B", page.getSharedPreferences("MySettingConfig", Context.MODE_PRIVATE)
                .getString(PbRingUtils.getPrefRingSettingType(1205), ""));
    }
}
