// Stand-in for the Realm database (its native library is Android-only): filters stored objects by field value.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** A query over the stored objects of one model class. */
public class RealmQuery<E> {

    private final Class<E> clazz;
    private final List<E> matches;

    RealmQuery(Class<E> clazz, List<E> all) {
        this.clazz = clazz;
        this.matches = all;
    }

    /** Keeps the objects whose String field fieldName contains value. */
    public RealmQuery<E> contains(String fieldName, String value) {
        return keep(fieldName, value, false);
    }

    /** Keeps the objects whose String field fieldName equals value. */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        return keep(fieldName, value, true);
    }

    private RealmQuery<E> keep(String fieldName, String value, boolean whole) {
        Field field = findField(fieldName);
        List<E> kept = new ArrayList<E>();
        for (E object : matches) {
            try {
                Object fieldValue = field.get(object);
                if (fieldValue instanceof String && value != null
                        && (whole ? fieldValue.equals(value) : ((String) fieldValue).contains(value))) {
                    kept.add(object);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        matches.retainAll(kept);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<E>(matches);
    }

    private Field findField(String fieldName) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + clazz.getSimpleName());
    }
}
