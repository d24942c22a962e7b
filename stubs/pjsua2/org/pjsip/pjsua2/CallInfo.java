package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's CallInfo: a snapshot of a call's state.
 */
public class CallInfo {

    private final String remoteUri;
    private final pjsip_role_e role;
    private final pjsip_inv_state state;
    private final String lastReason;

    CallInfo(String remoteUri, pjsip_role_e role, pjsip_inv_state state, String lastReason) {
        this.remoteUri = remoteUri;
        this.role = role;
        this.state = state;
        this.lastReason = lastReason;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public pjsip_role_e getRole() {
        return role;
    }

    public pjsip_inv_state getState() {
        return state;
    }

    /** The state's name, e.g. "CALLING" or "CONFIRMED". */
    public String getStateText() {
        return state.name().substring("PJSIP_INV_STATE_".length());
    }

    /** The reason phrase of the last response, e.g. "Ringing", "OK" or "Busy Here". */
    public String getLastReason() {
        return lastReason;
    }
}
