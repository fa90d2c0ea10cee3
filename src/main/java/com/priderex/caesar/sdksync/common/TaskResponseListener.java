/*
 * Volley success listener that hands the JSON reply to its ParamCollectTask, then clears
 * DeviceInfo.requesting so another device-id request can start.
 */
package com.priderex.caesar.sdksync.common;

import com.android.volley.Response;

import org.json.JSONObject;

final class TaskResponseListener implements Response.Listener<JSONObject> {
    private ParamCollectTask task;

    TaskResponseListener(ParamCollectTask task) {
        this.task = task;
    }

    @Override
    public final void onResponse(JSONObject response) {
        task.handleResponse(response);
        // The request is over: getDeviceId may run again.
        DeviceInfo.requesting = false;
    }
}
