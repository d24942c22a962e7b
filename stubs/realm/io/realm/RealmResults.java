/*
 * Stand-in for Realm's RealmResults: a list of the stored objects a query found, taken when the
 * query ran.
 */
package io.realm;

import java.util.ArrayList;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    RealmResults() {
    }

    /** A new list ordered by the named field; nulls come first in ascending order. */
    @SuppressWarnings("unchecked")
    public RealmResults<E> sort(String field, Sort order) {
        RealmResults<E> sorted = new RealmResults<>();
        sorted.addAll(this);
        sorted.sort((a, b) -> {
            Object x = Realm.value(a, field);
            Object y = Realm.value(b, field);
            int result = x == null || y == null ? (x == null ? (y == null ? 0 : -1) : 1)
                    : ((Comparable<Object>) x).compareTo(y);
            return order == Sort.DESCENDING ? -result : result;
        });
        return sorted;
    }

    /** Removes these objects from the store; true if any was there. */
    public boolean deleteAllFromRealm() {
        boolean deleted = false;
        synchronized (Realm.store) {
            for (E row : this) {
                deleted |= Realm.rows(row.getClass()).removeIf(stored -> stored == row);
            }
        }
        clear();
        return deleted;
    }
}
