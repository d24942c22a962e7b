package org.pjsip.pjsua2;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in for pjsua2's Endpoint, the SIP library itself. There is no network and no sound device;
 * accounts and calls behave as a SIP server and a far end that always answers would make them.
 * All callbacks (Account.onRegState and onIncomingCall, Call.onCallState and onCallMediaState)
 * run on the caller's thread before the call that caused them returns.
 *
 * The host (runs and tests) plays the far end with deliverIncomingCall and hangupRemote.
 */
public class Endpoint {

    private static final Pattern SIP_URI = Pattern.compile("sips?:([^@\\s]+@)?[^@\\s:;]+(:\\d+)?([;?]\\S*)?");

    private static Endpoint instance;

    private final AudDevManager audDevManager = new AudDevManager();
    private final Map<Integer, Call> calls = new HashMap<>();
    /** Incoming calls delivered to an account and not yet taken by a Call object. */
    private final Map<Integer, String> incoming = new HashMap<>();
    private int nextCallId;
    private boolean created;
    private boolean started;

    public Endpoint() {
        instance = this;
    }

    /** The last Endpoint constructed, or null. */
    public static Endpoint instance() {
        return instance;
    }

    public void libCreate() throws Exception {
        if (created) throw new Exception("library already created");
        created = true;
    }

    public void libStart() throws Exception {
        if (!created) throw new Exception("library not created");
        started = true;
    }

    public AudDevManager audDevManager() {
        return audDevManager;
    }

    /**
     * Host: a call from remoteUri arrives at a registered account, which gets onIncomingCall.
     * remoteUri is the From header as sent, e.g. "\"15551234567\" <sip:15551234567@realm>".
     * Returns the call's id, for hangupRemote. A call the account does not take is dropped.
     *
     * @throws IllegalStateException when the library is not started or the account not registered
     */
    public int deliverIncomingCall(Account account, String remoteUri) {
        if (!started) throw new IllegalStateException("library not started");
        if (account == null || !account.isRegistered()) throw new IllegalStateException("account not registered");
        int id = newCallId();
        incoming.put(id, remoteUri);
        account.onIncomingCall(new OnIncomingCallParam(id));
        incoming.remove(id);
        return id;
    }

    /**
     * Host: the far end of the call with this id hangs up (BYE when connected, CANCEL while ringing).
     *
     * @throws IllegalArgumentException when no such call is up
     */
    public void hangupRemote(int callId) {
        Call call = calls.get(callId);
        if (call == null) throw new IllegalArgumentException("no call with id " + callId);
        call.hangupByRemote();
    }

    boolean isStarted() {
        return started;
    }

    int newCallId() {
        return nextCallId++;
    }

    void addCall(Call call) {
        calls.put(call.getId(), call);
    }

    void removeCall(Call call) {
        if (calls.get(call.getId()) == call) calls.remove(call.getId());
    }

    String takeIncoming(int callId) {
        return incoming.remove(callId);
    }

    static boolean isSipUri(String uri) {
        return uri != null && SIP_URI.matcher(uri).matches();
    }
}
