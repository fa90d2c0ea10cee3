package com.galrero.h5browser.engine.impl;

import com.galrero.commutils.strbuf.PbSTD;

/**
 * Helpers for the text that modules hand to pages.
 */
public class PbH5Utils {

    /** The UTF-8 text of a module's zero-terminated output buffer. */
    public static String getValidStr(byte[] buf) {
        return PbSTD.getStringFromBytes(buf, 0, buf.length);
    }
}
