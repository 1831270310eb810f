package com.mopub.mobileads

import android.content.Context
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.core.HyprMXIf
import com.mopub.common.MoPub

/**
 * The HyprMX values of an ad unit's extras; a missing key stays null.
 */
class HyprMXConfiguration(val distributorID: String?, val placementName: String?, val userID: String?)

/**
 * Reads the three keys as they stand. Only a missing key gives null; an empty value is passed on
 * as is.
 */
fun generateHyprMXConfiguration(extras: Map<String, String>) =
    HyprMXConfiguration(extras["distributorID"], extras["placementName"], extras["userID"])

class HyprMXAdapterConfiguration {

    /**
     * Starts the SDK with the configuration's distributor ID and user ID and the host's consent
     * answer, then calls back with (null, null) on success, or with a message and
     * ADAPTER_CONFIGURATION_ERROR on failure. Without a distributor ID it fails at once and leaves
     * the SDK alone.
     */
    fun initializeSDKWithHyprMXConfig(
        context: Context,
        hyprMXConfig: HyprMXConfiguration,
        callback: (errorMessage: String?, errorCode: MoPubErrorCode?) -> Unit
    ) {
        hyprMXConfig.distributorID?.let {
            // The host's consent answer is read anew on every call, so a changed answer is passed
            // on the next time this runs.
            val consentStatus =
                if (MoPub.canCollectPersonalInformation()) ConsentStatus.CONSENT_GIVEN else ConsentStatus.CONSENT_DECLINED
            // The callback runs from this listener, so when it runs is up to the controller, not
            // this method.
            HyprMXInitController.initializeSDKWithDistributorId(
                context, it, hyprMXConfig.userID, consentStatus,
                object : HyprMXIf.HyprMXInitializationListener {
                    override fun initializationComplete() = callback(null, null)

                    override fun initializationFailed() =
                        callback("HyprMX SDK initialization failed", MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR)
                }
            )
        } ?: run {
            // Only a null ID takes this path; an empty distributor ID still goes on to the
            // controller.
            callback("No distributorID provided", MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR)
        }
    }
}
