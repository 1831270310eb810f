// Stand-in for the HyprMX SDK's banner view, its listener and its sizes. The view is a plain
// solid-colour box that loads when its placement is a banner of the initialized account.
package com.hyprmx.android.sdk.banner

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import com.hyprmx.android.sdk.core.HyprMX
import com.hyprmx.android.sdk.core.HyprMXErrors
import com.hyprmx.android.sdk.placement.PlacementType

interface HyprMXBannerListener {
    fun onAdLoaded(ad: HyprMXBannerView)
    fun onAdFailedToLoad(ad: HyprMXBannerView, error: HyprMXErrors)
    fun onAdClicked(ad: HyprMXBannerView)
    fun onAdOpened(ad: HyprMXBannerView)
    fun onAdClosed(ad: HyprMXBannerView)
    fun onAdLeftApplication(ad: HyprMXBannerView)
}

sealed class HyprMXBannerSize(val width: Int, val height: Int) {
    object HyprMXAdSizeShort : HyprMXBannerSize(300, 50)
    object HyprMXAdSizeBanner : HyprMXBannerSize(320, 50)
    object HyprMXAdSizeMediumRectangle : HyprMXBannerSize(300, 250)
    object HyprMXAdSizeLeaderboard : HyprMXBannerSize(728, 90)
    object HyprMXAdSizeSkyScraper : HyprMXBannerSize(160, 600)
    class HyprMXAdSizeCustom(width: Int, height: Int) : HyprMXBannerSize(width, height)
}

class HyprMXBannerView(context: Context, val placementName: String, val bannerSize: HyprMXBannerSize) : View(context) {
    var listener: HyprMXBannerListener? = null

    init {
        setBackgroundColor(Color.rgb(0, 120, 215))
        minimumWidth = bannerSize.width
        minimumHeight = bannerSize.height
        setOnClickListener { listener?.onAdClicked(this) }
    }

    fun loadAd() {
        Handler(Looper.getMainLooper()).post {
            if (HyprMX.getPlacement(placementName).type == PlacementType.BANNER) {
                listener?.onAdLoaded(this)
            } else {
                listener?.onAdFailedToLoad(this, HyprMXErrors.NO_FILL)
            }
        }
    }

    /** No callback comes after this. */
    fun destroy() {
        listener = null
    }
}
