package com.dralatec.traceback.integrations.adcolony;

import com.dralatec.traceback.IntegrationUtils;

import java.lang.reflect.Field;

    final class A2Closure8 implements IntegrationUtils.FieldGetter {

        private TracebackIntegrationBase base;

        A2Closure8(TracebackIntegrationBase base) {this.base = base;}

        @Override
        public final Field[] get(Object object) {
            return IntegrationUtils.getFields(object, true);
        }


    }
