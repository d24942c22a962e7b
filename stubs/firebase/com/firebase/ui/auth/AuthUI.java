package com.firebase.ui.auth;

import android.content.Intent;

import com.google.firebase.FirebaseApp;

import java.util.List;

/**
 * Stand-in for FirebaseUI's AuthUI (FirebaseUI and the sign-in servers can't be had here). The
 * sign-in intent opens PhoneSignInActivity, a plain screen where a phone number is typed; phone is
 * the only provider there is.
 */
public class AuthUI {

    static final String EXTRA_LOGO = "com.firebase.ui.auth.LOGO";
    static final String EXTRA_THEME = "com.firebase.ui.auth.THEME";

    private static AuthUI instance;

    private AuthUI() {
    }

    public static synchronized AuthUI getInstance() {
        if (instance == null) {
            instance = new AuthUI();
        }
        return instance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /**
     * A sign-in provider; only phone sign-in exists in the stand-in.
     */
    public static class IdpConfig {

        private IdpConfig() {
        }

        public static class PhoneBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }

    public class SignInIntentBuilder {

        private int logo;
        private int theme;

        private SignInIntentBuilder() {
        }

        public SignInIntentBuilder setLogo(int logo) {
            this.logo = logo;
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            return this;
        }

        /**
         * The intent to start for result; the result is read with IdpResponse.fromResultIntent.
         */
        public Intent build() {
            return new Intent(FirebaseApp.getInstance().getApplicationContext(), PhoneSignInActivity.class)
                    .putExtra(EXTRA_LOGO, logo)
                    .putExtra(EXTRA_THEME, theme);
        }
    }
}
