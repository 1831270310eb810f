// Stand-in for the MoPub host SDK's entry point and lifecycle listener type.
package com.mopub.common

object MoPub {
    @JvmField
    val SDK_VERSION = "stand-in"

    /** The host app's consent answer: false until the host app sets it. */
    var personalInformationAllowed = false

    fun canCollectPersonalInformation() = personalInformationAllowed
}

interface LifecycleListener
