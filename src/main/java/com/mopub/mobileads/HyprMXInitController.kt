package com.mopub.mobileads

import android.content.Context
import android.util.Log
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.core.HyprMX
import com.hyprmx.android.sdk.core.HyprMXIf
import com.hyprmx.android.sdk.core.HyprMXState
import com.mopub.common.MoPub

/**
 * HyprMX SDK initialization logic.
 */

object HyprMXInitController : HyprMXIf.HyprMXInitializationListener {
    /**
     * The first distributor ID passed in stays for the life of the process; later calls must use
     * the same one.
     */
    private var distributorID: String? = null
    private var consentStatus: ConsentStatus? = null

    //--------------------------//
    // Initialization functions //
    //--------------------------//

    private val TAG = "HyprMX"

    /**
     * Callers waiting on the current HyprMX.initialize call; this object is the SDK's single
     * completion listener and fans the result out to them.
     */
    private val initListeners: MutableList<HyprMXIf.HyprMXInitializationListener> = mutableListOf()

    fun initializeSDKWithDistributorId(
        context: Context,
        distributorID: String,
        userID: String?,
        consentStatus: ConsentStatus,
        initializationListener: HyprMXIf.HyprMXInitializationListener
    ) {
        //Valid distributor ID was required to call this method.
        //If distributorID has not been set, set it.
        if (HyprMXInitController.distributorID == null) {
            HyprMXInitController.distributorID = distributorID
        }

        // A different distributor ID never resets state; that caller alone fails, and other
        // waiters are untouched.
        if (HyprMXInitController.distributorID != distributorID) {
            // fail if the app attempts to initialize the SDK with a different DID
            Log.d(TAG, "HyprMX already initialized with another distributor ID")
            initializationListener.initializationFailed()
            return
        }

        // Find userID (manage user ID instance if necessary)
        val finalUserID = HyprMXUtils.manageUserIdWithUserID(context, userID)

        when (HyprMX.getInitializationState()) {
            // A failed earlier init is retried, just like the first attempt.
            HyprMXState.NOT_INITIALIZED, HyprMXState.INITIALIZATION_FAILED -> {
                Log.d(TAG, "Initializing SDK with Distributor Id: $distributorID")
                // Keep track of last consent status passed during initializations calls
                HyprMXInitController.consentStatus = consentStatus

                initListeners.add(initializationListener)

                // Create the arguments for mediation provider call
                val mopubSDKVersion = try {
                    // Read by reflection so the version is sent if the field exists; any failure
                    // leaves an empty string.
                    MoPub::class.java.getDeclaredField("SDK_VERSION").get(null)?.toString()
                } catch (e: Exception) {
                    ""
                }

                HyprMX.setMediationProvider(
                    "mopub",
                    mopubSDKVersion,
                    "6.0.1.0"
                )

                HyprMX.initialize(
                    context = context,
                    distributorId = distributorID,
                    userId = finalUserID,
                    consentStatus = consentStatus,
                    completionListener = this
                )
            }
            // No second initialize call; this caller is told the result of the one already
            // running.
            HyprMXState.INITIALIZING -> {
                Log.d(TAG, "Initialization already in progress.  Waiting for init response")
                initListeners.add(initializationListener)
            }
            HyprMXState.INITIALIZATION_COMPLETE -> {
                // Re-initializes when the resolved user ID differs from the one passed in, and the
                // passed ID is non-blank or is the literal text "null".
                if ((!userID.isNullOrBlank() || userID.equals("null", ignoreCase = true)) && (finalUserID != userID)) {
                    // If we have a new userID (or it was set for the first time) we need to reinit with new user id.
                    Log.d(TAG, "User ID has changed.  Re-initializing.")
                    Log.d(TAG, "Initializing SDK with Distributor Id: $distributorID")
                    // Keep track of last consent status passed during initializations calls
                    HyprMXInitController.consentStatus = consentStatus

                    initListeners.add(initializationListener)

                    HyprMX.initialize(
                        context = context,
                        distributorId = distributorID,
                        userId = finalUserID,
                        consentStatus = consentStatus,
                        completionListener = this
                    )
                } else {
                    // Check consent
                    if (HyprMXInitController.consentStatus != consentStatus) {
                        Log.d(TAG, "Consent status changed.")
                        HyprMXInitController.consentStatus = consentStatus
                        // After init, a consent change is pushed to the SDK directly instead of
                        // through a re-init.
                        HyprMX.setConsentStatus(consentStatus)
                    }

                    // Return quietly
                    initializationListener.initializationComplete()
                }
            }
        }
    }

    override fun initializationComplete() {
        // Listeners are told in the order they were added; the list is cleared after, so each one
        // hears a single result.
        for (listener in initListeners) {
            listener.initializationComplete()
        }
        initListeners.clear()
    }

    /**
     * On failure every waiter is told and dropped; a later call sees INITIALIZATION_FAILED and
     * tries again.
     */
    override fun initializationFailed() {
        for (listener in initListeners) {
            listener.initializationFailed()
        }
        initListeners.clear()
    }
}
