/*
 * Wraps a single string in a Realm object so it can sit in a RealmList, as OfflineSheets does for
 * its path lists.
 */
package com.lanmeto.music2gather.data.store;

import io.realm.RLMStringRealmProxyInterface;
import io.realm.RealmObject;

public class RLMString extends RealmObject implements RLMStringRealmProxyInterface {

    public String rawValue;

    @Override
    public String realmGet$rawValue() {
        return rawValue;
    }

    @Override
    public void realmSet$rawValue(String rawValue) {
        this.rawValue = rawValue;
    }

}
