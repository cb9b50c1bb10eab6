/*
 * Realm model holding a friend's id, name, avatar, country, city, blocked flag and friendship
 * value; it declares no queries or write helpers, only accessors over these fields.
 */
package com.lanmeto.music2gather.data.store;

import io.realm.RLMFriendRealmProxyInterface;
import io.realm.RealmObject;

public class RLMFriend extends RealmObject implements RLMFriendRealmProxyInterface {

    /**
     * Not marked as primary key, so Realm does not stop two rows from having the same id.
     */
    public int id;
    public String name;
    public String avatar;
    public String country;
    public String city;
    public boolean blocked;
    public int friendship;

    /**
     * On a managed object Realm's generated proxy overrides these accessors to read and write the
     * database; on an unmanaged instance they use the plain fields.
     */
    @Override
    public String realmGet$avatar() {
        return avatar;
    }

    @Override
    public boolean realmGet$blocked() {
        return blocked;
    }

    @Override
    public String realmGet$city() {
        return city;
    }

    @Override
    public String realmGet$country() {
        return country;
    }

    @Override
    public int realmGet$friendship() {
        return friendship;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$avatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public void realmSet$blocked(boolean blocked) {
        this.blocked = blocked;
    }

    @Override
    public void realmSet$city(String city) {
        this.city = city;
    }

    @Override
    public void realmSet$country(String country) {
        this.country = country;
    }

    @Override
    public void realmSet$friendship(int friendship) {
        this.friendship = friendship;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

}
