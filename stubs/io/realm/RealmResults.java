package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

/**
 * Stand-in for Realm (see RealmStore): the live result of a query or a back-link. It is worked out
 * again when the database has changed since it was last read; an iteration goes over a snapshot.
 */
public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final RealmStore store;
    private final Supplier<List<E>> query;
    private List<E> items;
    private long readAt = -1;

    RealmResults(RealmStore store, Supplier<List<E>> query) {
        this.store = store;
        this.query = query;
    }

    private List<E> items() {
        if (items == null || store == null || readAt != store.version) {
            readAt = store == null ? -1 : store.version;
            items = new ArrayList<>(query.get());
        }
        return items;
    }

    @Override
    public E get(int index) {
        return items().get(index);
    }

    @Override
    public int size() {
        return items().size();
    }

    /** Goes over the items as they were when the iteration began, as Realm's own results do. */
    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(items()).iterator();
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public E first() {
        if (isEmpty()) throw new IndexOutOfBoundsException("No results");
        return get(0);
    }

    public RealmResults<E> sort(String fieldName, Sort order) {
        return new RealmResults<>(store, () -> sorted(query.get(), fieldName, order));
    }

    static <E> List<E> sorted(List<E> list, String fieldName, Sort order) {
        List<E> copy = new ArrayList<>(list);
        Comparator<E> byField = (a, b) -> RealmStore.compare(RealmStore.value(a, fieldName), RealmStore.value(b, fieldName));
        copy.sort(order == Sort.DESCENDING ? byField.reversed() : byField);
        return copy;
    }

    public boolean deleteAllFromRealm() {
        List<E> all = new ArrayList<>(items());
        for (E e : all) store.delete((RealmObject) e);
        return !all.isEmpty();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        store.addListener(this, listener);
    }

    public void removeAllChangeListeners() {
        store.removeListeners(this);
    }
}
