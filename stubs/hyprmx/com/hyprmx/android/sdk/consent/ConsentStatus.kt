// Stand-in for the HyprMX SDK's consent status.
package com.hyprmx.android.sdk.consent

enum class ConsentStatus { CONSENT_GIVEN, CONSENT_DECLINED }
