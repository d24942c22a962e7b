package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's OnIncomingCallParam: the id of a call arriving at an account. The
 * application takes the call by constructing a Call on that id inside Account.onIncomingCall.
 */
public class OnIncomingCallParam {

    private final int callId;

    OnIncomingCallParam(int callId) {
        this.callId = callId;
    }

    public int getCallId() {
        return callId;
    }
}
