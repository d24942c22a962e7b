/*
 * Stand-in for Realm's RealmConfiguration: the stand-in Realm has one in-memory store, so a
 * configuration carries nothing.
 */
package io.realm;

public class RealmConfiguration {

    private RealmConfiguration() {
    }

    public static class Builder {
        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
