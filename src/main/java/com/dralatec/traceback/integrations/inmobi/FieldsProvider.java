/*
 * Supplies the field list that the reflective AdUnit search walks on each object, delegating to
 * IntegrationUtils.getFields with its flag set to true.
 */
package com.dralatec.traceback.integrations.inmobi;

import com.dralatec.traceback.IntegrationUtils;

import java.lang.reflect.Field;

final class FieldsProvider implements IntegrationUtils.FieldGetter {
    private AdIntegrationBase owner;

    FieldsProvider(AdIntegrationBase owner) {
        this.owner = owner;
    }

    @Override
    public final Field[] get(Object fromObject) {
        return IntegrationUtils.getFields(fromObject, true);
    }
}
