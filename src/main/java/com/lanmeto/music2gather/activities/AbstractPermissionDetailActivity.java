/*
 * Base screen for a selectable list of users from FriendAndFollowAdapter, where each subclass
 * decides what a tap on a row does. onCreate binds the views, builds the adapter and sends its tap
 * events to onItemTapped for the activity's lifetime. Touches on the list also go to a swipe-down
 * detector, which inserts a search bar whose text filters the adapter. setSelection keeps the
 * adapter's selection and the count label in step, and the screen closes when the login state
 * reports a logout.
 */
package com.lanmeto.music2gather.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.adpater.FriendAndFollowAdapter;
import com.lanmeto.music2gather.helper.CommonUtils;
import com.lanmeto.music2gather.rx.RxUtils;
import com.lanmeto.music2gather.ui.SearchBar;

import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;

public abstract class AbstractPermissionDetailActivity extends CheckLoginActivity {

    @BindView(R.id.qty)
    TextView qtyView;

    @BindView(android.support.design.R.id.container)
    LinearLayout container;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    FriendAndFollowAdapter friendAdapter;
    SearchBar searchBar;

    GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_permission_detail);
        // Must follow setContentView, since the bound fields are looked up in that layout and are
        // used below.
        ButterKnife.bind(this);

        // A swipe down on the list reveals the search bar once.
        gestureDetector = CommonUtils.createSwipeDownDetector(this, 2000.0f, () -> {
            if (null == searchBar) {
                searchBar = createSearchBar();
                // Index 0 puts the search bar above the other children of the container.
                container.addView(searchBar, 0);
            }
        });


        friendAdapter = FriendAndFollowAdapter.Builder.with(this)
                .setSelectable(true)
                .setEditUserPermissionAtFirstRow(false)
                .build();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(friendAdapter);
        recyclerView.setOnTouchListener((view, event) -> {
            gestureDetector.onTouchEvent(event);
            // Returning false leaves the event unconsumed, so the RecyclerView still scrolls and
            // handles taps itself.
            return false;
        });

        // bindToLifecycle ends the subscription with the activity, and silentError keeps a failure
        // from crashing the screen.
        friendAdapter.itemTapped()
                .compose(bindToLifecycle())
                .subscribe(this::onItemTapped, RxUtils.silentError());
    }

    protected abstract void onItemTapped(@NonNull FriendAndFollowAdapter.ItemTap itemTap);

    @Override
    protected void onLoginConnectionChanged(@NonNull Change change) {
        if (!change.isLoggedIn)
            finish();
    }

    protected void setSelection(@NonNull Set<Integer> selection) {
        friendAdapter.setSelection(selection);
        // For example, a selection of three ids shows "(3)".
        qtyView.setText(String.format("(%d)", selection.size()));
    }

    private SearchBar createSearchBar() {
        // Only one search bar is made; later calls return the same instance.
        if (null == searchBar) {
            searchBar = new SearchBar(this);

            searchBar.textChanges()
                    .map(Object::toString)
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(friendAdapter::setFilter, RxUtils.silentError());
        }
        return searchBar;
    }

}
