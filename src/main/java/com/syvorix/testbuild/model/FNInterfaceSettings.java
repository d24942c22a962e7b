/*
 * Holds SIP server, tunnel and currency settings, filled by Gson from matching JSON keys and
 * persisted by Realm. It has only getters, so values come from deserialization or Realm. getSip
 * and getTunnel join a host and port with a colon.
 */
package com.syvorix.testbuild.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class FNInterfaceSettings extends RealmObject {
    @SerializedName("sipServerIP")
    private String sipServerIP;
    @SerializedName("sipRealm")
    private String sipRealm;
    @SerializedName("sipPort")
    private String sipPort;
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
     * Realm and Gson both create instances through this no-argument constructor.
     */
    public FNInterfaceSettings() {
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

    public String getSip() {
        return getSipServerIP() + ":" + getSipPort();
    }

    public String getTunnel() {
        return getSipTunnelIP() + ":" + getSipTunnelPort();
    }
}
