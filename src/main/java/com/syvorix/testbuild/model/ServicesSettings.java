/*
 * Describes one service by its id and loads its display, link, repeat-payment and SMS fields from
 * the stored settings through DBController. The id constructor makes nine lookups, each keyed by
 * the id and a fixed property name; the no-argument constructor leaves every field null. Only
 * getActive supplies a default, returning 0 when nothing was stored.
 */
package com.syvorix.testbuild.model;

import com.syvorix.testbuild.utils.DBController;

public class ServicesSettings {
    /**
     * The fields are package-private, so classes in this package can read and change them without
     * the accessors.
     */
    String id;

    String active;
    String iconTitle;
    String iconDescription;
    String nativeScreen;
    String webLink;
    String repeatPaymentNativeScreen;
    String repeatPaymentWebLink;

    /**
     * outgoingSMS and smsPrice have getters but no setters, so outside this package only the id
     * constructor gives them values.
     */
    String outgoingSMS;
    String smsPrice;

    public ServicesSettings(){}

    /**
     * Each property is fetched with its own getInstance call, in this order. Adding a property
     * means adding both a field and a lookup here that uses its stored property name.
     */
    public ServicesSettings(String id){
        this.id = id;
        active = DBController.getInstance().getSettingProperty(id, "active");
        iconTitle = DBController.getInstance().getSettingProperty(id, "iconTitle");
        iconDescription = DBController.getInstance().getSettingProperty(id, "iconDescription");
        nativeScreen = DBController.getInstance().getSettingProperty(id, "nativeScreen");
        webLink = DBController.getInstance().getSettingProperty(id, "webLink");
        repeatPaymentNativeScreen = DBController.getInstance().getSettingProperty(id, "repeatPaymentNativeScreen");
        repeatPaymentWebLink = DBController.getInstance().getSettingProperty(id, "repeatPaymentWebLink");

        outgoingSMS = DBController.getInstance().getSettingProperty(id, "outgoingSMS");
        smsPrice = DBController.getInstance().getSettingProperty(id, "smsPrice");
    }

    public String getActive() {
        // Null becomes 0, so callers comparing strings never receive null. Any other stored value,
        // including an empty string, is returned unchanged.
        return active == null ? "0" : active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getIconTitle() {
        return iconTitle;
    }

    public void setIconTitle(String iconTitle) {
        this.iconTitle = iconTitle;
    }

    public String getIconDescription() {
        return iconDescription;
    }

    public void setIconDescription(String iconDescription) {
        this.iconDescription = iconDescription;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNativeScreen() {
        return nativeScreen;
    }

    public void setNativeScreen(String nativeScreen) {
        this.nativeScreen = nativeScreen;
    }

    public String getWebLink() {
        return webLink;
    }

    public void setWebLink(String webLink) {
        this.webLink = webLink;
    }

    public String getRepeatPaymentNativeScreen() {
        return repeatPaymentNativeScreen;
    }

    public void setRepeatPaymentNativeScreen(String repeatPaymentNativeScreen) {
        this.repeatPaymentNativeScreen = repeatPaymentNativeScreen;
    }

    public String getRepeatPaymentWebLink() {
        return repeatPaymentWebLink;
    }

    public void setRepeatPaymentWebLink(String repeatPaymentWebLink) {
        this.repeatPaymentWebLink = repeatPaymentWebLink;
    }

    public String getOutgoingSMS() {
        return outgoingSMS;
    }

    public String getSmsPrice() {
        return smsPrice;
    }
}
