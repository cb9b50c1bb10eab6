/*
 * Filter picker whose items are the Realm FilterItem records of the type named in its arguments.
 * It opens a Realm when constructed and closes it in onDestroy. onCreateDialog injects its helpers
 * and runs the query. onStart watches the results and the helper's loading state and asks for a
 * refresh, and onStop undoes both watches. Changes to the stored items reach the adapter through
 * onChange.
 */
package com.lanmeto.music2gather.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;

import com.annimon.stream.Optional;
import com.lanmeto.music2gather.M2GApp;
import com.lanmeto.music2gather.data.api.ApiManager;
import com.lanmeto.music2gather.data.store.FilterItem;
import com.lanmeto.music2gather.helper.FilterItemHelper;
import com.lanmeto.music2gather.helper.PrefsHelper;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import javax.inject.Inject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class FilterPicker extends AbstractFilterPicker implements RealmChangeListener<RealmResults<FilterItem>> {

    /**
     * Opened for each fragment instance at construction, so the query results stay usable until
     * onDestroy closes it.
     */
    private final Realm realm = Realm.getDefaultInstance();
    @Inject ApiManager apiManager;
    @Inject PrefsHelper prefsHelper;
    @Inject FilterItemHelper filterItemHelper;
    private RealmResults<FilterItem> filterItems;
    /**
     * Separate from the parent's private subscription of the same name, and each class cancels its
     * own in onStop.
     */
    private Subscription subscription;

    @NonNull
    public static FilterPicker newInstance(@NonNull final String type, @Nullable final Integer value) {
        final FilterPicker filterPicker = new FilterPicker();
        // A null value leaves the adapter's selected id unset.
        if (value != null) {
            filterPicker.adapter.setItemId(value);
        }
        final Bundle bundle = new Bundle();
        bundle.putString("type", type);
        filterPicker.setArguments(bundle);
        return filterPicker;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Injection must run here, before onStart uses filterItemHelper.
        M2GApp.getInjector().inject(this);
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // With no "type" argument, the query uses the empty string as its type.
        filterItems = FilterItem.findByType(realm, getFilterType());

        adapter.setItems(filterItems);

        return dialog;
    }

    @NonNull
    private String getFilterType() {
        final Bundle arguments = getArguments();
        if (arguments != null) {
            return Optional.ofNullable(arguments.getString("type")).orElse("");
        } else {
            return "";
        }
    }

    @Override
    public void onStart() {
        super.onStart();


        if (filterItems != null) {
            filterItems.addChangeListener(this);
        }

        // This replaces the GONE that the parent sets in onStart, showing the bar while the helper
        // reports loading and hiding it otherwise.
        subscription = filterItemHelper.loadingChanges()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isLoading -> {
                    if (isLoading) {
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                });
        filterItemHelper.tryRefresh(realm);

    }

    @Override
    public void onStop() {
        // The listener and subscription are removed before super.onStop, so no later change or
        // loading update reaches the stopped dialog's views.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (filterItems != null) {
            filterItems.removeChangeListener(this);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    @Override
    public void onChange(final RealmResults<FilterItem> filterItems) {
        adapter.setItems(filterItems);
    }
}
