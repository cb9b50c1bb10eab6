/*
 * Fetches the category list from the API, writes it into Realm through FilterItem.updateCategories
 * and records the update time in preferences. Loading state goes out on one subject: true when a
 * request starts, and false after success, after final failure, or when no refresh is needed. As a
 * singleton, the helper shares that subject among all subscribers of loadingChanges.
 */
package com.lanmeto.music2gather.helper;

import android.support.annotation.NonNull;

import com.lanmeto.music2gather.data.api.ApiManager;
import com.lanmeto.music2gather.data.api.model.CategoryResponse;
import com.lanmeto.music2gather.data.store.FilterItem;
import com.lanmeto.music2gather.rx.RxUtils;

import io.realm.Realm;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.subjects.PublishSubject;

import timber.log.Timber;

@Singleton
public class FilterItemHelper {
    /**
     * PublishSubject delivers only values emitted after a subscriber joins; earlier states are not
     * replayed.
     */
    private final PublishSubject<Boolean> loadingSubject = PublishSubject.create();
    @NonNull
    private final PrefsHelper prefsHelper;
    @NonNull
    private final ApiManager apiManager;

    @Inject
    FilterItemHelper(@NonNull PrefsHelper prefsHelper, @NonNull ApiManager apiManager) {
        this.prefsHelper = prefsHelper;
        this.apiManager = apiManager;
    }

    public Observable<Boolean> loadingChanges() {
        // Repeats are dropped per subscriber, so true, false, false reaches it as true, false.
        return loadingSubject.distinctUntilChanged();
    }

    public void tryRefresh(@NonNull Realm realm) {
        if (shouldRefreshCategories(realm)) {
            loadingSubject.onNext(true);
            // retry(2) resubscribes up to twice after an error, giving three attempts in total.
            // The error handler runs only if all three fail.
            apiManager
                    .getCategories()
                    .compose(RxUtils.singleMainAsync())
                    .retry(2)
                    .subscribe(response -> {
                        // The caller may have closed its Realm by the time the reply arrives.
                        try (Realm replyRealm = Realm.getDefaultInstance()) {
                            setCategories(replyRealm, response);
                        }
                        loadingSubject.onNext(false);
                    }, e -> {
                        loadingSubject.onNext(false);
                        e.printStackTrace();
                        Timber.e(e.toString());
                    });
        } else {
            // false is still emitted, so listeners leave any loading state even without a request.
            loadingSubject.onNext(false);
        }
    }

    private void setCategories(@NonNull Realm realm, @NonNull CategoryResponse response) {
        FilterItem.updateCategories(realm, response);
        // The timestamp is written only after updateCategories returns, so a throwing update
        // leaves it unchanged.
        prefsHelper.setUpdateCategoryTimestamp(System.currentTimeMillis());
    }

    private boolean shouldRefreshCategories(@NonNull Realm realm) {
        // Categories are refreshed on every call.
        return true;
    }
}
