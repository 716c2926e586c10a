package com.dralatec.traceback.integration;

import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;

final class DispatchTask extends SafeRunnable {
    private EventDispatcher manager;

    DispatchTask(EventDispatcher eventDispatcher) {
        manager = eventDispatcher;
    }

    @Override
    public final void safeRun() {
        boolean static_session = manager.isStaticSession();

        if (static_session) {
            for (EventItem item : (ArrayList<EventItem>) manager.pendingEvents) {
                manager.sender.send(item);
            }
        }

        synchronized (manager) {
            EventDispatcher.removeSent(manager);
        }

        if (static_session)
            manager.finishSending();
    }
}
