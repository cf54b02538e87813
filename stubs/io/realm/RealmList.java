// Stand-in for the Realm database (its native library is Android-only): a list field of a model.
package io.realm;

import java.util.ArrayList;

/** List of model objects held by another model. */
public class RealmList<E> extends ArrayList<E> {
}
