package com.syvorix.testbuild.model;

import android.net.Uri;

/**
 * Recent top-up or gift-card order, parsed by Gson from the server. The contact fields (name,
 * phone, image, mobile flag, country) are not sent by the server; the client fills them from
 * the matching contact.
 */
public class RecentTopupItem {
    private String destination;
    private String networkName;
    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    private String dateCreate;
    private String isoCode;
    private String amount;
    /**
     * Gift-card PIN; null or empty for top-ups.
     */
    private String pin;

    private String name;
    private String phone;
    private String image;
    private boolean isMobile;
    private String countryIso;

    public String getDestination() {
        return destination;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getDateCreate() {
        return dateCreate;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public String getAmount() {
        return amount;
    }

    public String getPin() {
        return pin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Uri getImage() {
        if (image == null) {
            return null;
        }
        return Uri.parse(image);
    }

    public void setImage(String path) {
        image = path;
    }

    public boolean isMobile() {
        return isMobile;
    }

    public void setMobile(boolean mobile) {
        isMobile = mobile;
    }

    public String getCountryIso() {
        return countryIso;
    }

    public void setCountryIso(String countryIso) {
        this.countryIso = countryIso;
    }
}
