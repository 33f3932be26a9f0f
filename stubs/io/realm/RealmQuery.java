package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Stand-in for Realm (see RealmStore): conditions are joined by AND, or() starts an alternative in
 * the current group. A condition on a path through a list matches when any element matches.
 */
public class RealmQuery<E> {
    private final RealmStore store;
    private final Supplier<List<E>> source;
    /** Each open group: its alternatives, each a list of conditions that must all hold. */
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();
    private String sortField;
    private Sort sortOrder;

    RealmQuery(RealmStore store, Supplier<List<E>> source) {
        this.store = store;
        this.source = source;
        beginGroup();
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> group = groups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    /**
     * Realm checks the field name and the value's type when a condition or a sort is added; this
     * stub checks neither, so a bad name throws only once rows are read, and never on an empty
     * class.
     */
    public RealmQuery<E> equalTo(String fieldName, Object value) {
        return add(o -> RealmStore.values(o, fieldName).stream().anyMatch(v -> same(v, value)));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Object value) {
        return add(o -> RealmStore.values(o, fieldName).stream().anyMatch(v -> !same(v, value)));
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return Objects.equals(a, b);
    }

    public RealmQuery<E> beginGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        groups.push(group);
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) throw new IllegalStateException("endGroup() without beginGroup()");
        return add(matcher(groups.pop()));
    }

    private static Predicate<Object> matcher(List<List<Predicate<Object>>> group) {
        return o -> group.stream().anyMatch(all -> all.stream().allMatch(p -> p.test(o)));
    }

    public RealmQuery<E> sort(String fieldName, Sort order) {
        sortField = fieldName;
        sortOrder = order;
        return this;
    }

    public RealmResults<E> findAll() {
        if (groups.size() != 1) throw new IllegalStateException("A group is still open");
        Predicate<Object> condition = matcher(groups.peek());
        String field = sortField;
        Sort order = sortOrder;
        return new RealmResults<>(store, () -> {
            List<E> found = new ArrayList<>();
            for (E e : source.get()) if (condition.test(e)) found.add(e);
            return field == null ? found : RealmResults.sorted(found, field, order);
        });
    }

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }
}
