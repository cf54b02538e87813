// Stand-in for the Realm database (its native library is Android-only): an in-memory store per model class.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** In-memory object store: keeps, finds and deletes model objects by class. */
public class Realm {

    private static final Map<Class<?>, List<Object>> store = new HashMap<Class<?>, List<Object>>();
    private static RealmConfiguration defaultConfiguration;

    private boolean inTransaction;

    private Realm() {
    }

    /**
     * Sets no default configuration, unlike Realm.init, so getDefaultInstance still throws until
     * setDefaultConfiguration is called.
     */
    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm();
    }

    public void beginTransaction() {
        inTransaction = true;
    }

    public void commitTransaction() {
        inTransaction = false;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    /** The store lives in memory, so closing an instance releases nothing. */
    public void close() {
    }

    /**
     * Needs no open transaction and keeps the very object given, while Realm throws outside a
     * transaction and returns a managed copy.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        synchronized (store) {
            List<Object> objects = store.get(object.getClass());
            if (objects == null) {
                objects = new ArrayList<Object>();
                store.put(object.getClass(), objects);
            }
            objects.add(object);
        }
        return object;
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        synchronized (store) {
            List<Object> objects = store.get(clazz);
            return new RealmQuery<E>(clazz, objects == null ? new ArrayList<E>() : new ArrayList<E>((List<E>) (List<?>) objects));
        }
    }

    static boolean remove(Object object) {
        synchronized (store) {
            List<Object> objects = store.get(object.getClass());
            return objects != null && objects.remove(object);
        }
    }
}
