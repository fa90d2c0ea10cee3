package com.galrero.pbmobile.utils;

/** A page that asks for quote pushes and can ask for them again (e.g. once the network is back). */
public interface PbAutoRefreshHqWithNetworkInter {

    void requestHqPush();
}
