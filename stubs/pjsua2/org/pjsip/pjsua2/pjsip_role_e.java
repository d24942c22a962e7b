package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's pjsip_role_e: which side of a call this end is (UAC placed it, UAS
 * received it).
 */
public enum pjsip_role_e {
    PJSIP_ROLE_UAC,
    PJSIP_ROLE_UAS
}
