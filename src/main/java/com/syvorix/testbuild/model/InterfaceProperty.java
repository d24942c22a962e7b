/*
 * Persists one interface setting in Realm as three strings: the class it belongs to, the property
 * name and its value. The cls field groups the entries, so the same property name can appear under
 * several classes.
 */
package com.syvorix.testbuild.model;

import io.realm.RealmObject;

public class InterfaceProperty extends RealmObject {
    private String cls;
    private String property;
    private String value;

    public InterfaceProperty() {
    }

    public InterfaceProperty(String cls, String property, String value) {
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
