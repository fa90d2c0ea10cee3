/*
 * Tests call installRingtones before building a ring page and awaitRingLists after it. clickRow
 * and isChecked lay a list out at a fixed 720 by 1000 size so its rows exist before they are read.
 */
package com.galrero.pbmobile.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galrero.pbmobile.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's side of the ring pages in tests: a media store holding the given system ringtones
 * and a media player that can play any source and, as a device's does, throws when used in a
 * state that doesn't allow the call.
 */
class RingTestSupport {

    /**
     * Static so the provider instance Robolectric creates can reach it; the title at index i is
     * served with id i + 1.
     */
    static String[] sTitles;

    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only the internal volume holds ringtones; any other volume gets an empty cursor with
            // the same columns.
            if (!uri.getPath().startsWith("/internal/")) {
                return cursor;
            }
            for (int i = 0; i < sTitles.length; i++) {
                String id = String.valueOf(i + 1);
                // A last segment of "media" lists every title, while a numeric segment selects
                // one; with "Ring A", "Ring B", a segment of "2" returns only "Ring B".
                if (uri.getLastPathSegment().equals("media") || uri.getLastPathSegment().equals(id)) {
                    Object[] row = new Object[projection.length];
                    for (int c = 0; c < projection.length; c++) {
                        // The _ID column gets the id and every other requested column gets the
                        // title.
                        row[c] = projection[c].equals(MediaStore.Audio.Media._ID) ? id : sTitles[i];
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static void installRingtones(String... titles) {
        sTitles = titles;
        // Registered under MediaStore.AUTHORITY so the page's media store queries reach this
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Every source reports a 500 ms duration and a zero preparation delay, so any ring can be
        // prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // ASSERT makes a call in a state that does not allow it throw, instead of being ignored.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
    }

    /** The list's row at position, as it shows after the list is laid out. */
    private static View row(RecyclerView list, int position) {
        // A RecyclerView creates no view holders until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void clickRow(RecyclerView list, int position) {
        row(list, position).performClick();
    }

    static boolean isChecked(RecyclerView list, int position) {
        // A row counts as checked when its check mark view is visible.
        return row(list, position).findViewById(R.id.alert_ring_item_check).getVisibility() == View.VISIBLE;
    }

    /** Waits for the page's ring lists, which load on a worker thread. */
    static void awaitRingLists(PbAlertRingSelectionActivity page) throws InterruptedException {
        // Up to 100 rounds of 20 ms, about two seconds. On timeout it returns quietly, and the
        // test's later asserts fail instead.
        for (int i = 0; i < 100 && page.sysRingAdapter == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
