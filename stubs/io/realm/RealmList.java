package io.realm;

import java.util.ArrayList;

/** Stand-in for Realm (see RealmStore): a to-many link of a stored object. */
public class RealmList<E> extends ArrayList<E> implements OrderedRealmCollection<E> {
    public RealmList() {
    }

    public E first() {
        if (isEmpty()) throw new IndexOutOfBoundsException("The list is empty");
        return get(0);
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
