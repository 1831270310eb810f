/*
 * Tests initializeSDKWithHyprMXConfig against the HyprMX and MoPub objects, and holds the helpers
 * both test classes share. Each call's callback adds the error code's name, or "complete" when
 * there is none, to results, so the order of results shows when each callback fired relative to
 * idle. Because HyprMX and MoPub are process-wide objects, every test first calls resetNetwork.
 */
package com.mopub.mobileads

import android.os.Looper
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.core.HyprMX
import com.hyprmx.android.sdk.core.HyprMXState
import com.hyprmx.android.sdk.placement.PlacementType
import com.mopub.common.MoPub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

const val DISTRIBUTOR_ID = "1000"

/**
 * One banner and one interstitial placement; the banner tests load "full" to get a placement of
 * the wrong type.
 */
val ACCOUNT = mapOf("top" to PlacementType.BANNER, "full" to PlacementType.INTERSTITIAL)

/** The network as each test starts: the account registered, nothing initialized, no consent. */
fun resetNetwork() {
    // Without this, the state, account and consent left by an earlier test would carry into the
    // next one.
    HyprMX.accounts[DISTRIBUTOR_ID] = ACCOUNT
    HyprMX.state = HyprMXState.NOT_INITIALIZED
    MoPub.personalInformationAllowed = false
}

/**
 * The network posts its answers to initialize and to loadAd on the main looper, and the tests see
 * them only after this runs it.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

@RunWith(RobolectricTestRunner::class)
class HyprMXInitControllerTest {
    private val results = mutableListOf<String>()

    @Before
    fun setUp() = resetNetwork()

    private fun initialize(distributorID: String? = DISTRIBUTOR_ID, userID: String? = null) =
        HyprMXAdapterConfiguration().initializeSDKWithHyprMXConfig(
            RuntimeEnvironment.getApplication(), HyprMXConfiguration(distributorID, "top", userID)
        ) { _, errorCode -> results += errorCode?.name ?: "complete" }

    @Test
    fun initializesTheSdk() {
        initialize(userID = "user-1")
        // HyprMX.initialize sets INITIALIZING at once and posts its result, so the state is caught
        // here before idle.
        assertEquals(HyprMXState.INITIALIZING, HyprMX.getInitializationState())
        idle()
        assertEquals(listOf("complete"), results)
        assertEquals(HyprMXState.INITIALIZATION_COMPLETE, HyprMX.getInitializationState())
        assertEquals("user-1", HyprMX.userId)
        // resetNetwork left personal information disallowed, which maps to CONSENT_DECLINED.
        assertEquals(ConsentStatus.CONSENT_DECLINED, HyprMX.consentStatus)
    }

    @Test
    fun callersWhileInitializingHearTheOneResultAndAnotherDistributorIdFailsAlone() {
        initialize()
        initialize()
        initialize("2000")
        // The call with another distributor ID fails before idle, while the two callers with the
        // same ID wait for the one pending completion.
        assertEquals(listOf("ADAPTER_CONFIGURATION_ERROR"), results)
        idle()
        assertEquals(listOf("ADAPTER_CONFIGURATION_ERROR", "complete", "complete"), results)
    }

    @Test
    fun failedInitializationIsTriedAgainByTheNextCall() {
        HyprMX.accounts.remove(DISTRIBUTOR_ID)
        initialize()
        idle()
        assertEquals(HyprMXState.INITIALIZATION_FAILED, HyprMX.getInitializationState())
        HyprMX.accounts[DISTRIBUTOR_ID] = ACCOUNT
        // A failed initialization is expected to be run again, not answered with the old failure.
        initialize()
        idle()
        assertEquals(listOf("ADAPTER_CONFIGURATION_ERROR", "complete"), results)
    }

    @Test
    fun changedConsentAfterCompletionReachesTheSdkAndCompletesAtOnce() {
        initialize()
        idle()
        MoPub.personalInformationAllowed = true
        initialize()
        // Both completes appear without a second idle, so the second call is expected to answer at
        // once and only pass the new consent on.
        assertEquals(listOf("complete", "complete"), results)
        assertEquals(ConsentStatus.CONSENT_GIVEN, HyprMX.consentStatus)
        assertEquals(HyprMXState.INITIALIZATION_COMPLETE, HyprMX.getInitializationState())
    }

    @Test
    fun withoutUserIdTheSameKeptIdIsUsedOnEveryCall() {
        initialize()
        idle()
        val keptID = HyprMX.userId
        assertNotNull(keptID)
        // The state is set back so the next call initializes again; the text "null" is expected to
        // count as no user ID, so the kept ID is sent once more.
        HyprMX.state = HyprMXState.NOT_INITIALIZED
        initialize(userID = "null")
        idle()
        assertEquals(keptID, HyprMX.userId)
    }

    @Test
    fun configurationWithoutDistributorIdFailsWithoutInitializing() {
        initialize(distributorID = null)
        // With no distributor ID the callback fires at once, so no idle is needed and the state
        // stays NOT_INITIALIZED.
        assertEquals(listOf("ADAPTER_CONFIGURATION_ERROR"), results)
        assertEquals(HyprMXState.NOT_INITIALIZED, HyprMX.getInitializationState())
    }
}
