/*
 * Country record filled by Gson from the short JSON keys "ic", "mcc", "p" and "n". It has no
 * setters, so its values come only from deserialization.
 */
package com.syvorix.testbuild.model;

import com.google.gson.annotations.SerializedName;

public class FNCountry {
    @SerializedName("ic")
    private String countryIso;
    @SerializedName("mcc")
    private String mcc;
    @SerializedName("p")
    private String prefix;
    @SerializedName("n")
    private String name;

    public String getCountryIso() {
        return countryIso;
    }

    public String getMcc() {
        return mcc;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getName() {
        return name;
    }
}
