package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's Media: a media port of a call or a sound device.
 */
public class Media {
}
