package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's OnCallMediaStateParam: given to Call.onCallMediaState when the call's
 * media becomes active or is renegotiated.
 */
public class OnCallMediaStateParam {
}
