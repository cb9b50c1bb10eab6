/*
 * Holds the current set of search tags, keyed by their text, replacing the whole set on each save.
 */
package com.lanmeto.music2gather.data.store;

import android.support.annotation.NonNull;

import io.realm.RLMSearchTagRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;

import java.util.List;

public class RLMSearchTag extends RealmObject implements RLMSearchTagRealmProxyInterface {

    @PrimaryKey
    public String text;

    @NonNull
    public static RealmResults<RLMSearchTag> findAllSorted(@NonNull Realm realm) {
        // Sorted by text in reverse order, so tags b, c, a come back as c, b, a.
        return realm.where(RLMSearchTag.class)
                .findAllSorted("text", Sort.DESCENDING);
    }

    public static void insertOrUpdate(@NonNull Realm realm, @NonNull List<String> tags) {
        final RealmResults<RLMSearchTag> searchTags = realm.where(RLMSearchTag.class).findAll();

        // Clearing and inserting share one transaction, so readers never see a half-written set;
        // an empty list leaves no tags, and repeated strings collapse into one row through the
        // primary key.
        realm.executeTransaction(realm1 -> {
            searchTags.deleteAllFromRealm();
            for (String tag : tags) {
                final RLMSearchTag newSearchTag = new RLMSearchTag();
                newSearchTag.realmSet$text(tag);
                realm1.copyToRealmOrUpdate(newSearchTag);
            }
        });
    }

    @Override
    public String realmGet$text() {
        return text;
    }

    @Override
    public void realmSet$text(String text) {
        this.text = text;
    }

}
