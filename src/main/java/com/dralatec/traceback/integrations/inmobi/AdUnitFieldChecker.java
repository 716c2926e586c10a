/*
 * Accepts a reflected field during the AdUnit search only when its declared type is AdUnit or a
 * subtype and it holds a non-null value.
 */
package com.dralatec.traceback.integrations.inmobi;

import com.inmobi.ads.AdUnit;
import com.dralatec.traceback.IntegrationUtils;

final class AdUnitFieldChecker implements IntegrationUtils.ObjectFieldChecker {
    private AdIntegrationBase owner;

    AdUnitFieldChecker(AdIntegrationBase owner) {
        this.owner = owner;
    }

    @Override
    public final boolean check(IntegrationUtils.ObjectField objectField) {
        return AdUnit.class.isAssignableFrom(objectField.getField().getType()) && objectField.getValue() != null;
    }
}
