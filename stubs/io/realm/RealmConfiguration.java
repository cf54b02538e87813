// Stand-in for the Realm database (its native library is Android-only): the store's settings.
package io.realm;

/** Settings of the default Realm; the in-memory store has no schema to migrate. */
public class RealmConfiguration {

    private RealmConfiguration() {
    }

    /** Builds a RealmConfiguration. */
    public static class Builder {

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
