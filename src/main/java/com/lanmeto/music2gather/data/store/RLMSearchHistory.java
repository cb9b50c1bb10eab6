/*
 * Keeps past search texts, one row per distinct text, each stamped with the time it was last
 * saved, and offers newest-first listing, single and full removal, and saving.
 */
package com.lanmeto.music2gather.data.store;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import io.realm.RLMSearchHistoryRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;

public class RLMSearchHistory extends RealmObject implements RLMSearchHistoryRealmProxyInterface {

    @PrimaryKey
    public String text;
    public long timestamp;

    @NonNull
    public static RealmResults<RLMSearchHistory> findAllSorted(@NonNull Realm realm) {
        return realm.where(RLMSearchHistory.class)
                .findAllSorted("timestamp", Sort.DESCENDING);
    }

    public static void delete(@NonNull Realm realm, @NonNull String text) {
        // The lookup runs outside the transaction; a text that was never saved leaves the method
        // without opening one.
        final RLMSearchHistory addedTag = realm.where(RLMSearchHistory.class)
                .equalTo("text", text)
                .findFirst();
        if (addedTag != null) {
            realm.executeTransaction(realm1 -> addedTag.deleteFromRealm());
        }
    }

    public static void deleteAll(@NonNull Realm realm) {
        final RealmResults<RLMSearchHistory> container = realm.where(RLMSearchHistory.class).findAll();
        // Runs the transaction even when the table is empty, in which case nothing is removed.
        realm.executeTransaction(realm1 -> container.deleteAllFromRealm());
    }

    public static void insertOrUpdate(@NonNull Realm realm, @NonNull String text) {
        // TextUtils.isEmpty is also true for null, so null and empty texts are never stored.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        final RLMSearchHistory newSearchHistory = new RLMSearchHistory();
        newSearchHistory.realmSet$text(text);
        newSearchHistory.realmSet$timestamp(System.currentTimeMillis());

        // Because text is the primary key, saving "jazz" twice keeps one row and only moves its
        // timestamp to the newer time, which lifts it to the top of findAllSorted.
        realm.executeTransaction(realm1 -> realm1.copyToRealmOrUpdate(newSearchHistory));
    }

    @Override
    public String realmGet$text() {
        return text;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public void realmSet$text(String text) {
        this.text = text;
    }

    @Override
    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
