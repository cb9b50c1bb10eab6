// Stand-in for Realm 1.x written for this project (an in-memory object store):
// the accessor interface Realm's annotation processor generates for RLMLog.
package io.realm;

public interface RLMLogRealmProxyInterface {
    String realmGet$apiPath();
    void realmSet$apiPath(String apiPath);
    String realmGet$content();
    void realmSet$content(String content);
    long realmGet$timestamp();
    void realmSet$timestamp(long timestamp);
}
