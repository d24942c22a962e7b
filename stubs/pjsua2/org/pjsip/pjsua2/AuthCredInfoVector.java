package org.pjsip.pjsua2;

import java.util.ArrayList;

/**
 * Stand-in for pjsua2's AuthCredInfoVector: the list of an account's credentials.
 */
public class AuthCredInfoVector extends ArrayList<AuthCredInfo> {
}
