// Stand-in for Realm 1.x written for this project (an in-memory object store).
package io.realm;

import java.util.ArrayList;

/**
 * A list field of a model class, holding links to other stored objects.
 */
public class RealmList<E extends RealmObject> extends ArrayList<E> {

    public RealmQuery<E> where() {
        return new RealmQuery<>(null, this);
    }

    /**
     * Deletes every element from the store and empties the list. Must run inside a write
     * transaction.
     */
    public boolean deleteAllFromRealm() {
        Realm.checkInTransaction();
        for (E element : new ArrayList<>(this)) {
            if (element.managed) {
                element.deleteFromRealm();
            }
        }
        boolean deleted = !isEmpty();
        clear();
        return deleted;
    }
}
