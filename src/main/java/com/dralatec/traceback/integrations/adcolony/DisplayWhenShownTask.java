/*
 * Polls on the UI handler until the view counts as shown: each safeRun asks
 * TracebackIntegrationBase.displayIfShown and, while that returns false, posts itself again.
 */
package com.dralatec.traceback.integrations.adcolony;

import android.os.Handler;
import android.view.View;

import com.dralatec.traceback.SafeRunnable;

    final class DisplayWhenShownTask extends SafeRunnable {

        private TracebackIntegrationBase base;
        private View view;
        private Handler uiHandler;

        DisplayWhenShownTask(TracebackIntegrationBase base, View view, Handler uiHandler) {
            this.base = base;
            this.view = view;
            this.uiHandler = uiHandler;
        }

        @Override
        public final void safeRun() {
            if (!TracebackIntegrationBase.displayIfShown(base, view)) {
                // Reposting this same instance keeps its base, view and handler; there is no retry
                // count, so it repeats until displayIfShown returns true.
                uiHandler.post(this);
            }
        }


    }
