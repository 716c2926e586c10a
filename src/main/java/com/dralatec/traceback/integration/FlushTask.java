package com.dralatec.traceback.integration;

import com.dralatec.traceback.SafeRunnable;

final class FlushTask extends SafeRunnable {
    private EventDispatcher manager;

    FlushTask(EventDispatcher eventDispatcher) {
        manager = eventDispatcher;
    }

    @Override
    public final void safeRun() {
        synchronized (manager.storage) {
            manager.storage.persist(manager.snapshot());
        }
    }
}
