// Stand-in for Realm 1.x written for this project (an in-memory object store).
package io.realm;

/**
 * Upgrades a stored schema. The in-memory store starts empty each run, so it is never called.
 */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
