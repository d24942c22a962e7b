/*
 * Holds customer settings as plain strings, with a getter and setter for each field and no parsing
 * or checks. Auto top-up, callback, Wi-Fi and local call settings, a referral id, free credits and
 * a SIP username are kept as given. Callers must convert values themselves.
 */
package com.syvorix.testbuild.model;

public class CustomerSettings {

    /**
     * These fields are package-private, unlike localCalls, so code in the same package can read
     * them without the getters.
     */
    String autoTopup;
    String callbackCalls;
    String wifiCalls;
    String referId;
    String freeCredits;
    String sipUsername;
    private String localCalls;

    public String getAutoTopup() {
        return autoTopup;
    }

    public void setAutoTopup(String autoTopup) {
        this.autoTopup = autoTopup;
    }

    public String getCallbackCalls() {
        return callbackCalls;
    }

    public void setCallbackCalls(String callbackCalls) {
        this.callbackCalls = callbackCalls;
    }

    public String getWifiCalls() {
        return wifiCalls;
    }

    public void setWifiCalls(String wifiCalls) {
        this.wifiCalls = wifiCalls;
    }

    public String getReferId() {
        return referId;
    }

    public void setReferId(String referId) {
        this.referId = referId;
    }

    public String getFreeCredits() {
        return freeCredits;
    }

    public void setFreeCredits(String credits) {
        this.freeCredits = credits;
    }

    public String getSipUsername() {
        return sipUsername;
    }

    public void setSipUsername(String sipUsername) {
        this.sipUsername = sipUsername;
    }

    public void setLocalCalls(String localCalls) {
        this.localCalls = localCalls;
    }

    public String getLocalCalls(){
        return this.localCalls;
    }
}
