/*
 * Acts as the app's Android account authenticator. When an account is added, addAccount hands back
 * an intent that opens AuthenticatorActivity with the caller's response object attached.
 * getAuthToken answers at once with the account's name plus the fixed type and token from
 * Constants. The stored context is used only to build that intent, and the remaining operations
 * return null.
 */
package com.syvorix.testbuild.utils;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Authenticator extends AbstractAccountAuthenticator {
    private final Context mContext;

    public Authenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        final Intent intent = new Intent(mContext, AuthenticatorActivity.class);
        // The literal key equals AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, and
        // AccountAuthenticatorActivity reads this extra in its onCreate.
        intent.putExtra("accountAuthenticatorResponse", response);
        final Bundle bundle = new Bundle();
        // AccountManager starts the intent stored under "intent", which is the value of
        // AccountManager.KEY_INTENT.
        bundle.putParcelable("intent", intent);
        return bundle;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        // The result holds the account name, the fixed type and token from Constants, whatever
        // authTokenType was asked for.
        final Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, Constants.ACCOUNT_TYPE);
        result.putString(AccountManager.KEY_AUTHTOKEN, Constants.ACCOUNT_TOKEN);
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] requiredFeatures) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        return null;
    }

}
