package org.pjsip.pjsua2.app;

import org.pjsip.pjsua2.Endpoint;

/**
 * Holds the SIP library (the Endpoint) and the observer its events go to.
 */
public class MyApp {

    public static Endpoint ep;
    /**
     * When true, HelpActivity does not update the current call after a connectivity change.
     */
    public static boolean isOld;
    /** Gets registration and call events; may be null when no FNMain has started Sip. */
    public static MyAppObserver observer;

    /** Starts the library unless it is already running. */
    static void init() throws Exception {
        if (ep != null) return;
        Endpoint endpoint = new Endpoint();
        endpoint.libCreate();
        endpoint.libStart();
        ep = endpoint;
    }
}
