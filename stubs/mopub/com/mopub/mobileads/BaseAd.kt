// Stand-in for the MoPub host SDK's ad base class, ad request data and error codes: just what the
// adapter uses, so that a host (the example or a test) can load it as MoPub would.
package com.mopub.mobileads

import android.app.Activity
import android.content.Context
import android.view.View
import com.mopub.common.LifecycleListener

abstract class BaseAd {
    interface LoadListener {
        fun onAdLoaded()
        fun onAdLoadFailed(errorCode: MoPubErrorCode)
    }

    interface InteractionListener {
        fun onAdClicked()
        fun onAdExpanded()
        fun onAdCollapsed()
    }

    /** Set by the host before it calls load. */
    var mLoadListener: LoadListener? = null
    var mInteractionListener: InteractionListener? = null

    abstract fun load(context: Context, adData: AdData)
    abstract fun onInvalidate()
    abstract fun getAdNetworkId(): String
    abstract fun getAdView(): View?
    abstract fun getLifecycleListener(): LifecycleListener?
    abstract fun checkAndInitializeSdk(launcherActivity: Activity, adData: AdData): Boolean
}

class AdData(val adUnit: String?, val extras: Map<String, String>, val adWidth: Int?, val adHeight: Int?)

enum class MoPubErrorCode { ADAPTER_CONFIGURATION_ERROR, NO_FILL }
