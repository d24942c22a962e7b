package com.syvorix.testbuild.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Top-up or gift-card offer for one destination, parsed by Gson from the server's data object:
 * the networks (or card brands) to choose from and the tickets (amounts) of each.
 */
public class InternationalPayment {
    /**
     * Empty or null means no fee; a "%" suffix means a percentage of the denomination, otherwise
     * a fixed amount in the denomination currency.
     */
    private String transactionFee;
    private String denominationCurrency;
    private String destinationCurrency;
    private int selectedNetworkNum;
    private ArrayList<Network> networks;

    public String getTransactionFee() {
        return transactionFee;
    }

    public String getDenominationCurrency() {
        return denominationCurrency;
    }

    public String getDestinationCurrency() {
        return destinationCurrency;
    }

    public int getSelectedNetworkNum() {
        return selectedNetworkNum;
    }

    public ArrayList<Network> getNetworks() {
        return networks;
    }

    public static class Network {
        private String id;
        private String name;
        private String logo;
        private int selectedTicketNum;
        private List<Ticket> tickets;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
        }

        public int getSelectedTicketNum() {
            return selectedTicketNum;
        }

        public List<Ticket> getTickets() {
            return tickets;
        }

        /**
         * amount is what the receiver gets, in the destination currency; denomination is what
         * the user pays, in the denomination currency.
         */
        public static class Ticket {
            private String amount;
            private String denomination;

            public String getAmount() {
                return amount;
            }

            public String getDenomination() {
                return denomination;
            }
        }
    }
}
