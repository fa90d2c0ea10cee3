package com.galrero.pbmobile.trade.tradedetailpages.expandlayout;

/**
 * A screen whose list area expands over its header and collapses again, with an animation; while
 * it runs the lists hold back their updates and reload when it ends.
 */
public interface IExpandingListLayout {

    /** Whether the expand or collapse animation is running. */
    boolean isContentExpanding();

    /** Replaces the listener told when an expand or collapse starts and ends. */
    void setOnExpandingFinishedListener(OnExpandingListener listener);

    interface OnExpandingListener {
        void onExpandingStart();

        void onExpandingEnd();

        void onCollapseStart();

        void onCollapseEnd();
    }
}
