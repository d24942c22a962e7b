/*
 * Account screen started from Authenticator.addAccount; it only runs the
 * AccountAuthenticatorActivity setup, which reads the response extra.
 */
package com.syvorix.testbuild.utils;

import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.os.Bundle;

public class AuthenticatorActivity extends AccountAuthenticatorActivity {
    private AccountManager mAccountManager;

    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
    }
}
