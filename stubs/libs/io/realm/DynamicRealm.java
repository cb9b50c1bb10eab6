// Stand-in for Realm 1.x written for this project (an in-memory object store).
package io.realm;

/**
 * The untyped view of a Realm that migrations receive; here it only carries a schema.
 */
public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
