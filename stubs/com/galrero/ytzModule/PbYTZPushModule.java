/*
 * Stand-in for the push ("YTZ") server and its module, which can't be had here. Registered as
 * "PbModuleYTZ" by the Application. It keeps the ring name each alert type was last given and
 * answers every request with a reply (what 1000, reservId the request's owner) to the receiver
 * page: {"1": "0", "2": message, "data": [{"type", "name"}]} listing the rings it holds.
 */
package com.galrero.ytzModule;

import com.galrero.pbmobile.ytz.PbYTZDataPushManager;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

public class PbYTZPushModule implements PbYTZDataPushManager.PbYTZRequestService {

    public static final int MODULE_ID = 90008;
    public static final int FUNCTION_RING_TYPE = 8001;

    private final Map<Integer, String> mRings = new TreeMap<>();
    private int mRequestNO;

    @Override
    public synchronized int sendRingType(int owner, int receiver, int type, String name) {
        int requestNO = ++mRequestNO;
        mRings.put(type, name);
        JSONArray rows = new JSONArray();
        for (Map.Entry<Integer, String> ring : mRings.entrySet()) {
            JSONObject row = new JSONObject();
            row.put("type", String.valueOf(ring.getKey()));
            row.put("name", ring.getValue());
            rows.add(row);
        }
        JSONObject reply = new JSONObject();
        reply.put("1", "0");
        reply.put("2", "ring of type " + type + " set to \"" + name + "\"");
        reply.put("data", rows);
        PbUIManager.getInstance().sendModuleMessage(1000, receiver, MODULE_ID, owner, requestNO,
                FUNCTION_RING_TYPE, reply);
        return requestNO;
    }
}
