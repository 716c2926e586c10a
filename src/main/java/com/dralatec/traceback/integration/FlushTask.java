/*
 * Writes a snapshot of the dispatcher to its storage while holding the storage's monitor, so other
 * code that locks on storage cannot interleave with the write.
 */
package com.dralatec.traceback.integration;

import com.dralatec.traceback.SafeRunnable;

final class FlushTask extends SafeRunnable {
    private EventDispatcher dispatcher;

    FlushTask(EventDispatcher eventDispatcher) {
        dispatcher = eventDispatcher;
    }

    @Override
    public final void safeRun() {
        synchronized (dispatcher.storage) {
            dispatcher.storage.persist(dispatcher.snapshot());
        }
    }
}
