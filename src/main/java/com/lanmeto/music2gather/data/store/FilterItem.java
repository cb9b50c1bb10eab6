/*
 * Keeps filter options in Realm as rows of type, id and display name, where the type string groups
 * rows into categories such as genre or level. Server categories are replaced wholesale:
 * refreshQuizCategories and updateCategories delete the old rows of their types and write the new
 * ones inside one transaction. Practice and payable-period options are rebuilt from string
 * resources against the default Realm. Price options are never stored and are made fresh as
 * unmanaged objects on each call. The find helpers return live RealmResults filtered on the type
 * column.
 */
package com.lanmeto.music2gather.data.store;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.data.api.model.CategoryResponse;
import com.lanmeto.music2gather.data.api.model.JSON;
import com.lanmeto.music2gather.options.PayablePeriod;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * Note: [!!!!!!]
 * The "name" param indicates the display name.
 * How ever the "title" param is being called in the JSON, it isn't the display name.
 */
public class FilterItem extends RealmObject {
    /**
     * Values written to the type column; a row belongs to a category only through exact string
     * equality with one of these.
     */
    public static final String QUIZ_GENRES = "quiz_genres";
    public static final String QUIZ_MUSICIANS = "quiz_musicians";

    public static final String GENRE = "genre";
    public static final String INSTRUMENT = "instrument";
    public static final String PRACTICE = "practice";
    public static final String LEVEL = "level";
    public static final String MOTIVATION = "motivation";

    public static final String PRICE = "price";
    public static final String PAYABLE_PERIOD = "payable_period";

    /**
     * id has no primary-key annotation, so the same id can appear under several types; the stored
     * lookups here filter by type first.
     */
    private int id;
    private String name;
    private String type;

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns a live result of every row whose type equals the given string; an unknown type gives
     * an empty result, not null.
     */
    @NonNull
    public static RealmResults<FilterItem> findByType(@NonNull Realm realm, @NonNull String type) {
        return realm.where(FilterItem.class).equalTo("type", type).findAll();
    }

    /**
     * Replaces both quiz categories at once, mapping each JSON item's id and title to the row's id
     * and name.
     */
    public static void refreshQuizCategories(@NonNull final Realm realm, @NonNull final List<JSON.FilterItem> genres, @NonNull final List<JSON.FilterItem> musicians) {
        final RealmResults<FilterItem> rmlGenres = findQuizGenres(realm);
        final RealmResults<FilterItem> rmlMusicians = findQuizMusicians(realm);

        // Deleting and inserting in one executeTransaction means readers never see a quiz category
        // emptied between the two steps; if an insert throws, the transaction is cancelled and the
        // old rows remain.
        realm.executeTransaction(txRealm -> {

            rmlGenres.deleteAllFromRealm();
            rmlMusicians.deleteAllFromRealm();

            for (JSON.FilterItem item : genres) {
                // Built unmanaged and then copied in; copyToRealm stores a managed copy and leaves
                // f itself unmanaged.
                FilterItem f = new FilterItem();
                f.setId(item.getId());
                f.setName(item.getTitle());
                f.setType(FilterItem.QUIZ_GENRES);

                txRealm.copyToRealm(f);
            }

            for (JSON.FilterItem item : musicians) {
                FilterItem f = new FilterItem();
                f.setId(item.getId());
                f.setName(item.getTitle());
                f.setType(FilterItem.QUIZ_MUSICIANS);

                txRealm.copyToRealm(f);
            }
        });
    }

    /**
     * Same filter as findByType but ordered by ascending id.
     */
    @NonNull
    public static RealmResults<FilterItem> findSortedByType(@NonNull Realm realm, @NonNull String type) {
        return realm.where(FilterItem.class).equalTo("type", type).findAllSorted("id");
    }


    @NonNull
    public static RealmResults<FilterItem> findQuizGenres(@NonNull Realm realm) {
        return findByType(realm, QUIZ_GENRES);
    }

    @NonNull
    public static RealmResults<FilterItem> findQuizMusicians(@NonNull Realm realm) {
        return findByType(realm, QUIZ_MUSICIANS);
    }

    @NonNull
    public static RealmResults<FilterItem> findMotivations(@NonNull Realm realm) {
        return findByType(realm, MOTIVATION);
    }

    @NonNull
    public static RealmResults<FilterItem> findGenres(@NonNull Realm realm) {
        return findByType(realm, GENRE);
    }

    @NonNull
    public static RealmResults<FilterItem> findInstruments(@NonNull Realm realm) {
        return findByType(realm, INSTRUMENT);
    }

    @NonNull
    public static RealmResults<FilterItem> findLevels(@NonNull Realm realm) {
        // Levels use the sorted query, so stored ids 3, 1, 2 come back as 1, 2, 3.
        return findSortedByType(realm, LEVEL);
    }

    //region ##### Price #####

    @Nullable
    public static FilterItem findPriceItemById(@NonNull Context context, int id) {
        // Builds a fresh list and scans it, so each call returns a new unmanaged item: id 0 gives
        // the paid item, 1 the free one, and any other id null.
        ArrayList<FilterItem> items = createPriceItems(context);
        for (FilterItem item : items) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    @NonNull
    public static ArrayList<FilterItem> createPriceItems(@NonNull Context context) {
        // Price choices are fixed in code rather than stored: id 0 is paid and id 1 is free, with
        // names taken from string resources so they follow the device locale.
        FilterItem paidItem = new FilterItem();
        FilterItem freeItem = new FilterItem();

        paidItem.setType(FilterItem.PRICE);
        paidItem.setId(0);
        paidItem.setName(context.getString(R.string.paid_products));

        freeItem.setType(FilterItem.PRICE);
        freeItem.setId(1);
        freeItem.setName(context.getString(R.string.free_products));

        ArrayList<FilterItem> items = new ArrayList<>();
        items.add(paidItem);
        items.add(freeItem);

        return items;
    }

    //endregion

    public static void updateCategories(@NonNull Realm realm, @NonNull CategoryResponse response) {
        // Clears the four server categories and writes the response lists in one transaction, so
        // the store never holds a mix of old and new rows; quiz, practice and payable-period rows
        // are untouched.
        realm.executeTransaction(txRealm -> {
            // findLevels is the sorted query, but it still matches every level row, so ordering
            // has no effect on the delete.
            findMotivations(txRealm).deleteAllFromRealm();
            findGenres(txRealm).deleteAllFromRealm();
            findInstruments(txRealm).deleteAllFromRealm();
            findLevels(txRealm).deleteAllFromRealm();

            for (JSON.FilterItem item : response.getMotivations()) {
                // createObject makes a managed row inside the transaction, so the setters that
                // follow write straight to the store.
                FilterItem fi = txRealm.createObject(FilterItem.class);
                fi.setName(item.getTitle());
                fi.setId(item.getId());
                fi.setType(MOTIVATION);
            }

            for (JSON.FilterItem item : response.getInstruments()) {
                FilterItem fi = txRealm.createObject(FilterItem.class);
                fi.setName(item.getTitle());
                fi.setId(item.getId());
                fi.setType(INSTRUMENT);
            }

            for (JSON.FilterItem item : response.getGenres()) {
                FilterItem fi = txRealm.createObject(FilterItem.class);
                fi.setName(item.getTitle());
                fi.setId(item.getId());
                fi.setType(GENRE);
            }

            for (JSON.FilterItem item : response.getLevels()) {
                FilterItem fi = txRealm.createObject(FilterItem.class);
                fi.setName(item.getTitle());
                fi.setId(item.getId());
                fi.setType(LEVEL);
            }
        });
    }

    public static boolean hasEmptyCategory(@NonNull Realm realm) {
        // Returns true as soon as one of the four server categories has no rows, checking
        // motivation, genre, instrument, then level; other types are not checked. Example: genres
        // present but instruments empty returns true at the third check without querying levels.
        if (findByType(realm, MOTIVATION).isEmpty()) {
            return true;
        }

        if (findByType(realm, GENRE).isEmpty()) {
            return true;
        }

        if (findByType(realm, INSTRUMENT).isEmpty()) {
            return true;
        }

        return findByType(realm, LEVEL).isEmpty();
    }

    /**
     * Rebuilds the two practice options: id 1 for entries with audio and id 0 for entries without,
     * both named from string resources.
     */
    public static void resetPracticeFilters(@NonNull Context context) {
        // Opens its own default Realm instance and closes it at the end instead of taking one from
        // the caller.
        Realm realm = Realm.getDefaultInstance();
        RealmResults<FilterItem> items = realm.where(FilterItem.class).equalTo("type", FilterItem.PRACTICE).findAll();
        // Deletion and recreation run as two separate transactions, so between the two commits the
        // practice type has no rows.
        realm.beginTransaction();
        items.deleteAllFromRealm();
        realm.commitTransaction();

        realm.beginTransaction();

        FilterItem withAudio = realm.createObject(FilterItem.class);
        withAudio.setId(1);
        withAudio.setName(context.getString(R.string.audio_logs_exist));
        withAudio.setType(PRACTICE);

        FilterItem withoutAudio = realm.createObject(FilterItem.class);
        withoutAudio.setId(0);
        withoutAudio.setName(context.getString(R.string.no_audio_file));
        withoutAudio.setType(PRACTICE);
        realm.commitTransaction();

        realm.close();
    }

    /**
     * Rebuilds the payable-period options from the four PayablePeriod values below, taking id and
     * name resource from each.
     */
    public static void resetPayablePeriods(@NonNull Context context) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<FilterItem> items = realm.where(FilterItem.class).equalTo("type", FilterItem.PAYABLE_PERIOD).findAll();
        realm.beginTransaction();
        items.deleteAllFromRealm();
        realm.commitTransaction();

        // Array order is insertion order: ONE_WEEK, TWO_WEEK, ONE_MONTH, UNRECORD.
        PayablePeriod[] periods = new PayablePeriod[]{
                PayablePeriod.ONE_WEEK, PayablePeriod.TWO_WEEK, PayablePeriod.ONE_MONTH, PayablePeriod.UNRECORD
        };

        realm.beginTransaction();
        // All four rows are created in one transaction, so readers see either none or all of the
        // new periods.
        for (PayablePeriod period : periods) {
            FilterItem fi = realm.createObject(FilterItem.class);
            fi.setId(period.getId());
            fi.setName(context.getString(period.getResId()));
            fi.setType(FilterItem.PAYABLE_PERIOD);
        }
        realm.commitTransaction();

        // Releases the instance opened at the start; the created rows are not returned and are
        // read back with findByType(realm, PAYABLE_PERIOD).
        realm.close();
    }
}
