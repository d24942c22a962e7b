package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's OnRegStateParam: the outcome of a registration, given to
 * Account.onRegState.
 */
public class OnRegStateParam {

    private final pjsip_status_code code;
    private final String reason;
    private final int expiration;

    OnRegStateParam(pjsip_status_code code, String reason, int expiration) {
        this.code = code;
        this.reason = reason;
        this.expiration = expiration;
    }

    public pjsip_status_code getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

    /** Seconds the registration lasts; 0 when it failed. */
    public int getExpiration() {
        return expiration;
    }
}
