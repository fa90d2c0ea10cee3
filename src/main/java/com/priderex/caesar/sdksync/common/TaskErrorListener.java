/*
 * Acts as the Volley error callback for one ParamCollectTask: it forwards the error to handleError
 * first, then clears DeviceInfo.requesting.
 */
package com.priderex.caesar.sdksync.common;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class TaskErrorListener implements Response.ErrorListener {
    private ParamCollectTask task;

    TaskErrorListener(ParamCollectTask task) {
        this.task = task;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        task.handleError(error);
        // The request is over: getDeviceId may run again.
        DeviceInfo.requesting = false;
    }
}
