// Stand-in for Realm 1.x written for this project (an in-memory object store):
// the accessor interface Realm's annotation processor generates for RLMSearchHistory.
package io.realm;

public interface RLMSearchHistoryRealmProxyInterface {
    String realmGet$text();
    void realmSet$text(String text);
    long realmGet$timestamp();
    void realmSet$timestamp(long timestamp);
}
