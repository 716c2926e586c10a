package com.dralatec.traceback.integrations.facebookan;

/**
 * Facebook native ads. Native interstitials are tracked by FacebookInterstitialTracker (AudienceNetworkActivity's
 * NATIVE type) and banners by AdViewTracker; native ads need no listener of their own.
 */
final class FacebookNativeIntegration extends FacebookAdsListener {
}
