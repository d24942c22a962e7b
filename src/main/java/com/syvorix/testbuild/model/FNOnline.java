/*
 * Holds a status reply parsed by Gson. A nested Data object carries the online and offline lists
 * of phone entries and an app-update flag, while two int flags sit at the top level. The outer
 * list accessors reach through data, so they work only after parsing has filled it.
 */
package com.syvorix.testbuild.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FNOnline {
    private Data data;
    int needUpdate;
    int getBalance;

    public Data getData() {
        return data;
    }

    public int getUpdateBalance() {
        return getBalance;
    }

    public void setGetBalance(int getBalance) {
        this.getBalance = getBalance;
    }

    /**
     * Throws NullPointerException when the parsed reply had no data object, because data is not
     * checked for null.
     */
    public ArrayList<OnlineItem> getOnline() {
        return data.online;
    }

    public void setOnline(ArrayList<OnlineItem> online) {
        data.online = online;
    }

    public ArrayList<OnlineItem> getOffline() {
        return data.offline;
    }

    public void setOffline(ArrayList<OnlineItem> offline) {
        data.offline = offline;
    }

    public int getNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(int needUpdate) {
        this.needUpdate = needUpdate;
    }

    public static class Data {
        ArrayList<OnlineItem> online;
        ArrayList<OnlineItem> offline;
        int needAppUpdate;

        public int getNeedAppUpdate() {
            return needAppUpdate;
        }

        public void setNeedAppUpdate(int needAppUpdate) {
            this.needAppUpdate = needAppUpdate;
        }
    }

    public static class OnlineItem {
        @SerializedName("p")
        String phone;


        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }
}
