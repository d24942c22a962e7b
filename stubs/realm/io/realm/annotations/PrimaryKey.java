/*
 * Stand-in for Realm's @PrimaryKey: marks the field by which the stand-in Realm's insertOrUpdate
 * finds the stored object to update, and on which insert refuses duplicates.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
