/*
 * Stand-in for Realm's RealmMigrationNeededException (unchecked). The in-memory stand-in has no
 * stored schema, so it never throws it; DBController only catches it.
 */
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {
}
