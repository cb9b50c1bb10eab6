/*
 * Shows a paged list of friends' products in one of two modes: products friends own, or products
 * friends made. The mode comes from an int "type" extra that the two static openers set. onCreate
 * uses the mode to pick the title and the adapter variant. Once the login state reports a
 * logged-in user with a connection, refresh loads page 1 under a progress dialog, and the adapter
 * requests later pages through onLoadNext. Both paths fetch through getProductsByPage, which uses
 * the same extra to choose the API call, and both pass the results to the adapter.
 */
package com.lanmeto.music2gather.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.adpater.MyLearningAdapter;
import com.lanmeto.music2gather.data.api.model.JSON;
import com.lanmeto.music2gather.data.api.model.PaginationItems;
import com.lanmeto.music2gather.data.api.model.Publisher;
import com.lanmeto.music2gather.rx.RxUtils;
import com.lanmeto.music2gather.ui.M2GProgressDialog;
import com.lanmeto.music2gather.ui.NavigationBar;

import rx.Observable;

@SuppressWarnings("WeakerAccess")
public class ProductListActivity extends CheckLoginActivity {
    /**
     * Values stored under the "type" extra; getType falls back to OWNED_BY_FRIENDS, so an intent
     * without the extra opens the owned-by-friends mode.
     */
    private static final int OWNED_BY_FRIENDS = 0;
    private static final int MADE_BT_FRIENDS = 1;
    @BindView(R.id.navigation_bar) NavigationBar navigationBar;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    private MyLearningAdapter learningAdapter;

    public static void openOwnedByFriends(@NonNull Activity activity) {
        final Intent intent = new Intent(activity, ProductListActivity.class);
        intent.putExtra("type", OWNED_BY_FRIENDS);
        activity.startActivity(intent);
    }

    public static void openMadeByFriends(@NonNull Activity activity) {
        final Intent intent = new Intent(activity, ProductListActivity.class);
        intent.putExtra("type", MADE_BT_FRIENDS);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        ButterKnife.bind(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        navigationBar.setLeftAction(this::onBackPressed);
        // The owned mode gets a user-avatar adapter, and the other mode gets a publisher-avatar
        // adapter with null in one callback slot; both share the click and next-page handlers.
        if (getType() == OWNED_BY_FRIENDS) {
            navigationBar.setTitle(R.string.title_redeemed_by_your_friends);
            learningAdapter = MyLearningAdapter.createUserAvatar(
                    getPrefsHelper(),
                    recyclerView,
                    this::onItemClick,
                    this::onPublisherClick,
                    this::onLoadNext
            );
        } else {
            learningAdapter = MyLearningAdapter.createPublisherAvatar(
                    getPrefsHelper(),
                    recyclerView,
                    this::onItemClick,
                    this::onPublisherClick,
                    null,
                    this::onLoadNext
            );
            navigationBar.setTitle(R.string.title_created_by_your_friends);
        }
        recyclerView.setAdapter(learningAdapter);
    }

    @Override
    protected void onLoginConnectionChanged(@NonNull final Change change) {
        // Logging out closes the screen, and only a logged-in state with a connection reloads from
        // page 1; logged in without a connection leaves the list as it is.
        if (!change.isLoggedIn) {
            finish();
        } else if (change.hasConnection) {
            refresh();
        }
    }

    private void refresh() {
        // The dialog is dismissed on a result or on an error, so it never stays open after a
        // failed load.
        final ProgressDialog dialog = M2GProgressDialog.show(this);
        getProductsByPage(1)
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .doOnNext(items -> dialog.dismiss())
                .doOnError(e -> dialog.dismiss())
                .subscribe(learningAdapter::setPaginationItems, this::onError);
    }

    /**
     * The adapter calls this with the page number it needs; unlike refresh, no dialog is shown and
     * failures go straight to onError.
     */
    private void onLoadNext(final int page) {
        getProductsByPage(page)
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .subscribe(learningAdapter::setPaginationItems, this::onError);
    }

    @NonNull
    private Observable<PaginationItems<JSON.Product>> getProductsByPage(final int page) {
        // The mode is read again here, so a page from onLoadNext always comes from the same
        // endpoint that refresh used for page 1.
        if (getType() == OWNED_BY_FRIENDS) {
            return getApiManager().getFriendPrivileges(page);
        } else {
            return getApiManager().getFriendPublications(page);
        }
    }

    private int getType() {
        return getIntent().getIntExtra("type", OWNED_BY_FRIENDS);
    }

    private void onItemClick(final JSON.Product product) {
        B1DetailActivity.open(this, product);
    }

    private void onPublisherClick(final Publisher publisher) {
        UserContentActivity.openWithUid(this, publisher.getUid());
    }
}
