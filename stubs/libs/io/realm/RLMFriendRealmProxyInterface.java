// Stand-in for Realm 1.x written for this project (an in-memory object store):
// the accessor interface Realm's annotation processor generates for RLMFriend.
package io.realm;

public interface RLMFriendRealmProxyInterface {
    String realmGet$avatar();
    void realmSet$avatar(String avatar);
    boolean realmGet$blocked();
    void realmSet$blocked(boolean blocked);
    String realmGet$city();
    void realmSet$city(String city);
    String realmGet$country();
    void realmSet$country(String country);
    int realmGet$friendship();
    void realmSet$friendship(int friendship);
    int realmGet$id();
    void realmSet$id(int id);
    String realmGet$name();
    void realmSet$name(String name);
}
