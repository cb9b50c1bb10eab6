// Stand-in for Realm 1.x written for this project (an in-memory object store).
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The rows of a query. They are live: the query runs again when the results are read after the
 * store changed, and on every read inside a write transaction.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private final Realm.Listeners<RealmResults<E>> listeners = new Realm.Listeners<>(this);
    private List<E> rows;
    private long version;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    private List<E> rows() {
        long current = Realm.version();
        if (rows == null || version != current || Realm.inTransaction()) {
            rows = query.run();
            version = current;
        }
        return rows;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    /**
     * Iterates the rows as they stand when the iteration starts, so a write from another thread
     * does not change them under the loop (each thread sees its own version in Realm).
     */
    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(rows()).iterator();
    }

    public boolean isValid() {
        return true;
    }

    /**
     * Narrows these results further.
     */
    public RealmQuery<E> where() {
        return new RealmQuery<>(query.clazz, this);
    }

    /**
     * Deletes every row from the store. Must run inside a write transaction.
     */
    public boolean deleteAllFromRealm() {
        Realm.checkInTransaction();
        List<E> deleted = new ArrayList<>(rows());
        for (E object : deleted) {
            object.deleteFromRealm();
        }
        return !deleted.isEmpty();
    }

    /**
     * The listener is called after each commit that changed the store.
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
    }

    public void removeChangeListeners() {
        listeners.clear();
    }

    void notifyListeners() {
        listeners.deliver(this);
    }
}
