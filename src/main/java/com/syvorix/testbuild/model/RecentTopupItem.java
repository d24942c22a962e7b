package com.syvorix.testbuild.model;

/**
 * Recent top-up or gift-card order, parsed by Gson from the server. The contact fields (name,
 * phone, image, mobile flag, country) of ContactItem are not sent by the server; the client fills
 * them from the matching contact.
 */
public class RecentTopupItem extends ContactItem {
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
}
