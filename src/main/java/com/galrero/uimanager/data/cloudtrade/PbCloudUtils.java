/*
 * Passes the collection-emptiness check and quiet closing on to the ocrsdk Utils helpers, so
 * cloud-trade code can reach them through this class.
 */
package com.galrero.uimanager.data.cloudtrade;

import com.galrero.uimanager.data.ocrsdk.Utils;

import java.io.Closeable;
import java.util.Collection;

public class PbCloudUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return Utils.isEmpty(collection);
    }

    /** Closes closeable (may be null), ignoring a failure. */
    public static void close(Closeable closeable) {
        Utils.close(closeable);
    }
}
