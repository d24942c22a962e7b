/*
 * Stores a messaging user in Realm with a display name, a login and a numeric id. No primary key
 * is declared, so the id is not enforced as unique.
 */
package com.syvorix.testbuild.model;

import io.realm.RealmObject;

public class IMUser extends RealmObject {
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String name;

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    private String login;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    private int id;
}
