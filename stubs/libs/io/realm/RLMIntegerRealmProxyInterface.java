// Stand-in for Realm 1.x written for this project (an in-memory object store):
// the accessor interface Realm's annotation processor generates for RLMInteger.
package io.realm;

public interface RLMIntegerRealmProxyInterface {
    int realmGet$value();
    void realmSet$value(int value);
}
