/*
 * Runs one send pass. If startSending returns true, every pending event goes to the sender, then
 * sent events are removed under the dispatcher's monitor. finishSending is called only when the
 * pass actually started sending.
 */
package com.dralatec.traceback.integration;

import com.dralatec.traceback.SafeRunnable;

final class DispatchTask extends SafeRunnable {
    private EventDispatcher dispatcher;

    DispatchTask(EventDispatcher eventDispatcher) {
        dispatcher = eventDispatcher;
    }

    @Override
    public final void safeRun() {
        boolean sending = dispatcher.startSending();

        if (sending) {
            for (EventItem item : dispatcher.pendingEvents) {
                dispatcher.sender.send(item);
            }
        }

        // removeSent runs even when sending did not start, holding the same monitor that the other
        // dispatcher tasks lock on.
        synchronized (dispatcher) {
            EventDispatcher.removeSent(dispatcher);
        }

        if (sending)
            dispatcher.finishSending();
    }
}
