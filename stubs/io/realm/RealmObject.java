// Stand-in for the Realm database (its native library is Android-only): base of the stored models.
package io.realm;

/** Base class of objects kept in a Realm. */
public abstract class RealmObject {
}
