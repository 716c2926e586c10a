/*
 * Runs a long-lived loop that sleeps on the dispatcher's monitor. Each time it is notified, it
 * schedules a HandlerPostTask on the worker's Handler to flush pending events. A notification acts
 * only as a signal to flush and carries no data. The loop runs until its thread is interrupted;
 * the pending events are then stored before the loop exits.
 */
package com.dralatec.traceback.integration;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

final class HandlerLoopTask extends SafeRunnable {
    private static int[] cipherKey = {};
    final EventDispatcher dispatcher;

    // Unpacks two chars per int, deciphers them in blocks of four and keeps the first length chars
    private static String decode(int[] data, int length) {
        char[] block = new char[4];
        char[] chars = new char[data.length << 1];
        int[] key = (int[]) cipherKey.clone();
        for (int i = 0; i < data.length; i += 2) {
            block[0] = (char) (data[i] >>> 16);
            block[1] = (char) data[i];
            block[2] = (char) (data[i + 1] >>> 16);
            block[3] = (char) data[i + 1];
            BlockEncryptor.encryptBlock(block, key);
            chars[i << 1] = block[0];
            chars[(i << 1) + 1] = block[1];
            chars[(i << 1) + 2] = block[2];
            chars[(i << 1) + 3] = block[3];
        }
        return new String(chars, 0, length);
    }

    HandlerLoopTask(EventDispatcher eventDispatcher) {
        dispatcher = eventDispatcher;
    }

    @Override
    public final void safeRun() {
        LogUtils.LogDebug("EventDispatcher",
                "Dispatch loop started: waiting for events to send");
        while (!Thread.currentThread().isInterrupted()) {
            try {
                synchronized (dispatcher) {
                    // wait() releases the dispatcher lock until other code notifies on the
                    // dispatcher. The checks below then run with the lock held again.
                    dispatcher.wait();

                    if (null == dispatcher.handler) {
                        // The handler is fetched lazily. If the worker still has none, this
                        // notification is dropped and the loop goes back to waiting.
                        dispatcher.handler = EventDispatcher.getWorker().getHandler();
                        if (null == dispatcher.handler)
                            continue;
                    }

                    // Clearing every callback and message queued on this handler collapses a burst
                    // of notifications into a single pending flush.
                    dispatcher.handler.removeCallbacksAndMessages(null);

                    // While a send is in progress the flush is delayed by 100 ms; otherwise it is
                    // posted with no delay.
                    dispatcher.handler.postDelayed(new HandlerPostTask(this), EventDispatcher.isSending(dispatcher) ? 100L : 0L);
                }
            } catch (InterruptedException e) {
                LogUtils.LogError("EventDispatcher",
                        "Dispatch loop interrupted: storing the pending events");
                synchronized (dispatcher) {
                    EventDispatcher.storePending(dispatcher);
                }
                break;
            }

        }
    }
}
