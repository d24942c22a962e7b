package com.syvorix.testbuild.model;

/**
 * One of the customer's phones that calls can be made from, with the alias it is shown under.
 */
public class FNMyPhone {
    private String phone;
    private String alias;

    public FNMyPhone() {
    }

    public FNMyPhone(String alias, String phone) {
        this.alias = alias;
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Must not be empty; its first letter is shown in the row's circle.
     */
    public String getAlias() {
        return alias;
    }
}
