package io.realm;

import java.util.List;

/** Stand-in for Realm (see RealmStore): an ordered collection of stored objects. */
public interface OrderedRealmCollection<E> extends List<E> {
    boolean isValid();
}
