/*
 * Persists one named setting in Realm as a pair of strings, a property and its value. No primary
 * key is declared, so several rows may share the same property name.
 */
package com.syvorix.testbuild.model;

import io.realm.RealmObject;

public class GeneralProperty extends RealmObject {
    private String property;

    private String value;

    public GeneralProperty() {
    }

    public GeneralProperty(String property, String value) {
        this.property = property;
        this.value = value;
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
