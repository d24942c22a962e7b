package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's AuthCredInfo: one set of digest credentials (scheme, realm, user name,
 * data type 0 = plain password, and the password), of which registration checks the realm and user.
 */
public class AuthCredInfo {

    private final String realm;
    private final String username;

    public AuthCredInfo(String scheme, String realm, String username, int dataType, String data) {
        this.realm = realm;
        this.username = username;
    }

    public String getRealm() {
        return realm;
    }

    public String getUsername() {
        return username;
    }
}
