// Stand-in for Realm 1.x written for this project (an in-memory object store):
// the accessor interface Realm's annotation processor generates for RLMString.
package io.realm;

public interface RLMStringRealmProxyInterface {
    String realmGet$rawValue();
    void realmSet$rawValue(String rawValue);
}
