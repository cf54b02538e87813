// Stand-in for the Realm database (its native library is Android-only): the objects a query found.
package io.realm;

import java.util.ArrayList;
import java.util.List;

/** Query results that can be removed from the store together. */
public class RealmResults<E> extends ArrayList<E> {

    RealmResults(List<E> found) {
        super(found);
    }

    public boolean deleteAllFromRealm() {
        boolean deleted = false;
        for (E object : this) {
            deleted |= Realm.remove(object);
        }
        clear();
        return deleted;
    }
}
