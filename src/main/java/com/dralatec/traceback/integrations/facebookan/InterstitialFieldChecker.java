/*
 * Accepts a field only when its declared type is exactly InterstitialAd and it holds a non-null
 * value.
 */
package com.dralatec.traceback.integrations.facebookan;

import com.facebook.ads.InterstitialAd;
import com.dralatec.traceback.IntegrationUtils;

final class InterstitialFieldChecker implements IntegrationUtils.ObjectFieldChecker {
    private FacebookInterstitialTracker owner;

    InterstitialFieldChecker(FacebookInterstitialTracker owner) {
        this.owner = owner;
    }

    @Override
    public final boolean check(IntegrationUtils.ObjectField field) {
        // equals on the declared type means a field declared as a subclass or supertype of
        // InterstitialAd does not match.
        if (field.getField().getType().equals(InterstitialAd.class) &&
                field.getValue() != null) {
            return true;
        }

        return false;
    }
}
