package com.peltaren.lib.allinone.view;

/**
 * Told when another item opens its download panel.
 */
public interface IAioItemViewListener {

    void onOtherItemShown(AioItemView itemView);
}
