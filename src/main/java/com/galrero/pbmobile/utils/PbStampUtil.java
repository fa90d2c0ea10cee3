package com.galrero.pbmobile.utils;

import android.app.Activity;

import com.galrero.commutils.fileutils.PbLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Time stamps of a run of steps (such as a login): resetFirstStamp starts a run, stampTime notes
 * each step with the milliseconds since the start, dumpStampFile writes the run to a file.
 */
public class PbStampUtil {

    private static PbStampUtil sInstance;

    private final StringBuilder mStamps = new StringBuilder();
    private long mFirstStamp = System.currentTimeMillis();

    public static synchronized PbStampUtil getInstance() {
        if (sInstance == null) {
            sInstance = new PbStampUtil();
        }
        return sInstance;
    }

    public synchronized void resetFirstStamp(Activity activity, String name) {
        mStamps.setLength(0);
        mFirstStamp = System.currentTimeMillis();
        mStamps.append(name).append('\n');
    }

    public synchronized void stampTime(String step) {
        mStamps.append(System.currentTimeMillis() - mFirstStamp).append(" ms ").append(step).append('\n');
    }

    /** Writes the run to files/stamp/&lt;name&gt;.txt of the app; append: add it to the file's earlier runs. */
    public synchronized void dumpStampFile(Activity activity, String name, boolean append) {
        if (activity == null) {
            return;
        }
        File file = new File(activity.getFilesDir(), "stamp/" + name + ".txt");
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file, append)) {
            out.write(mStamps.toString());
        } catch (IOException e) {
            PbLog.e("PbStampUtil", file + ": " + e.getMessage());
        }
    }
}
