package com.google.firebase.auth;

import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

/**
 * Stand-in for Firebase Authentication's FirebaseAuth (the sign-in servers can't be reached here).
 * The user signed in by the stand-in phone sign-in screen (com.firebase.ui.auth.PhoneSignInActivity)
 * is kept in SharedPreferences and is the current user until another number signs in.
 */
public class FirebaseAuth {

    private static final String PREFS = "com.google.firebase.auth";
    private static final String KEY_PHONE = "phoneNumber";

    private static FirebaseAuth instance;

    private final SharedPreferences prefs;

    private FirebaseAuth(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth(FirebaseApp.getInstance().getApplicationContext()
                    .getSharedPreferences(PREFS, android.content.Context.MODE_PRIVATE));
        }
        return instance;
    }

    /**
     * The signed-in user, or null when no number has signed in on this install.
     */
    public FirebaseUser getCurrentUser() {
        String phone = prefs.getString(KEY_PHONE, null);
        return phone == null ? null : new FirebaseUser(phone);
    }

    /**
     * The stand-in's own sign-in, called by PhoneSignInActivity once a number is entered.
     */
    public void signInWithPhoneNumber(String phoneNumber) {
        prefs.edit().putString(KEY_PHONE, phoneNumber).commit();
    }
}
