package com.syvorix.testbuild;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * Keeps the application context for the classes whose static initialisers read it
 * (Interaction, DBController, WatchDogService).
 */
public class FNApplication extends Application {

    private static FNApplication instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
    }

    public static FNApplication get() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }
}
