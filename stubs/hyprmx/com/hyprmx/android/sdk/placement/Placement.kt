// Stand-in for the HyprMX SDK's placement and its types.
package com.hyprmx.android.sdk.placement

enum class PlacementType { INTERSTITIAL, REWARDED, BANNER, INVALID }

class Placement(val type: PlacementType)
