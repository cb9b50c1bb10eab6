// Stand-in for Realm 1.x written for this project (an in-memory object store).
package io.realm;

/**
 * Base class of the model classes. The store holds the instances themselves, so reads and writes
 * go straight to their fields.
 */
public abstract class RealmObject {
    /** True while the object is in the store. */
    transient boolean managed;
    /** True once the object was deleted from the store. */
    transient boolean removed;
    private final transient Realm.Listeners<RealmObject> listeners = new Realm.Listeners<>(this);

    /**
     * False after the object was deleted; an object never stored is valid.
     */
    public final boolean isValid() {
        return !removed;
    }

    /**
     * Must run inside a write transaction.
     */
    public final void deleteFromRealm() {
        Realm.remove(this);
    }

    /**
     * The listener is called after each commit that changed a field of this object or deleted it.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final <E extends RealmObject> void addChangeListener(RealmChangeListener<E> listener) {
        listeners.add((RealmChangeListener) listener);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public final <E extends RealmObject> void removeChangeListener(RealmChangeListener<E> listener) {
        listeners.remove((RealmChangeListener) listener);
    }

    void notifyListeners() {
        listeners.deliver(this);
    }
}
