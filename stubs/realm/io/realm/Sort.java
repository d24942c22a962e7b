/*
 * Stand-in for Realm's Sort: the order for RealmResults.sort.
 */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
