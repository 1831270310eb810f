// Stand-in for the HyprMX SDK's core: a plain ad network with no server. The accounts it serves are
// registered in `accounts` by the example or a test, as the network's dashboard would hold them;
// its answers come later on the main looper, as a network's would.
package com.hyprmx.android.sdk.core

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.placement.Placement
import com.hyprmx.android.sdk.placement.PlacementType

enum class HyprMXState { NOT_INITIALIZED, INITIALIZING, INITIALIZATION_COMPLETE, INITIALIZATION_FAILED }

enum class HyprMXErrors { NO_FILL }

interface HyprMXIf {
    interface HyprMXInitializationListener {
        fun initializationComplete()
        fun initializationFailed()
    }
}

object HyprMX {
    /** Distributor ID to the type of each of its placements, by placement name. */
    val accounts = mutableMapOf<String, Map<String, PlacementType>>()
    /** Moved by initialize; a test may set it back, as a new launch would. */
    var state = HyprMXState.NOT_INITIALIZED
    var userId: String? = null
        private set
    var consentStatus: ConsentStatus? = null
        private set
    private var placements = emptyMap<String, PlacementType>()

    fun setMediationProvider(mediator: String, mediatorSDKVersion: String?, adapterVersion: String) {}

    fun initialize(
        context: Context,
        distributorId: String,
        userId: String?,
        consentStatus: ConsentStatus,
        completionListener: HyprMXIf.HyprMXInitializationListener
    ) {
        state = HyprMXState.INITIALIZING
        this.userId = userId
        this.consentStatus = consentStatus
        Handler(Looper.getMainLooper()).post {
            val account = accounts[distributorId]
            placements = account ?: emptyMap()
            if (account != null) {
                state = HyprMXState.INITIALIZATION_COMPLETE
                completionListener.initializationComplete()
            } else {
                state = HyprMXState.INITIALIZATION_FAILED
                completionListener.initializationFailed()
            }
        }
    }

    fun getInitializationState() = state

    /** An unknown name gives an INVALID placement. */
    fun getPlacement(placementName: String) = Placement(placements[placementName] ?: PlacementType.INVALID)

    fun setConsentStatus(consentStatus: ConsentStatus) {
        this.consentStatus = consentStatus
    }
}
