/*
 * Produces a "longitude,latitude" string for the device, or an empty string when location
 * permission is missing, no network or GPS provider is enabled, or no fix is found. getLocation
 * seeds a LastLocationListener with the last known location and starts a LocationLooperTask on a
 * new thread. It then sleeps two seconds so fresh updates can replace that seed. Finally it
 * unregisters the listener and quits the worker's looper before reading the result, so the calling
 * thread blocks for those two seconds.
 */
package com.alvoto.ctp.info

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object LocationUtil {
    /**
     * 获取 GPS/GSM 定位信息
     */
    fun getLocation(context: Context): String {
        // 检查权限
        if (Build.VERSION.SDK_INT >= 23
            &&
            context.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") !=
            PackageManager.PERMISSION_GRANTED
            &&
            context.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") !=
            PackageManager.PERMISSION_GRANTED) {
            // Below API 23, permissions are granted at install, so the check only runs from 23 on;
            // either fine or coarse permission is enough to continue.
            DebugLog.log("LocationUtil", "Can not get location causes :No permission.")
            return ""
        }
        val lm = context.getSystemService(android.content.Context.LOCATION_SERVICE) as
                LocationManager
        // The chosen provider only decides what the worker listens to; the seed location comes
        // from the separate order in findLastKnownLocation.
        val provider = this.selectProvider(lm)
        DebugLog.log("getLocation", provider.toString())
        if (provider != null) {
            val location = this.findLastKnownLocation(context)
            DebugLog.log("getLastKnownLocation", location.toString())
            val listener = LastLocationListener(location)
            val task = LocationLooperTask(lm, provider, listener)
            val thread = Thread(task)
            thread.start()
            try {
                // 等待位置更新
                Thread.sleep(2000)
            } catch (e: Exception) {
                e.printStackTrace()
                // Restores the interrupt flag that the sleep exception cleared, so callers can
                // still see it.
                Thread.currentThread().interrupt()
            }
            lm.removeUpdates(listener)
            // Quitting ends Looper.loop, so the worker thread can finish.
            task.looper?.quit()
            val last = listener.location
            if (last != null) {
                // Three decimals with a dot whatever the device locale, longitude first: 121.47372
                // and 31.23041 give "121.474,31.230". A zero integer part is dropped, so 0.5 gives
                // ".500".
                val fmt = DecimalFormat("#.000", DecimalFormatSymbols(Locale.US))
                return StringBuilder().run {
                    append(fmt.format(last.longitude)).append(',')
                    append(fmt.format(last.latitude))
                    toString()
                }
            }
            return ""
        }
        DebugLog.log("LocationUtil", "Can not get location causes :No provider enabled.")
        return ""
    }

    /**
     * 查找可用的 Provider
     * 优先级： network > gps
     */
    private fun selectProvider(lm: LocationManager): String? {
        // Only enabled providers are returned; network wins over GPS when both are on, and passive
        // is never chosen here.
        val providers = lm.getProviders(true)
        return when {
            providers.contains(LocationManager.NETWORK_PROVIDER) ->
                LocationManager.NETWORK_PROVIDER
            providers.contains(LocationManager.GPS_PROVIDER) ->
                LocationManager.GPS_PROVIDER
            else -> {
                DebugLog.log("LocationUtil", "Can not get location causes :No Provider")
                return null
            }
        }
    }

    /**
     * 查找 last known location
     * 优先级： network > gps > passive
     */
    @SuppressLint("MissingPermission")
    private fun findLastKnownLocation(context: Context): Location? {
        var location: Location? = null
        val lm = context.getSystemService(android.content.Context.LOCATION_SERVICE) as
                LocationManager
        // Each provider is queried only when it is enabled, and a later one is tried only when
        // every earlier one gave null. For example, network enabled but without a fix falls
        // through to GPS, then to passive.
        if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        }
        if (location == null) {
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            }
            if (location == null && lm.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                location = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
            }
        }
        return location
    }

}
