package org.pjsip.pjsua2.app;

import org.pjsip.pjsua2.pjsip_status_code;

/**
 * Receives the SIP stack's registration, call and buddy events (FNMain is the observer).
 */
public interface MyAppObserver {

    void notifyRegState(pjsip_status_code code, String reason, int expiration);

    void notifyIncomingCall(MyCall call);

    void notifyCallState(MyCall call);

    void notifyCallMediaState(MyCall call);

    void notifyBuddyState(MyBuddy buddy);
}
