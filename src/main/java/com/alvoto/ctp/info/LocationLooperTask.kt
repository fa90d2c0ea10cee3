/*
 * Runs on a worker thread and gives that thread a Looper if it has none. It then registers the
 * listener for updates every 1000 ms with no minimum distance and blocks in Looper.loop until the
 * looper saved in the looper field is quit.
 */
package com.alvoto.ctp.info

import android.location.LocationManager
import android.os.Looper

internal class LocationLooperTask(val manager: LocationManager, val provider: String,
                                  val listener: LastLocationListener) : Runnable {

    var looper: Looper? = null

    override fun run() {
        //LocationManager#requestLocationUpdates在子线程中运行需要有Looper环境
        if (Looper.myLooper() == null) {
            Looper.prepare()
        }
        looper = Looper.myLooper()
        try {
            manager.requestLocationUpdates(provider, 1000, 0.0f, listener, Looper.myLooper())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Looper.loop()
    }
}
