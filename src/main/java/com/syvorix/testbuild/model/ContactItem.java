/*
 * Holds one contact or call entry that Realm persists, with name, phone, image path, call time,
 * direction and call mode. The call-mode getter folds some modes into one. That folded mode, the
 * phone and the direction drive hashCode and equals. compareTo orders entries newest call first.
 */
package com.syvorix.testbuild.model;

import android.net.Uri;

import com.syvorix.testbuild.Const;

import io.realm.RealmObject;

public class ContactItem extends RealmObject implements Comparable {
    String name;
    String phone;
    String image;
    String index;
    long callTime;
    boolean isIncome;
    String countryIso;
    public String DSD;
    int BloxId;

    boolean isMobile;
    int callMode;

    public ContactItem(){}

    public ContactItem(ContactItem contactItem) {
        this.name = contactItem.getName();
        this.phone = contactItem.getPhone();
        if (contactItem.getImage() != null) {
            // The image is stored as a string; getImage parses it back into a Uri.
            this.image = contactItem.getImage().toString();
        }
        this.index = contactItem.getIndex();
        this.countryIso = contactItem.getCountryIso();
        this.DSD = contactItem.getDSD();
        this.callTime = contactItem.getCallTime();
        this.isIncome = contactItem.isIncome();
        // getCallMode returns the folded mode, so the copy stores WIFI_CALL_MODE where the source
        // held LOCAL_CALL_MODE or CALLBACK_CALL_MODE.
        this.callMode = contactItem.getCallMode();
        this.isMobile = contactItem.isMobile();
    }

    public int getBloxId() {
        return BloxId;
    }

    public void setBloxId(int id){
        BloxId = id;
    }

    public boolean isMobile() {
        return isMobile;
    }

    public void setMobile(boolean mobile) {
        isMobile = mobile;
    }

    public String getDSD() {
        return DSD;
    }

    public void setDSD(String DSD) {
        this.DSD = DSD;
    }

    // Modes 100 and 102 are reported as 101
    public int getCallMode() {
        if(callMode == Const.LOCAL_CALL_MODE || callMode == Const.CALLBACK_CALL_MODE) return Const.WIFI_CALL_MODE;
        else return callMode;
    }

    public void setCallMode(int callMode) {
        this.callMode = callMode;
    }

    public boolean isIncome() {
        return isIncome;
    }

    public void setIncome(boolean income) {
        isIncome = income;
    }

    public void setImage(String path) {
        image = path;
    }

    public long getCallTime() {
        return callTime;
    }

    public void setCallTime(long callTime) {
        this.callTime = callTime;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public String getRawPhone() {
        if(phone == null) return "";
        // Removes every non-digit, for example "+1 (555) 010-2030" becomes "15550102030"; a null
        // phone gives "".
        return phone.replaceAll("[^\\d]", "");
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Uri getImage() {
        if (image == null) {
            return null;
        }
        return Uri.parse(image);
    }

    public void setImage(Uri image) {
        // The argument must be non-null, since toString is called on it directly.
        this.image = image.toString();
    }

    public String getCountryIso() {
        return countryIso;
    }

    public void setCountryIso(String countryIso) {
        this.countryIso = countryIso;
    }

    @Override
    public int hashCode() {
        // Hashes the joined string of phone, folded mode and direction, for example "555" + 101 +
        // true gives "555101true"; a null phone joins as "null".
        return (getPhone() + getCallMode() + isIncome()).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Two items count as equal when their hashes match; a null argument throws
        // NullPointerException.
        return this.hashCode() == obj.hashCode();
    }

    public int compareTo(Object obj) {
        try {
            // The receiver and argument are swapped so larger call times sort first; a
            // non-ContactItem argument is caught and compares as 0.
            return Long.valueOf(((ContactItem) obj).getCallTime()).compareTo(Long.valueOf(getCallTime()));
        } catch (Exception ex) {
            return 0;
        }
    }

    public String getSection() {
        // Returns the uppercased first letter, for example "alice" gives "A"; name must be
        // non-null and non-empty.
        return "" + Character.toUpperCase(name.charAt(0));
    }
}
