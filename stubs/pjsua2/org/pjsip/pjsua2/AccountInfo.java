package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's AccountInfo: a snapshot of an account's registration.
 */
public class AccountInfo {

    private final int regLastErr;

    AccountInfo(int regLastErr) {
        this.regLastErr = regLastErr;
    }

    /** 0 when the last registration succeeded, otherwise the SIP status code it failed with. */
    public int getRegLastErr() {
        return regLastErr;
    }
}
