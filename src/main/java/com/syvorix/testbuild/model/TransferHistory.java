package com.syvorix.testbuild.model;

/**
 * Balance transfer made by the customer, parsed by Gson from the transfer history. The names
 * follow the transfer request (destination, amount) and the other histories (dateCreate).
 */
public class TransferHistory {
    private String destination;
    private String amount;
    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    private String dateCreate;

    public String getDestination() {
        return destination;
    }

    public String getAmount() {
        return amount;
    }

    public String getDateCreate() {
        return dateCreate;
    }
}
