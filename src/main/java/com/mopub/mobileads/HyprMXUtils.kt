package com.mopub.mobileads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.mopub.common.logging.MoPubLog
import com.mopub.common.logging.MoPubLog.log
import java.util.UUID

object HyprMXUtils {
    private const val PREFERENCES_NAME = "hyprmx_mopub_adapter"
    private const val USER_ID_KEY = "userID"

    /**
     * Runs the action at once on the main thread, else posts it to the main looper.
     */
    fun runOnUiThread(action: () -> Unit) {
        // Comparing loopers tells the main thread apart. From any other thread the action runs
        // later, after this method has returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            Handler(Looper.getMainLooper()).post { action() }
        }
    }

    /**
     * A given user ID is kept and returned. With none (null, blank or the text "null") the kept ID
     * is returned, made as a random UUID and kept on first use, so every later call and launch uses it.
     */
    fun manageUserIdWithUserID(context: Context, userID: String?): String {
        val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        // Blank text and the text "null" in any letter case count as no ID, so neither is ever
        // stored.
        val finalUserID = userID?.takeUnless { it.isBlank() || it.equals("null", ignoreCase = true) }
            ?: preferences.getString(USER_ID_KEY, null)
            ?: UUID.randomUUID().toString()
        // Written even when unchanged, so a given ID replaces the kept one and later calls without
        // an ID reuse it. apply updates memory at once and writes to disk later.
        preferences.edit().putString(USER_ID_KEY, finalUserID).apply()
        return finalUserID
    }
}

fun logPlacementNameMissing(adapterName: String) {
    log(MoPubLog.AdapterLogEvent.CUSTOM, adapterName, "No placementName provided in the ad unit's extras")
}

fun logPlacementMisconfiguration(adUnitId: String?, adapterName: String, placementName: String?, placementType: String) {
    log(
        MoPubLog.AdapterLogEvent.CUSTOM,
        adapterName,
        "Ad unit $adUnitId uses placement $placementName of type $placementType, not a banner placement"
    )
}
