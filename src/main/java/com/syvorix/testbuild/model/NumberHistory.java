package com.syvorix.testbuild.model;

/**
 * Number the customer owns, parsed by Gson from the server's number history. It is also passed
 * between screens as JSON.
 */
public class NumberHistory {
    private String phone;
    private String numberName;
    private String numberType;
    /**
     * 1 when active; 0 when inactive and not cancellable.
     */
    private int status;
    private int sms;
    private int calls;
    /**
     * "yyyy-MM-dd HH:mm:ss" in UTC.
     */
    private String dateBought;
    private String velocity;
    private String amount;
    /**
     * Where the number forwards to ("" for nowhere), and that forwarding's name.
     */
    private String forwardTo;
    private String forwardToName;

    public String getPhone() {
        return phone;
    }

    public String getNumberName() {
        return numberName;
    }

    public String getNumberType() {
        return numberType;
    }

    public int getStatus() {
        return status;
    }

    public int getSms() {
        return sms;
    }

    public int getCalls() {
        return calls;
    }

    public String getDateBought() {
        return dateBought;
    }

    public String getVelocity() {
        return velocity;
    }

    public String getAmount() {
        return amount;
    }

    public String getForwardTo() {
        return forwardTo;
    }

    public String getForwardToName() {
        return forwardToName;
    }
}
