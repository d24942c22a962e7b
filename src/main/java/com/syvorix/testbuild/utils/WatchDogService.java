/*
 * On the first intent it starts a repeating timer that sends a local broadcast with
 * BROADCAST_ACTION every 3 seconds, as a periodic tick for receivers registered with
 * LocalBroadcastManager.
 */
package com.syvorix.testbuild.utils;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvorix.testbuild.FNApplication;
import com.syvorix.testbuild.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class WatchDogService extends IntentService {

    /**
     * Static, so the timer outlives this IntentService instance, which stops once onHandleIntent
     * returns; later intents find it set and start nothing new.
     */
    private static Timer timer;

    /**
     * Built when the class loads, so the application context must exist by then.
     */
    public static final String BROADCAST_ACTION = FNApplication.getAppContext().getPackageName() + ".BROADCAST";

    private boolean isStarted = false;

    public WatchDogService() {
        super("WatchDogService");
    }

    public WatchDogService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (timer == null) {

            isStarted = true;

            timer = new Timer();

            TimerTask timerTask = new TimerTask() {

                @Override
                public void run() {

                    Logger.e("on watchdog");

                    Intent intent = new Intent(BROADCAST_ACTION);
                    LocalBroadcastManager.getInstance(WatchDogService.this).sendBroadcast(intent);

                }
            };

            // The first tick fires at once, then every 3000 ms.
            timer.schedule(timerTask, 0, 3000);

        }

    }
}
