package com.syvorix.testbuild.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvorix.testbuild.Logger;
import com.syvorix.testbuild.activities.FNRegistration;

/**
 * Receives the install referrer (com.android.vending.INSTALL_REFERRER) and keeps it for the
 * referral field of FNRegistration, which it also fills at once when registration is showing.
 */
public class RefReceiver extends BroadcastReceiver {

    public static String referrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        referrer = intent.getStringExtra("referrer");
        Logger.d(this, "referrer " + referrer);
        if (referrer != null && FNRegistration.referListener != null)
            FNRegistration.referListener.onReceive(referrer);
    }
}
