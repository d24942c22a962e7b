/*
 * Stores one chat message in Realm, keyed by id. It links to its dialog through the dialogId
 * string, with sender id and name, date, status, type, attachment and location as latitude and
 * longitude strings. The body setter turns null into an empty string. Other setters store values
 * as given.
 */
package com.syvorix.testbuild.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Message
 */
public class FNChatMessage extends RealmObject {
    public static final String SENDER_NAME = "sender_name";

    /**
     * As the primary key, id allows only one stored message per value in Realm.
     */
    @PrimaryKey
    private String id;
    private String body;
    private int type;
    private String attachment;
    private String dialogId;

    private int status;
    private long senderId;
    private long date;
    /**
     * Latitude and longitude stay strings; nothing here parses or range-checks them.
     */
    private String lat;
    private String lon;
    private String senderName;

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    /**
     * Realm requires a public no-argument constructor for its model classes.
     */
    public FNChatMessage() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        // After this setter runs the body is never null, though a message whose setter never ran
        // still holds null.
        if (body == null) {
            this.body = "";
        } else {
            this.body = body;
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }
}
