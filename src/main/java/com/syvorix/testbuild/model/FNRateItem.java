/*
 * Stores one dialling rate entry in Realm, filled from JSON with short keys such as p for the
 * prefix and r for the rate. The prefix is the primary key, so each prefix maps to one stored row.
 */
package com.syvorix.testbuild.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class FNRateItem extends RealmObject {
    @SerializedName("iso")
    private String countryIso;
    @SerializedName("lc")
    private String localRate;
    @SerializedName("wf")
    private String inetRate;
    @SerializedName("cb")
    private String cbRate;
    @SerializedName("r")
    private String rate;
    @PrimaryKey
    @SerializedName("p")
    private String prefix;
    @SerializedName("d")
    private String desc;
    @SerializedName("countryName")
    private String countryName;

    public String getCountryIso() {
        return countryIso;
    }

    public String getLocalRate() {
        // A missing rate reads as the string 0 rather than null, so callers can show or parse it
        // directly. getRate has no such default.
        return localRate != null ? localRate : "0";
    }

    public String getInetRate() {
        return inetRate != null ? inetRate : "0";
    }
    public String getCbRate() {
        return cbRate != null ? cbRate : "0";
    }

    public String getPrefix() {
        return prefix;
    }

    public String getDesc() {
        return desc;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getRate() {
        return rate;
    }
}
