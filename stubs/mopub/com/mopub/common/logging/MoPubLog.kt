// Stand-in for the MoPub host SDK's logger: writes each line to android.util.Log.
package com.mopub.common.logging

import android.util.Log

object MoPubLog {
    enum class AdapterLogEvent { LOAD_ATTEMPTED, CUSTOM }

    fun log(event: AdapterLogEvent, vararg args: Any?) = log(null, event, *args)

    fun log(identifier: String?, event: AdapterLogEvent, vararg args: Any?) {
        Log.d("MoPub", listOfNotNull(identifier, event, *args).joinToString(" "))
    }
}
