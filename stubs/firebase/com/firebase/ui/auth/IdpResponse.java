package com.firebase.ui.auth;

import android.content.Intent;

/**
 * Stand-in for FirebaseUI's IdpResponse: the outcome of PhoneSignInActivity, carried in its result
 * intent. A user who backs out gives no result intent, and so no response.
 */
public class IdpResponse {

    private static final String EXTRA_PHONE = "com.firebase.ui.auth.PHONE";
    private static final String EXTRA_ERROR = "com.firebase.ui.auth.ERROR";

    private final String phoneNumber;
    private final FirebaseUiException error;

    IdpResponse(String phoneNumber, FirebaseUiException error) {
        this.phoneNumber = phoneNumber;
        this.error = error;
    }

    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null
                || !(resultIntent.hasExtra(EXTRA_PHONE) || resultIntent.hasExtra(EXTRA_ERROR))) {
            return null;
        }
        return new IdpResponse(resultIntent.getStringExtra(EXTRA_PHONE),
                (FirebaseUiException) resultIntent.getSerializableExtra(EXTRA_ERROR));
    }

    Intent toIntent() {
        Intent intent = new Intent();
        if (phoneNumber != null) {
            intent.putExtra(EXTRA_PHONE, phoneNumber);
        }
        if (error != null) {
            intent.putExtra(EXTRA_ERROR, error);
        }
        return intent;
    }

    /**
     * Why sign-in failed, or null when it did not.
     */
    public FirebaseUiException getError() {
        return error;
    }
}
