/*
 * Wraps a single int in a Realm object; the second constructor sets it directly on an unmanaged
 * instance.
 */
package com.lanmeto.music2gather.data.store;

import io.realm.RLMIntegerRealmProxyInterface;
import io.realm.RealmObject;

public class RLMInteger extends RealmObject implements RLMIntegerRealmProxyInterface {

    public int value;

    /**
     * Realm needs a public no-argument constructor to build instances.
     */
    public RLMInteger() {
    }

    public RLMInteger(int value) {
        this.value = value;
    }

    @Override
    public int realmGet$value() {
        return value;
    }

    @Override
    public void realmSet$value(int value) {
        this.value = value;
    }

}
