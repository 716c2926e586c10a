package com.dralatec.traceback.integrations.mopub;

import android.os.Handler;
import android.os.Looper;

/**
 * Child class of {@link MopubNativeTracker} that installs the map hook
 * on the main thread.
 */
final class MainThreadMopubTracker extends MopubNativeTracker {

    MainThreadMopubTracker(TracebackMoPub sdk) {
        super(sdk);

        // The hook is installed later on the main looper rather than inside this constructor,
        // whatever thread calls it.
        new Handler(Looper.getMainLooper()).post(new InstallMapHook(this));
    }
}
