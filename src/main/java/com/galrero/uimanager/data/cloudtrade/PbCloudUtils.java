package com.galrero.uimanager.data.cloudtrade;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collection;

public class PbCloudUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** Closes closeable (may be null), ignoring a failure. */
    public static void close(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
