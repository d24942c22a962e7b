package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's OnCallStateParam: given to Call.onCallState; the new state is read with
 * Call.getInfo().
 */
public class OnCallStateParam {
}
