/*
 * Stores one chat dialog, single or group, in Realm, keyed by id. Occupant ids are kept as one
 * comma-joined string: setOccupants joins a list and getOccupants splits it back. The dialog also
 * holds the name, image URI, country, a last-message preview with its date and type, and a message
 * count. The last-message setter turns null into an empty string.
 */
package com.syvorix.testbuild.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog. Group or single
 */


public class FNDialog extends RealmObject {

    @PrimaryKey
    private String id;
    private String imgUri;
    private String name;
    private String occupants;
    private boolean isGroup;
    private String countryIso;

    private String lastMsg;
    private long date;
    private int msgType;

    private int msgCount;

    public FNDialog() {
    }

    /**
     * Each id is written with a leading comma and the first character is then dropped, so [3, 7]
     * becomes ",3,7" and then "3,7"; an empty list leaves "" and substring(1) throws
     * StringIndexOutOfBoundsException.
     */
    private String wrapOccupants(List<Integer> occupants) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int occupant : occupants) {
            stringBuffer.append(",");
            stringBuffer.append(occupant);
        }
        return stringBuffer.toString().substring(1);
    }

    public ArrayList<Integer> getOccupants() {
        ArrayList<Integer> occupants_ids = new ArrayList<>();
        // Builds a new list on each call, so changing it does not change the stored string; an
        // unset field throws NullPointerException and a non-numeric part throws
        // NumberFormatException.
        String[] ids = occupants.split(",");
        for (String occupantId : ids) {
            occupants_ids.add(Integer.parseInt(occupantId));
        }
        return occupants_ids;
    }

    public void setOccupants(ArrayList<Integer> occupants) {
        this.occupants = wrapOccupants(occupants);
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUri() {
        return imgUri;
    }

    public void setImgUri(String imgUri) {
        this.imgUri = imgUri;
    }

    public String getCountryIso() {
        return countryIso;
    }

    public void setCountryIso(String countryIso) {
        this.countryIso = countryIso;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        // Null is stored as "", so readers of the preview get a string once this setter has run.
        if (lastMsg == null) {
            this.lastMsg = "";
        } else {
            this.lastMsg = lastMsg;
        }
    }

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }
}
