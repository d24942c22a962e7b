package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's AccountSipConfig: here only the account's credentials.
 */
public class AccountSipConfig {

    private final AuthCredInfoVector authCreds = new AuthCredInfoVector();

    public AuthCredInfoVector getAuthCreds() {
        return authCreds;
    }
}
