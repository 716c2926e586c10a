package com.dralatec.traceback;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.dralatec.traceback.integration.ActivityTracker;
import com.dralatec.traceback.integration.AdEventHandler;
import com.dralatec.traceback.integration.EventDispatcher;
import com.dralatec.traceback.integration.NetworkStateReceiver;
import com.dralatec.traceback.integration.TrackerBootstrap;

/** The SDK's entry point for the host app. */
public final class DralatecTraceback {
    private static Application application;
    private static AdEventHandler adEventHandler;
    private static ActivityTracker activityTracker;
    private static AdListener adListener;

    /**
     * Starts the SDK from the host's activity, once per application: the event dispatcher and its worker, the ad-event
     * handler on the local bus, activity tracking, the ad-network integrations, and the network and package-added receivers.
     */
    public static synchronized void start(Activity activity) {
        Application app = activity.getApplication();
        if (app == application) {
            return;
        }
        if (activityTracker != null) {
            // another application (a new process in all but name): its tracker goes, its dispatcher is replaced below
            activityTracker.unregister();
        }
        application = app;
        EventDispatcher.start(app);
        adEventHandler = new AdEventHandler();
        adEventHandler.setListener(adListener);
        adEventHandler.register(app);
        activityTracker = ActivityTracker.create(app, activity);
        EventDispatcher.getInstance().loadIntegrations(activity);
        app.registerReceiver(new NetworkStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        BroadcastReceiver packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                adEventHandler.refreshPackages(context.getPackageManager().getInstalledApplications(0));
            }
        };
        IntentFilter packageAdded = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageAdded.addDataScheme("package");
        app.registerReceiver(packageReceiver, packageAdded);
        ((TrackerBootstrap) TrackerBootstrap.getInstance()).start(app);
    }

    public static void setAdListener(AdListener listener) {
        adListener = listener;
        if (adEventHandler != null) {
            adEventHandler.setListener(listener);
        }
    }

    /** Asks the collection server for the user's ad actions; the answer goes to the callback, on the SDK's worker. */
    public static void getUserAdActions(UserAdActionsCallback callback) {
        EventDispatcher.getInstance().requestAdActions(callback);
    }
}
