package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's AuthCredInfo: one set of digest credentials (scheme, realm, user name,
 * data type 0 = plain password, and the password).
 */
public class AuthCredInfo {

    private final String scheme;
    private final String realm;
    private final String username;
    private final int dataType;
    private final String data;

    public AuthCredInfo(String scheme, String realm, String username, int dataType, String data) {
        this.scheme = scheme;
        this.realm = realm;
        this.username = username;
        this.dataType = dataType;
        this.data = data;
    }

    public String getRealm() {
        return realm;
    }

    public String getUsername() {
        return username;
    }
}
