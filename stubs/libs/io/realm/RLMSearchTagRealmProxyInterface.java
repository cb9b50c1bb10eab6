// Stand-in for Realm 1.x written for this project (an in-memory object store):
// the accessor interface Realm's annotation processor generates for RLMSearchTag.
package io.realm;

public interface RLMSearchTagRealmProxyInterface {
    String realmGet$text();
    void realmSet$text(String text);
}
