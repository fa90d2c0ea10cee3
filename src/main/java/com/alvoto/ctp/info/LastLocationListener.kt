/*
 * Keeps the most recent non-null Location it has been given, starting from the value passed in.
 * LocationUtil reads the location field after its wait, so a null update leaves the earlier value
 * in place. Provider enable and disable events are only logged.
 */
package com.alvoto.ctp.info

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

internal class LastLocationListener(
        var location: Location?) : LocationListener {

    override fun onLocationChanged(l: Location?) {
        if (l != null) {
            DebugLog.log("LocationUtil", "onLocationChanged->" + l.toString())
            location = l
        } else {
            DebugLog.log("LocationUtil", "onLocationChanged->null")
        }
    }

    override fun onStatusChanged(p: String?, status: Int, extras: Bundle?) {}

    override fun onProviderEnabled(p: String?) {
        DebugLog.log("LocationUtil", "onProviderEnabled->" + p)
    }

    override fun onProviderDisabled(p: String?) {
        DebugLog.log("LocationUtil", "onProviderDisabled->" + p)
    }
}
