// Stand-in for Realm 1.x written for this project (an in-memory object store).
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
