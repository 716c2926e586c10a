/*
 * Supplies the field list of an object by calling IntegrationUtils.getFields with its flag set to
 * true.
 */
package com.dralatec.traceback.integrations.facebookan;

import com.dralatec.traceback.IntegrationUtils;

import java.lang.reflect.Field;

final class FieldListGetter implements IntegrationUtils.FieldGetter {
    private FacebookInterstitialTracker owner;

    FieldListGetter(FacebookInterstitialTracker owner) {
        this.owner = owner;
    }

    @Override
    public final Field[] get(Object instanceObject) {
        return IntegrationUtils.getFields(instanceObject, true);
    }
}
