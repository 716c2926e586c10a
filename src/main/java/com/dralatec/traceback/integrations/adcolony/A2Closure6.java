package com.dralatec.traceback.integrations.adcolony;

import android.os.Handler;
import android.view.View;

import com.dralatec.traceback.SafeRunnable;

    final class A2Closure6 extends SafeRunnable {

        private TracebackIntegrationBase base;
        private View v;
        private Handler uiHandler;

        A2Closure6(TracebackIntegrationBase base, View v, Handler uiHandler) {
            this.base = base;
            this.v = v;
            this.uiHandler = uiHandler;
        }

        @Override
        public final void safeRun() {
            if (!TracebackIntegrationBase.access$3700(base, v)) {
                uiHandler.post(this);
            }
        }


    }
