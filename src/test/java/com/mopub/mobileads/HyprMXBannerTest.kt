/*
 * Drives HyprMXBanner the way the MoPub host would, with a Host recording each listener call as
 * text in calls, against the network that resetNetwork sets back before each test. Each load runs
 * the main looper so that the network's posted answers arrive, then returns the calls they caused.
 * The tests cover size choice, the errors a load reports and how the SDK's view callbacks reach
 * the host.
 */
package com.mopub.mobileads

import android.app.Activity
import com.hyprmx.android.sdk.banner.HyprMXBannerView
import com.hyprmx.android.sdk.core.HyprMX
import com.hyprmx.android.sdk.core.HyprMXErrors
import com.hyprmx.android.sdk.core.HyprMXState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HyprMXBannerTest {
    /**
     * JUnit makes a new instance for each test, so every test starts with a fresh banner.
     */
    private val banner = HyprMXBanner()
    private val calls = mutableListOf<String>()
    private val configurationError = listOf("failed ADAPTER_CONFIGURATION_ERROR")

    @Before
    fun setUp() {
        resetNetwork()
        Host(banner) { calls += it }
    }

    /**
     * The defaults are the registered account's banner placement "top" in a 320x50 slot. The
     * returned list is calls itself, so the next load clears it.
     */
    private fun load(
        extras: Map<String, String> = mapOf("distributorID" to DISTRIBUTOR_ID, "placementName" to "top"),
        width: Int = 320,
        height: Int = 50
    ): List<String> {
        calls.clear()
        banner.load(Robolectric.buildActivity(Activity::class.java).setup().get(), AdData("unit", extras, width, height))
        // The network answers on the main looper; without idle, calls would still be empty here.
        idle()
        return calls
    }

    @Test
    fun loadsABanner() {
        assertEquals(listOf("loaded HyprMXAdSizeBanner 320x50"), load())
        assertEquals("top", banner.getAdNetworkId())
        banner.onInvalidate()
        assertNull(banner.getAdView())
    }

    @Test
    fun choosesTheLargestFixedSizeThatFitsElseACustomSize() {
        // A 320x480 slot expects the 300x250 rectangle: the 728-wide and 600-tall sizes do not
        // fit, and 300x250 has more area than 320x50. A 200x40 slot fits no fixed size, so a
        // custom size of the slot's own measures is expected.
        for ((slot, size) in listOf(
            300 to 50 to "HyprMXAdSizeShort 300x50",
            320 to 60 to "HyprMXAdSizeBanner 320x50",
            728 to 90 to "HyprMXAdSizeLeaderboard 728x90",
            320 to 480 to "HyprMXAdSizeMediumRectangle 300x250",
            300 to 600 to "HyprMXAdSizeSkyScraper 160x600",
            200 to 40 to "HyprMXAdSizeCustom 200x40"
        )) {
            assertEquals(listOf("loaded $size"), load(width = slot.first, height = slot.second))
        }
    }

    @Test
    fun reportsEachLoadErrorAsAConfigurationError() {
        // These are a missing placement name, a missing distributor ID and the interstitial
        // placement "full".
        for (extras in listOf(
            mapOf("distributorID" to DISTRIBUTOR_ID),
            mapOf("placementName" to "top"),
            mapOf("distributorID" to DISTRIBUTOR_ID, "placementName" to "full")
        )) {
            assertEquals(configurationError, load(extras))
        }
        assertEquals(configurationError, load(width = 0))
        assertEquals(configurationError, load(height = 0))
        // With the account removed and the state set back, as on a new launch, initialization
        // fails and the load is expected to report that too.
        HyprMX.accounts.remove(DISTRIBUTOR_ID)
        HyprMX.state = HyprMXState.NOT_INITIALIZED
        assertEquals(configurationError, load())
    }

    @Test
    fun passesTheSdkCallbacksOnToTheHost() {
        load()
        val view = banner.getAdView() as HyprMXBannerView
        // This drops the "loaded" call, so only the callbacks below remain.
        calls.clear()
        view.performClick()
        banner.onAdOpened(view)
        banner.onAdClosed(view)
        // Opened and closed are expected to become expanded and collapsed, and the SDK's NO_FILL
        // to reach onAdLoadFailed as MoPub's NO_FILL.
        banner.onAdFailedToLoad(view, HyprMXErrors.NO_FILL)
        assertEquals(listOf("clicked", "expanded", "collapsed", "failed NO_FILL"), calls)
    }
}
