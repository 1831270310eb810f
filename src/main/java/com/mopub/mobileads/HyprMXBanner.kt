/*
 * Adapts HyprMX banner ads to the MoPub BaseAd contract for one banner slot. load reads the
 * placement name from the ad data extras and initializes the SDK through the adapter
 * configuration. Once initialization succeeds, it checks that the placement is a banner placement,
 * picks a banner size, and creates and loads a HyprMXBannerView. HyprMX listener callbacks are
 * then passed on to the MoPub load and interaction listeners, and onInvalidate releases the view.
 */
package com.mopub.mobileads

import android.app.Activity
import android.content.Context
import android.view.View
import com.hyprmx.android.sdk.banner.HyprMXBannerListener
import com.hyprmx.android.sdk.banner.HyprMXBannerSize
import com.hyprmx.android.sdk.banner.HyprMXBannerView
import com.hyprmx.android.sdk.core.HyprMX
import com.hyprmx.android.sdk.core.HyprMXErrors
import com.hyprmx.android.sdk.placement.Placement
import com.hyprmx.android.sdk.placement.PlacementType
import com.mopub.common.LifecycleListener
import com.mopub.common.logging.MoPubLog
import com.mopub.common.logging.MoPubLog.log

class HyprMXBanner : BaseAd(), HyprMXBannerListener {

    /**
     * Each banner instance builds its own configuration object, which load uses to start the SDK
     * with settings parsed from the extras.
     */
    private val adapterConfig = HyprMXAdapterConfiguration()
    private val adapterName = HyprMXBanner::class.java.simpleName
    private var placementName: String? = null
    private var adUnitId: String? = null
    private var hyprMXBannerView: HyprMXBannerView? = null
    /**
     * This is looked up again on every access and not cached, so it always follows the current
     * placementName.
     */
    private val placement: Placement
        get() = HyprMX.getPlacement(placementName ?: "")

    /**
     * Clearing the field after destroy means getAdView returns null once the ad is invalidated.
     */
    override fun onInvalidate() {
        hyprMXBannerView?.destroy()
        hyprMXBannerView = null
    }

    override fun getAdNetworkId(): String {
        return placementName ?: ""
    }

    override fun load(context: Context, adData: AdData) {
        // The ad unit is stored first so that every later log line and the misconfiguration report
        // can refer to it.
        adUnitId = adData.adUnit
        log(adUnitId, MoPubLog.AdapterLogEvent.LOAD_ATTEMPTED, adapterName)

        val hyprMXConfig = generateHyprMXConfiguration(adData.extras)
        placementName = hyprMXConfig.placementName

        placementName?.let {
            // This callback is the only route to loading the ad. A non-null error message ends the
            // load, and the banner type check runs only after the SDK has started.
            adapterConfig.initializeSDKWithHyprMXConfig(context, hyprMXConfig) { errorMessage, _ ->
                if (errorMessage != null) {
                    mLoadListener?.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR)
                } else {
                    if (placementTypeMatchesAdUnitType()) {
                        loadHyprAd(context, adData)
                    } else {
                        // The placement's actual type is logged so the mismatch with a banner ad
                        // unit can be traced.
                        logPlacementMisconfiguration(adUnitId, adapterName, placementName, placement.type.toString())
                        mLoadListener?.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR)
                    }
                }
            }
        } ?: run {
            logPlacementNameMissing(adapterName)
            mLoadListener?.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR)
        }
    }

    private fun placementTypeMatchesAdUnitType(): Boolean =
        (PlacementType.BANNER == placement.type)

    private fun loadHyprAd(context: Context, adData: AdData) {
        // If extras are empty, the load is rejected before any size or view work starts.
        if (adData.extras.isEmpty()) {
            log(MoPubLog.AdapterLogEvent.CUSTOM, adapterName, "No extras provided")
            mLoadListener?.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR)
        } else {
            //Set up the HyprMXBannerView
            val hyprMXAdSize: HyprMXBannerSize? = hyprMXBannerSizeFromAdData(adData)
            if (hyprMXAdSize == null) {
                log(MoPubLog.AdapterLogEvent.CUSTOM, adapterName, "No size provided.")
                mLoadListener?.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR)
                return
            }
            // placementName is a mutable property, so it is checked again here instead of assuming
            // the check in load still holds.
            placementName?.let {
                // The listener is attached before loadAd so that no load callback is missed.
                hyprMXBannerView = HyprMXBannerView(context, placementName = it, bannerSize = hyprMXAdSize).apply {
                    listener = this@HyprMXBanner
                    loadAd()
                }
            } ?: run {
                logPlacementNameMissing(adapterName)
                mLoadListener?.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR)
            }
        }
    }

    /**
     * This method will take the incoming ad width and height and match them to a banner size.
     * if there is no match, it will create a custom size.
     * It will return NULL if the width or height is not positive.
     */
    private fun hyprMXBannerSizeFromAdData(adData: AdData): HyprMXBannerSize? {
        val adFormat = adData.extras["adunit_format"]
        // A missing width or height becomes 0, which falls into the invalid-size branch below.
        val adWidth: Int = adData.adWidth ?: 0
        val adHeight: Int = adData.adHeight ?: 0

        // Sizes are tried from largest to smallest, and the first standard size that fits within
        // both requested dimensions wins. For example, a width of 320 with a missing height gives
        // 0 and returns null. A request that fits no standard size becomes a custom size with the
        // exact dimensions.
        val hyprAdSize: HyprMXBannerSize? = if (adHeight > 0 && adWidth > 0) {
            when {
                (adHeight >= HyprMXBannerSize.HyprMXAdSizeSkyScraper.height && adWidth >= HyprMXBannerSize.HyprMXAdSizeSkyScraper.width) ->
                    HyprMXBannerSize.HyprMXAdSizeSkyScraper
                (adHeight >= HyprMXBannerSize.HyprMXAdSizeMediumRectangle.height && adWidth >= HyprMXBannerSize.HyprMXAdSizeMediumRectangle.width) ->
                    HyprMXBannerSize.HyprMXAdSizeMediumRectangle
                (adHeight >= HyprMXBannerSize.HyprMXAdSizeLeaderboard.height && adWidth >= HyprMXBannerSize.HyprMXAdSizeLeaderboard.width) ->
                    HyprMXBannerSize.HyprMXAdSizeLeaderboard
                (adHeight >= HyprMXBannerSize.HyprMXAdSizeBanner.height && adWidth >= HyprMXBannerSize.HyprMXAdSizeBanner.width) ->
                    HyprMXBannerSize.HyprMXAdSizeBanner
                (adHeight >= HyprMXBannerSize.HyprMXAdSizeShort.height && adWidth >= HyprMXBannerSize.HyprMXAdSizeShort.width) ->
                    HyprMXBannerSize.HyprMXAdSizeShort

                //If no size matches are found to the standard fixed sizes then we build a custom
                //size based on the incoming width and height.
                else -> HyprMXBannerSize.HyprMXAdSizeCustom(width = adWidth, height = adHeight)
            }
        } else {
            log(MoPubLog.AdapterLogEvent.CUSTOM, adapterName, "Invalid size provided. h=$adHeight w=$adWidth=")
            null
        }
        // This log runs for both matched and null results.
        log(
            MoPubLog.AdapterLogEvent.CUSTOM,
            adapterName,
            "matched ad size:$adFormat for requesting ad size:${adData.adWidth}x${adData.adHeight} adUnitFormat is:$hyprAdSize"
        )
        return hyprAdSize
    }

    override fun getAdView(): View? = hyprMXBannerView

    override fun getLifecycleListener(): LifecycleListener? = null

    /**
     * Returning false means no SDK setup happens here; initialization is deferred to load.
     */
    override fun checkAndInitializeSdk(launcherActivity: Activity, adData: AdData): Boolean {
        return false
    }

    override fun onAdLoaded(ad: HyprMXBannerView) {
        // Results reach MoPub through HyprMXUtils.runOnUiThread instead of on the thread that made
        // the callback.
        HyprMXUtils.runOnUiThread { mLoadListener?.onAdLoaded() }
    }

    override fun onAdFailedToLoad(ad: HyprMXBannerView, error: HyprMXErrors) {
        // Every HyprMX load error is reported as NO_FILL, and the error details are dropped.
        HyprMXUtils.runOnUiThread { mLoadListener?.onAdLoadFailed(MoPubErrorCode.NO_FILL) }
    }

    override fun onAdClicked(ad: HyprMXBannerView) {
        HyprMXUtils.runOnUiThread { mInteractionListener?.onAdClicked() }
    }

    override fun onAdOpened(ad: HyprMXBannerView) {
        // An opened banner maps to MoPub's expanded state, and a closed one maps to collapsed.
        HyprMXUtils.runOnUiThread { mInteractionListener?.onAdExpanded() }
    }

    override fun onAdClosed(ad: HyprMXBannerView) {
        HyprMXUtils.runOnUiThread { mInteractionListener?.onAdCollapsed() }
    }

    override fun onAdLeftApplication(ad: HyprMXBannerView) {
        // Leaving the application is only logged and is not forwarded to any MoPub listener.
        log(MoPubLog.AdapterLogEvent.CUSTOM, adapterName, "onAdLeftApplication")
    }
}
