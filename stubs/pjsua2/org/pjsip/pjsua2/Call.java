package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's Call: one call and its INVITE session state. There is no network: the far
 * end of an outgoing call rings and answers at once (CALLING, EARLY, CONFIRMED), an incoming call
 * is one Endpoint.deliverIncomingCall hands to an account, and Endpoint.hangupRemote ends a call
 * from the far end. Every change is given to onCallState (and, when the audio starts, to
 * onCallMediaState) on the caller's thread before the method returns.
 */
public class Call {

    private final Account account;
    private int id = -1;
    private pjsip_role_e role;
    private pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
    private String remoteUri = "";
    private String lastReason = "";
    private AudioMedia media;

    /**
     * With callId -1 a new outgoing call, placed with makeCall; with the id given to
     * Account.onIncomingCall, that incoming call.
     */
    public Call(Account account, int callId) {
        this.account = account;
        Endpoint ep = Endpoint.instance();
        String from = ep == null ? null : ep.takeIncoming(callId);
        if (from != null) {
            id = callId;
            role = pjsip_role_e.PJSIP_ROLE_UAS;
            state = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
            remoteUri = from;
            ep.addCall(this);
        }
    }

    public int getId() {
        return id;
    }

    public CallInfo getInfo() throws Exception {
        if (id < 0) throw new Exception("no call");
        return new CallInfo(remoteUri, role, state, lastReason);
    }

    public void makeCall(String dstUri, CallOpParam prm) throws Exception {
        if (account == null || !account.isCreated()) throw new Exception("account not created");
        if (id >= 0) throw new Exception("call already in use");
        if (!Endpoint.isSipUri(dstUri)) throw new Exception("invalid URI: " + dstUri);
        Endpoint ep = Endpoint.instance();
        id = ep.newCallId();
        role = pjsip_role_e.PJSIP_ROLE_UAC;
        remoteUri = dstUri;
        ep.addCall(this);
        setState(pjsip_inv_state.PJSIP_INV_STATE_CALLING, "");
        setState(pjsip_inv_state.PJSIP_INV_STATE_EARLY, pjsip_status_code.PJSIP_SC_RINGING.reason);
        connect();
    }

    /** Answers an incoming call: 2xx connects it, 3xx and up reject it. */
    public void answer(CallOpParam prm) throws Exception {
        if (role != pjsip_role_e.PJSIP_ROLE_UAS || (state != pjsip_inv_state.PJSIP_INV_STATE_INCOMING
                && state != pjsip_inv_state.PJSIP_INV_STATE_EARLY))
            throw new Exception("call is not ringing");
        pjsip_status_code code = prm.getStatusCode() == null ? pjsip_status_code.PJSIP_SC_OK : prm.getStatusCode();
        if (code.swigValue() < 300) {
            connect();
        } else {
            disconnect(code.reason);
        }
    }

    /**
     * Ends the call: a connected call with BYE, an outgoing one still ringing with CANCEL, and an
     * incoming one still ringing with the given code (603 Decline when none of 3xx and up is given).
     */
    public void hangup(CallOpParam prm) throws Exception {
        if (id < 0 || state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) throw new Exception("call not active");
        pjsip_status_code code = prm.getStatusCode();
        if (state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
            disconnect("Normal call clearing");
        } else if (role == pjsip_role_e.PJSIP_ROLE_UAC) {
            disconnect(pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED.reason);
        } else {
            disconnect(code != null && code.swigValue() >= 300 ? code.reason : pjsip_status_code.PJSIP_SC_DECLINE.reason);
        }
    }

    /** Re-INVITE of a connected call, e.g. after a network change; the media is renegotiated. */
    public void update(CallOpParam prm) throws Exception {
        requireConfirmed();
        onCallMediaState(new OnCallMediaStateParam());
    }

    public void dialDtmf(String digits) throws Exception {
        requireConfirmed();
        if (digits == null || !digits.matches("[0-9A-Da-d*#]+")) throw new Exception("invalid DTMF digits: " + digits);
    }

    /** The call's media by index; a connected call has its audio at index 0. */
    public Media getMedia(long medIdx) throws Exception {
        if (media == null || medIdx != 0) throw new Exception("no media at index " + medIdx);
        return media;
    }

    /** Frees the call object; a call that is still up stays up at the far end. */
    public void delete() {
        Endpoint ep = Endpoint.instance();
        if (ep != null && id >= 0) ep.removeCall(this);
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }

    /** The far end hangs up: BYE on a connected call, CANCEL on one still ringing. */
    void hangupByRemote() {
        if (state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
            disconnect("Normal call clearing");
        } else {
            disconnect(pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED.reason);
        }
    }

    private void requireConfirmed() throws Exception {
        if (state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) throw new Exception("call not connected");
    }

    private void connect() {
        media = new AudioMedia();
        setState(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, pjsip_status_code.PJSIP_SC_OK.reason);
        onCallMediaState(new OnCallMediaStateParam());
    }

    private void disconnect(String reason) {
        Endpoint ep = Endpoint.instance();
        if (media != null) {
            media.close(ep.audDevManager());
            media = null;
        }
        ep.removeCall(this);
        setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, reason);
    }

    private void setState(pjsip_inv_state newState, String reason) {
        state = newState;
        lastReason = reason;
        onCallState(new OnCallStateParam());
    }
}
