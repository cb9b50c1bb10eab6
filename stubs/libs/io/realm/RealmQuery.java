// Stand-in for Realm 1.x written for this project (an in-memory object store).
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;

/**
 * A filter over one class's stored objects, or over a given list (results or a RealmList). Field
 * names may follow list links, as in "users.id", which matches when any linked object matches.
 * Conditions are joined by AND unless separated by or(); beginGroup/endGroup nest them.
 */
public class RealmQuery<E extends RealmObject> {
    private static final int EQUAL = 0;
    private static final int NOT_EQUAL = 1;
    private static final int CONTAINS = 2;

    private interface Condition {
        boolean test(Object object);
    }

    /**
     * Alternatives joined by OR, each a list of conditions joined by AND.
     */
    private static final class Group implements Condition {
        final List<List<Condition>> alternatives = new ArrayList<>();

        Group() {
            alternatives.add(new ArrayList<Condition>());
        }

        @Override
        public boolean test(Object object) {
            for (List<Condition> conditions : alternatives) {
                boolean all = true;
                for (Condition condition : conditions) {
                    if (!condition.test(object)) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    return true;
                }
            }
            return false;
        }
    }

    final Class<E> clazz;
    private final List<E> base;
    private final Group root = new Group();
    private final Deque<Group> groups = new ArrayDeque<>();
    private String sortField;
    private Sort sortOrder = Sort.ASCENDING;

    /**
     * With a null base the query reads the stored objects of clazz.
     */
    RealmQuery(Class<E> clazz, List<E> base) {
        // No thread check is made here or in the condition methods below, unlike Realm, which
        // throws IllegalStateException when a query is built or run on a thread other than the one
        // that opened its Realm.
        this.clazz = clazz;
        this.base = base;
        groups.push(root);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, value, EQUAL);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, value, EQUAL);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, value, EQUAL);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(fieldName, value, NOT_EQUAL);
    }

    /**
     * Case-sensitive substring match.
     */
    public RealmQuery<E> contains(String fieldName, String value) {
        return add(fieldName, value, CONTAINS);
    }

    public RealmQuery<E> beginGroup() {
        Group group = new Group();
        current().add(group);
        groups.push(group);
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() == 1) {
            throw new IllegalStateException("endGroup() without a matching beginGroup()");
        }
        groups.pop();
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().alternatives.add(new ArrayList<Condition>());
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    public RealmResults<E> findAllSorted(String fieldName) {
        return findAllSorted(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        this.sortField = fieldName;
        this.sortOrder = sortOrder;
        return new RealmResults<>(this);
    }

    /**
     * Returns the first match, or null.
     */
    public E findFirst() {
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() {
        return run().size();
    }

    private List<Condition> current() {
        List<List<Condition>> alternatives = groups.peek().alternatives;
        return alternatives.get(alternatives.size() - 1);
    }

    private RealmQuery<E> add(final String fieldName, final Object value, final int operator) {
        current().add(new Condition() {
            @Override
            public boolean test(Object object) {
                for (Object actual : Realm.path(object, fieldName)) {
                    if (matches(actual, value, operator)) {
                        return true;
                    }
                }
                return false;
            }
        });
        return this;
    }

    private static boolean matches(Object actual, Object value, int operator) {
        switch (operator) {
            case EQUAL:
                return Realm.compare(actual, value) == 0;
            case NOT_EQUAL:
                return Realm.compare(actual, value) != 0;
            // For CONTAINS, a field value that is not a String simply fails to match here. Realm
            // instead throws IllegalArgumentException when contains() names a field of another
            // type.
            default:
                return actual instanceof String && ((String) actual).contains((String) value);
        }
    }

    /**
     * Evaluates the query now, skipping objects deleted from the store.
     */
    List<E> run() {
        List<E> source = base == null ? Realm.table(clazz) : new ArrayList<>(base);
        List<E> rows = new ArrayList<>();
        for (E object : source) {
            if (object.isValid() && root.test(object)) {
                rows.add(object);
            }
        }
        if (sortField != null) {
            final String field = sortField;
            final int sign = sortOrder == Sort.DESCENDING ? -1 : 1;
            Collections.sort(rows, new Comparator<E>() {
                @Override
                public int compare(E left, E right) {
                    return sign * Realm.compare(Realm.get(left, field), Realm.get(right, field));
                }
            });
        }
        return rows;
    }
}
