package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's Buddy (a presence subscription): only the base class of the app's
 * MyBuddy.
 */
public class Buddy {
}
