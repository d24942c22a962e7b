/*
 * Carries the account-wide SIP, tunnel, currency and feature settings that Gson parses from JSON.
 * Most members are plain fields. setAppName also writes the name into the static Const.appName,
 * and getSipUserName reads from Const.customerSettings rather than from its own field. getSip and
 * getTunnel join a host and a port into one endpoint string.
 */
package com.syvorix.testbuild.model;

import com.syvorix.testbuild.Const;
import com.google.gson.annotations.SerializedName;

public class GeneralSettings {
    /**
     * Each serialized name equals its field name, so the JSON key is the one Gson would use
     * anyway; the annotation keeps that key fixed if the field is renamed.
     */
    @SerializedName("sipCodec")
    private String sipCodec;
    @SerializedName("sipServerIP")
    private String sipServerIP;
    @SerializedName("sipPort")
    private String sipPort;
    @SerializedName("sipRealm")
    private String sipRealm;
    @SerializedName("sipTunnelIP")
    private String sipTunnelIP;
    @SerializedName("sipTunnelPort")
    private String sipTunnelPort;
    @SerializedName("sipTunnelKey")
    private String sipTunnelKey;
    @SerializedName("sipTunnelPrefix")
    private String sipTunnelPrefix;
    @SerializedName("currencySymbol")
    private String currencySymbol;
    @SerializedName("currencyIsoCode")
    private String currencyIsoCode;
    /**
     * Fields without an annotation are matched to JSON keys by their field names.
     */
    private String sipUserName;
    private int sipEncoding;

    private String protocol;

    private String toRealm;

    /**
     * Feature switches such as callbackCalls, wifiCalls, localCalls and clearDSD are strings, not
     * booleans, so callers must compare the text themselves.
     */
    private String callbackCalls;

    private String wifiCalls;
    private String localCalls;
    private String clearDSD;
    private String paymentLink;

    private String appName;

    public String getAppName() {
        return appName;
    }

    /**
     * Setting the static Const.appName here keeps the shared name in step with this object. Gson
     * fills fields by reflection without calling setters, so a name that arrives by parsing does
     * not reach Const.
     */
    public void setAppName(String appName) {
        this.appName = appName;
        Const.appName = appName;
    }

    public int getSipEncoding() {
        return sipEncoding;
    }

    public void setSipEncoding(int sipEncoding) {
        this.sipEncoding = sipEncoding;
    }

    public String getSipServerIP() {
        return sipServerIP;
    }

    public String getSipRealm() {
        return sipRealm;
    }

    public String getSipPort() {
        return sipPort;
    }

    public String getSipTunnelIP() {
        return sipTunnelIP;
    }

    public String getSipTunnelPort() {
        return sipTunnelPort;
    }

    public String getSipTunnelKey() {
        return sipTunnelKey;
    }

    public String getSipTunnelPrefix() {
        return sipTunnelPrefix;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getCurrencyIsoCode() {
        return currencyIsoCode;
    }

    /**
     * Joins host and port with a colon, so a host value of host and a port of 5060 give host:5060.
     * A null part appears as the text null.
     */
    public String getSip() {
        return sipServerIP + ":" + sipPort;
    }

    /**
     * An empty tunnel IP yields an empty string, so callers can test for no tunnel. A null tunnel
     * IP throws NullPointerException, because isEmpty is called on it.
     */
    public String getTunnel() {
        if (sipTunnelIP.isEmpty())
            return "";
        else return sipTunnelIP + ":" + sipTunnelPort;
    }

    public String getSipCodec() {
        return sipCodec;
    }

    public void setSipServerIP(String sipServerIP) {
        this.sipServerIP = sipServerIP;
    }

    public void setSipRealm(String sipRealm) {
        this.sipRealm = sipRealm;
    }

    public void setSipPort(String sipPort) {
        this.sipPort = sipPort;
    }

    public void setSipTunnelIP(String sipTunnelIP) {
        this.sipTunnelIP = sipTunnelIP;
    }

    public void setSipTunnelPort(String sipTunnelPort) {
        this.sipTunnelPort = sipTunnelPort;
    }

    public void setSipTunnelKey(String sipTunnelKey) {
        this.sipTunnelKey = sipTunnelKey;
    }

    public void setSipTunnelPrefix(String sipTunnelPrefix) {
        this.sipTunnelPrefix = sipTunnelPrefix;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public void setCurrencyIsoCode(String currencyIsoCode) {
        this.currencyIsoCode = currencyIsoCode;
    }

    public void setSipCodec(String sipCodec) {
        this.sipCodec = sipCodec;
    }

    public void setToRealm(String toRealm) {
        this.toRealm = toRealm;
    }

    public String getToRealm() {
        return toRealm;
    }

    public void setSipUserName(String sipUserName) {
        this.sipUserName = sipUserName;
    }

    public String getSipUserName() {
        // The username is taken from the customer settings, not from this object.
        return Const.customerSettings.getSipUsername();
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setCallbackCalls(String callbackCalls) {
        this.callbackCalls = callbackCalls;
    }

    public String getCallbackCalls() {
        return callbackCalls;
    }

    public void setWifiCalls(String wifiCalls) {
        this.wifiCalls = wifiCalls;
    }

    public String getWifiCalls() {
        return wifiCalls;
    }

    public void setLocalCalls(String localCalls) {
        this.localCalls = localCalls;
    }

    public String getLocalCalls() {
        return localCalls;
    }

    public void setClearDSD(String clearDSD) {
        this.clearDSD = clearDSD;
    }

    public String getClearDSD() {
        return clearDSD;
    }

    public void setPaymentLink(String paymentLink) {
        this.paymentLink = paymentLink;
    }

    public String getPaymentLink() {
        return paymentLink;
    }
}
