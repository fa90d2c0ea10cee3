/*
 * Passes a tag and message to Log.e, but only while the private debugEnabled flag, which starts
 * false, is set.
 */
package com.alvoto.ctp.info

import android.util.Log

class DebugLog {
    companion object {
        private var debugEnabled = false

        fun log(tag: String, msg: String) {
            if (debugEnabled) {
                Log.e(tag, msg)
            }
        }
    }
}
