package com.google.firebase.auth;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Firebase Authentication's FirebaseUser: a user signed in by phone number. The uid is
 * the hex digits of the number's characters, so one number always has the same uid and the backend
 * stand-in reads the number back from it, as a real backend asks Firebase. Phone sign-in gives no email.
 */
public class FirebaseUser {

    private final String phoneNumber;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getUid() {
        StringBuilder uid = new StringBuilder();
        for (byte b : phoneNumber.getBytes(StandardCharsets.UTF_8)) {
            uid.append(String.format("%02x", b));
        }
        return uid.toString();
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return null;
    }
}
