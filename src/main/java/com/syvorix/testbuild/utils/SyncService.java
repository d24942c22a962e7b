/*
 * Hands the system the binder of one SyncAdapter, built on the application context.
 */
package com.syvorix.testbuild.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the system the app's contacts sync adapter.
 */
public class SyncService extends Service {

    /**
     * Static, so every instance of the service shares the same adapter.
     */
    private static SyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        // The class lock and null check let only the first onCreate build the adapter.
        synchronized (SyncService.class) {
            if (syncAdapter == null) syncAdapter = new SyncAdapter(getApplicationContext(), true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
