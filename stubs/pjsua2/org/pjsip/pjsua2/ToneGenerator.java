package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's ToneGenerator: creating it needs a started library, as the real one needs
 * the media endpoint. It plays nothing.
 */
public class ToneGenerator extends AudioMedia {

    public void createToneGenerator() throws Exception {
        Endpoint ep = Endpoint.instance();
        if (ep == null || !ep.isStarted()) throw new Exception("library not started");
    }
}
