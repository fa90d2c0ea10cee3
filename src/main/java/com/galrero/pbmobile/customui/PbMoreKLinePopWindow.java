package com.galrero.pbmobile.customui;

/**
 * The app's drop-down lists.
 */
public class PbMoreKLinePopWindow {

    /** Told the position of the row the user tapped. */
    public interface PopWindowCallBack {
        void popwindowdo(int position);
    }
}
