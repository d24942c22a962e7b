/*
 * Describes one payment method by its slug. The slug constructor fills six display and link fields
 * by asking DBController for each property stored under that slug, so those settings must already
 * be stored when it runs. The no-argument constructor leaves every field null for the setters to
 * fill.
 */
package com.syvorix.testbuild.model;

import com.syvorix.testbuild.utils.DBController;

public class Payment {
    private String slug;
    private String active;
    private String iconTitle;
    private String iconDescription;
    private String nativeScreen;
    private String webLink;
    private String findShopsLink;

    public Payment(){}

    /**
     * Each lookup passes the slug as the group key and a fixed property name, for example the slug
     * and active. Adding a field here needs a matching property name in the stored settings.
     */
    public Payment(String slug){
        this.slug = slug;
        active = DBController.getInstance().getSettingProperty(slug, "active");
        iconTitle = DBController.getInstance().getSettingProperty(slug, "iconTitle");
        iconDescription = DBController.getInstance().getSettingProperty(slug, "iconDescription");
        nativeScreen = DBController.getInstance().getSettingProperty(slug, "nativeScreen");
        webLink = DBController.getInstance().getSettingProperty(slug, "webLink");
        findShopsLink = DBController.getInstance().getSettingProperty(slug, "findShopsLink");
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    /**
     * Returned as stored, with no default, unlike ServicesSettings.getActive, which maps null to
     * 0.
     */
    public String getActive() {
        return active;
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

    public String getFindShopsLink() {
        return findShopsLink;
    }

    public void setFindShopsLink(String findShopsLink) {
        this.findShopsLink = findShopsLink;
    }
}
