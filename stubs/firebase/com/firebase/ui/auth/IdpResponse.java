package com.firebase.ui.auth;

import android.content.Intent;

/**
 * Stand-in for FirebaseUI's IdpResponse: the outcome of PhoneSignInActivity, carried in its result
 * intent. A user who backs out gives no result intent, and so no response.
 */
public class IdpResponse {

    private static final String EXTRA_PHONE = "com.firebase.ui.auth.PHONE";

    private final String phoneNumber;

    IdpResponse(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null || !resultIntent.hasExtra(EXTRA_PHONE)) {
            return null;
        }
        return new IdpResponse(resultIntent.getStringExtra(EXTRA_PHONE));
    }

    Intent toIntent() {
        return new Intent().putExtra(EXTRA_PHONE, phoneNumber);
    }

    /**
     * Why sign-in failed: never, as the stand-in's sign-in screen signs in every number typed.
     */
    public FirebaseUiException getError() {
        return null;
    }
}
