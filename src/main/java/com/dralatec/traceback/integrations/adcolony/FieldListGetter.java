/*
 * Supplies IntegrationUtils with an object's field list by delegating to
 * IntegrationUtils.getFields with its flag set to true, for whatever object it is given.
 */
package com.dralatec.traceback.integrations.adcolony;

import com.dralatec.traceback.IntegrationUtils;

import java.lang.reflect.Field;

    final class FieldListGetter implements IntegrationUtils.FieldGetter {

        private TracebackIntegrationBase base;

        FieldListGetter(TracebackIntegrationBase base) {this.base = base;}

        @Override
        public final Field[] get(Object object) {
            return IntegrationUtils.getFields(object, true);
        }


    }
