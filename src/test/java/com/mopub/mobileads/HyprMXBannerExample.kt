package com.mopub.mobileads

import android.app.Activity
import com.hyprmx.android.sdk.banner.HyprMXBannerView
import com.hyprmx.android.sdk.core.HyprMX
import com.hyprmx.android.sdk.placement.PlacementType
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Plays the MoPub host for HyprMXBanner: registers the account given in -Daccount with the HyprMX
 * stand-in, loads a banner in an Activity for each request in -Drequests, and prints each listener
 * call. The command and its input are in the README.
 */
@RunWith(RobolectricTestRunner::class)
class HyprMXBannerExample {
    @Test
    fun run() {
        // -Daccount is "distributorID:name=TYPE,…", e.g. "1000:top=BANNER,full=INTERSTITIAL". With
        // no colon the destructuring throws, and parts after a second colon are dropped.
        val (distributorID, placements) = System.getProperty("account").split(":")
        // valueOf throws on a type name that PlacementType lacks.
        HyprMX.accounts[distributorID] = pairs(placements).mapValues { PlacementType.valueOf(it.value) }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // -Drequests holds requests separated by ";", each "extras@WIDTHxHEIGHT", e.g.
        // "distributorID=1000,placementName=top@320x50".
        for (request in System.getProperty("requests").split(";")) {
            val (extras, size) = request.split("@")
            // A size that is not two numbers throws NumberFormatException.
            val (width, height) = size.split("x").map { it.toInt() }
            val banner = HyprMXBanner()
            var loaded = false
            Host(banner) {
                // Once a "loaded" report arrives, later reports leave the flag true.
                loaded = loaded || it.startsWith("loaded")
                println("$request -> $it")
            }
            // pairs drops entries without "=" and splits at the first "=", so "a=b=c" gives a to
            // "b=c". A repeated key keeps its last value.
            banner.load(activity, AdData("example", pairs(extras), width, height))
            // The answers are posted to the main looper, so they are run here before the result is
            // checked.
            idle()
            // Only a loaded banner is shown, clicked and invalidated. A request that failed is
            // only printed.
            banner.getAdView()?.takeIf { loaded }?.let {
                activity.setContentView(it)
                it.performClick()
                banner.onInvalidate()
                println("$request -> invalidated, getAdView() is ${banner.getAdView()}")
            }
        }
    }

    /** Reads "key=value,key=value". */
    private fun pairs(text: String) =
        text.split(",").filter { "=" in it }.associate { it.substringBefore("=") to it.substringAfter("=") }
}

/** The host's load and interaction listeners, telling each call to [report]. */
class Host(private val banner: HyprMXBanner, private val report: (String) -> Unit) :
    BaseAd.LoadListener, BaseAd.InteractionListener {
    init {
        banner.mLoadListener = this
        banner.mInteractionListener = this
    }

    override fun onAdLoaded() {
        val size = (banner.getAdView() as HyprMXBannerView).bannerSize
        report("loaded ${size::class.simpleName} ${size.width}x${size.height}")
    }

    override fun onAdLoadFailed(errorCode: MoPubErrorCode) = report("failed $errorCode")
    override fun onAdClicked() = report("clicked")
    override fun onAdExpanded() = report("expanded")
    override fun onAdCollapsed() = report("collapsed")
}
