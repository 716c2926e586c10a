/*
 * Runs on the worker Handler and flushes the dispatcher's pending events while holding the
 * dispatcher's monitor, the same lock that HandlerLoopTask waits on.
 */
package com.dralatec.traceback.integration;

import com.dralatec.traceback.SafeRunnable;

final class HandlerPostTask extends SafeRunnable {
    private HandlerLoopTask owner;

    HandlerPostTask(HandlerLoopTask owner) {
        this.owner = owner;
    }

    @Override
    public final void safeRun() {
        synchronized (owner.dispatcher) {
            owner.dispatcher.flushPending();
        }
    }
}
