package com.galrero.commutils.platModule;

/**
 * A module that takes requests by function number, as an H5 page sends them through PbEngine. Each
 * request returns at once with its request number (negative on failure); the module answers later
 * through PbUIManager.sendModuleMessage to page receiver (what 1000, requestNO that number).
 */
public interface PbModuleRequestService {

    /** A request with function number functionNO; param is a JSON object string of its fields. */
    int Request(int owner, int receiver, int functionNO, String param);
}
