/*
 * Persists one server setting in Realm as three strings: a class name, a property name and a
 * value. It has the same shape as InterfaceProperty but is a separate Realm type, so its rows are
 * stored and queried apart.
 */
package com.syvorix.testbuild.model;

import io.realm.RealmObject;

public class RealmServSettings extends RealmObject {
    private String cls;
    private String property;
    private String value;

    public RealmServSettings() {
    }

    public RealmServSettings(String cls, String property, String value) {
        this.cls = cls;
        this.property = property;
        this.value = value;
    }

    public String getCls() {
        return cls;
    }

    public void setCls(String cls) {
        this.cls = cls;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
