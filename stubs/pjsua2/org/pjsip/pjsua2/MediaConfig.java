package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's MediaConfig: the app only constructs it.
 */
public class MediaConfig {
}
