package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's AccountRegConfig: the registrar an account registers with, and the
 * registration expiry asked for (300 s, pjsua's default).
 */
public class AccountRegConfig {

    private String registrarUri = "";
    private int timeoutSec = 300;

    public void setRegistrarUri(String registrarUri) {
        this.registrarUri = registrarUri;
    }

    public String getRegistrarUri() {
        return registrarUri;
    }

    public int getTimeoutSec() {
        return timeoutSec;
    }
}
