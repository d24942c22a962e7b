package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's CallSendRequestParam: the app only constructs it.
 */
public class CallSendRequestParam {
}
