/*
 * Stand-in for Realm's RealmObject: the base class of the stored models. Their fields are read and
 * written by reflection in the stand-in Realm.
 */
package io.realm;

public abstract class RealmObject {
}
