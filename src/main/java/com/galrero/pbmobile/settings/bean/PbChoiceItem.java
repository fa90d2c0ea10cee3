package com.galrero.pbmobile.settings.bean;

/**
 * One choice of a choice setting: its id (what is saved) and its name (what is shown).
 */
public class PbChoiceItem {

    public String itemId;
    public String itemName;

    public PbChoiceItem(String itemId, String itemName) {
        this.itemId = itemId;
        this.itemName = itemName;
    }
}
