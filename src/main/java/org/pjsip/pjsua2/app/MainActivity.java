package org.pjsip.pjsua2.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * Started for an internet call with the extra "phoneNumber": shows a loading view when showLoad
 * is set, makes sure the SIP account is registered and opens CallActivity with the number.
 * CallActivity finishes it. Holds the current SIP account and call.
 */
public class MainActivity extends Activity {

    public static MyCall currentCall;
    public static MyAccount account;
    public static Activity thiz;
    /** Set by the caller before starting this activity, so it opens in its loading state. */
    public static boolean showLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thiz = this;
        if (showLoad) {
            showLoad = false;
            setContentView(new ProgressBar(this));
        }
        if (account == null) Sip.getInstance().login(this);
        Intent i = new Intent(this, CallActivity.class);
        i.putExtra("phoneNumber", getIntent().getStringExtra("phoneNumber"));
        startActivity(i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (thiz == this) thiz = null;
    }
}
