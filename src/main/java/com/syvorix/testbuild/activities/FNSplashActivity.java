/*
 * Startup screen: onCreate loads two Roboto fonts into FNskin statics, clears the SIP registration
 * error flag, stores itself in Const.ctx and calls loadSkin, which calls goNext. A null
 * Const.getCode routes to FNLoad. Otherwise the tab screen is started, and the splash waits for
 * Interaction's loadData callback before finishing.
 */
package com.syvorix.testbuild.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.Interaction;
import com.syvorix.testbuild.Logger;
import com.syvorix.testbuild.utils.FNskin;
import com.syvorix.testbuild.utils.PhoneUtil;

import org.json.JSONObject;

public class FNSplashActivity extends AppCompatActivity
{
    private static final String TAG = "SplashActivity";
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        FNskin.gFontRegular = Typeface.createFromAsset(this.getAssets(), "Roboto-Regular.ttf");
        FNskin.gFontLight = Typeface.createFromAsset(this.getAssets(), "Roboto-Light.ttf");

        String data = getString(R.string.msg_subscribed);
        Log.d(TAG, data);
        // Clear the SIP registration error flag shared with other processes
        SharedPreferences settings = getSharedPreferences(Const.SIP_PREFS, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(Const.SIP_REG_ERROR, false);
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        editor.apply();

        Log.d(TAG, data);

        // Const.ctx is assigned before loadSkin, so it already refers to this activity while the
        // rest of startup runs.
        Const.ctx=this;
        loadSkin();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            case MY_PERMISSIONS_REQUEST:
                if (grantResults.length > 0)
                {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                    }
                }
        }
    }

    private void goNext()
    {
        // Start timestamp for the TIME log lines, which print elapsed milliseconds.
        final long time = System.currentTimeMillis();
        if (Const.getCode() == null)
        {
            Intent loadIntent = new Intent(FNSplashActivity.this, FNLoad.class);
            startActivity(loadIntent);
            // The no-argument Handler binds to the current looper, the main one when called from
            // onCreate, so finish runs on the UI thread 1000 ms after FNLoad is launched.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    finish();
                }
            }, 1000);
        }
        else
        {
            Const.gPhoneNumer = Const.getLogin();
            // The splash finishes only when loadData reports back, while FNTabActivity is started
            // right away below.
            Interaction.getInstance().loadData(this, new Interaction.RequestListener()
            {
                @Override
                public void onReceived(JSONObject object)
                {
                    Logger.e(" TIME 3 " + (System.currentTimeMillis() - time));
                    FNSplashActivity.this.finish();
                }
            });
            Intent main = new Intent(this, FNTabActivity.class);
            // CLEAR_TOP brings an existing FNTabActivity forward and closes the activities above
            // it; a screenID extra from the launching intent is passed on unchanged.
            main .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (getIntent().getStringExtra("screenID") != null)
                main.putExtra("screenID", getIntent().getStringExtra("screenID"));
            startActivity(main);
            Logger.e(" TIME 2 " + (System.currentTimeMillis() - time));
        }
    }
    private void loadSkin()
    {
        final long time = System.currentTimeMillis();
        // A non-null code runs FNskin.update before goNext; contacts are fetched only when
        // Const.isConnectedNetwork returns false.
        if (Const.getCode() != null)
        {
            if(!Const.isConnectedNetwork())
                PhoneUtil.fetchContacts(FNSplashActivity.this);
            FNskin.update();
            goNext();
            Logger.e(" TIME 1.1 " + (System.currentTimeMillis() - time));
        }
        else
        {
            goNext();
            Logger.e(" TIME 1.2 " + (System.currentTimeMillis() - time));
        }
    }

}
