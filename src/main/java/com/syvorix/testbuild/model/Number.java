package com.syvorix.testbuild.model;

/**
 * Number offered for order, parsed by Gson from the server's data.numbers list.
 */
public class Number {
    private String phone;
    private String price;
    /**
     * Billing period label, shown next to the price.
     */
    private String velocity;
    private String numberType;
    /**
     * Empty or null when the number has no free period.
     */
    private String freeSubscribtionDuration;
    /**
     * 1 when the number takes SMS or calls.
     */
    private int sms;
    private int calls;

    public String getPhone() {
        return phone;
    }

    public String getPrice() {
        return price;
    }

    public String getVelocity() {
        return velocity;
    }

    public String getNumberType() {
        return numberType;
    }

    public String getFreeSubscribtionDuration() {
        return freeSubscribtionDuration;
    }

    public int getSms() {
        return sms;
    }

    public int getCalls() {
        return calls;
    }
}
