// Stand-in for Realm 1.x written for this project (an in-memory object store).
package io.realm;

/**
 * Called after a committed write transaction changed the observed results or object.
 */
public interface RealmChangeListener<T> {
    void onChange(T element);
}
