/*
 * Robolectric tests for AioItemView tiles. Each tile is built from an AioItemData, added to a
 * LinearLayout inside a plain Activity, and the main looper is drained so any posted work has run
 * before the checks. The tests cover text binding, the mask over tiles whose package cannot be
 * launched, and clicks that either launch the app or open a download panel. They also check that
 * the panel hides itself, that package add and remove broadcasts update the mask, and the
 * style-dependent placeholder colour. Analytics events are read back from ShadowLog under the tag
 * "AioAnalytics".
 */
package com.peltaren.lib.allinone.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltaren.lib.allinone.AllInOneSdk;
import com.peltaren.lib.allinone.R;
import com.peltaren.lib.allinone.model.AioItemData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AioItemViewTest {

    private Activity activity;
    private LinearLayout wall;

    @Before
    public void setUp() throws Exception {
        // Only com.example.maps gets a launcher activity in the shadow package manager, so maps
        // counts as installed while notes and chat do not.
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The activity has to exist first, because the package manager being shadowed is the one
        // this activity reaches.
        activity = Robolectric.setupActivity(Activity.class);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(maps, launcher);
        wall = new LinearLayout(activity);
        activity.setContentView(wall);
    }

    @Test
    public void tileShowsItsAppAndLaunchesOrOffersTheDownload() {
        AllInOneSdk.setStyle(0);
        View maps = tile(0, "11", "com.example.maps");
        View notes = tile(0, "12", "com.example.notes");
        View chat = tile(0, "13", "com.example.chat");
        assertEquals("com.example.notes title", text(notes, R.id.tv_app_title));
        assertEquals("com.example.notes desc", text(notes, R.id.tv_app_desc));
        assertEquals("12MB", text(notes, R.id.tv_app_download_size));
        // The mask shows only on tiles whose package has no launchable activity: it is gone on
        // maps and visible on notes.
        assertEquals(View.GONE, maps.findViewById(R.id.mask).getVisibility());
        assertEquals(View.VISIBLE, notes.findViewById(R.id.mask).getVisibility());

        maps.performClick();
        // Clicking an installed tile starts an activity in that package and logs "xttd_openAPP"
        // followed by the app id.
        assertEquals("com.example.maps", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        assertEquals("xttd_openAPP 11", lastEvent());

        // Clicking a tile that is not installed logs "xttd_clickAPP" and opens its download panel
        // instead of launching anything.
        notes.performClick();
        assertEquals("xttd_clickAPP 12", lastEvent());
        assertEquals(View.VISIBLE, panel(notes));
        chat.performClick();
        assertEquals(View.VISIBLE, panel(chat));
        // Opening chat's panel closed notes' panel, so at most one of these panels is open at a
        // time.
        assertEquals(View.GONE, panel(notes));
        // Advancing the looper clock by the SDK's auto-hide delay runs the delayed hide of the
        // open panel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AllInOneSdk.getAutoHideDelay()));
        assertEquals(View.GONE, panel(chat));

        notes.performClick();
        // The panel has to be reopened first, because it was auto-hidden above and the download
        // row is inside it.
        notes.findViewById(R.id.ll_app_download).performClick();
        assertEquals("xttd_downAPP 12", lastEvent());
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://example.com/12.apk", download.getDataString());
        assertEquals(View.GONE, panel(notes));

        assertEquals(0xFF4A90D9, placeholderColour(notes));
        AllInOneSdk.setStyle(1);
        // The colour is read again from the same tile after setStyle, so the style change reaches
        // tiles that already exist.
        assertEquals(0xFF2E3440, placeholderColour(notes));
        // Style is set back to 0 so that later tests start from the same style as this one.
        AllInOneSdk.setStyle(0);
    }

    @Test
    public void maskGoesWhenTheAppIsInstalledAndComesBackWhenRemoved() {
        View notes = tile(0, "12", "com.example.notes");
        // Each broadcast drains the looper, so the tile's package receiver has already run before
        // the mask is checked.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
        assertEquals(View.GONE, notes.findViewById(R.id.mask).getVisibility());
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes");
        assertEquals(View.VISIBLE, notes.findViewById(R.id.mask).getVisibility());
    }

    @Test
    public void ownAppAndFixedTilesLaunchNothing() {
        View own = tile(0, "10", activity.getPackageName());
        View more = tile(1, "1", "com.example.more");
        own.performClick();
        // The host app's own tile still logs the open event, yet the null check below shows it
        // started no activity.
        assertEquals("xttd_openAPP 10", lastEvent());
        // performClick returns false when no click listener is attached, so a type 1 tile has no
        // listener at all.
        assertFalse(more.performClick());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private View tile(int type, String appId, String pkg) {
        View view = new AioItemView(activity, new AioItemData(type, appId, pkg, pkg + " title", pkg + " desc",
                appId + "MB", "https://example.com/" + appId + ".apk")).createView();
        // A width of 0 with weight 1 makes the tiles share the row's width equally, each 200 px
        // high.
        wall.addView(view, new LinearLayout.LayoutParams(0, 200, 1));
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private void broadcast(String action, String pkg) {
        activity.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View tile, int id) {
        return ((TextView) tile.findViewById(id)).getText().toString();
    }

    private static int panel(View tile) {
        return tile.findViewById(R.id.ll_app_download).getVisibility();
    }

    private static int placeholderColour(View tile) {
        return ((BitmapDrawable) tile.findViewById(R.id.rl_app).getBackground()).getBitmap().getPixel(1, 1);
    }

    private static String lastEvent() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AioAnalytics");
        // Returns the newest message under the tag; this throws if nothing has been logged,
        // because the index would be -1.
        return logs.get(logs.size() - 1).msg;
    }
}
