/*
 * Shows the user's friends and followed users in one list, and reloads both lists whenever the
 * user logs in while the device is online. From the list the user can open a friend's store or
 * content, or block, unblock or unfollow through the adapter's callbacks. Each of these refreshes
 * the adapter behind a progress dialog. The app bar's scroll offset becomes HeaderVisibility
 * events on the bus. A swipe-down gesture adds a search bar once, and its text filters the
 * adapter. friendAdapter, searchBar and appBarVisible are shared between the view callbacks and
 * the Rx subscribers.
 */
package com.lanmeto.music2gather.fragments.circles;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.AddFriendActivity;
import com.lanmeto.music2gather.activities.EditFriendsActivity;
import com.lanmeto.music2gather.activities.NU1Activity;
import com.lanmeto.music2gather.activities.ProductListActivity;
import com.lanmeto.music2gather.activities.UserContentActivity;
import com.lanmeto.music2gather.adpater.FriendAndFollowAdapter;
import com.lanmeto.music2gather.data.api.model.User;
import com.lanmeto.music2gather.data.event.AuthChanged;
import com.lanmeto.music2gather.data.event.HeaderVisibility;
import com.lanmeto.music2gather.fragments.BaseFragment;
import com.lanmeto.music2gather.helper.CommonUtils;
import com.lanmeto.music2gather.options.ActionType;
import com.lanmeto.music2gather.rx.RxUtils;
import com.lanmeto.music2gather.ui.M2GProgressDialog;
import com.lanmeto.music2gather.ui.NavigationBar;
import com.lanmeto.music2gather.ui.SearchBar;
import com.marshalchen.ultimaterecyclerview.layoutmanagers.ScrollSmoothLineaerLayoutManager;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class CirclesFragment extends BaseFragment
{
    @BindView(R.id.appbar_layout) AppBarLayout appBarLayout;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.coordinator_layout) CoordinatorLayout coordinatorLayout;
    @BindView(R.id.header) LinearLayout headerView;
    /**
     * Stays null until the first swipe down, then keeps the same bar for the life of the fragment.
     */
    @Nullable SearchBar searchBar = null;
    private FriendAndFollowAdapter friendAdapter;
    /**
     * Kept so that each reconnect replaces the login subscription instead of adding another.
     */
    @Nullable private Subscription authSubscription;
    @Nullable GestureDetector gestureDetector;

    /**
     * The visibility last posted. It starts false, so the first offset above the half-height mark
     * posts VISIBLE.
     */
    boolean appBarVisible;

    @NonNull
    private View.OnTouchListener onTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (gestureDetector != null) {
                gestureDetector.onTouchEvent(event);
            }
            // Returning false leaves the touch to the view's own handling, such as scrolling. The
            // detector only watches.
            return false;
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_circles, container, false);
        ButterKnife.bind(this, view);
        NavigationBar navBar = (NavigationBar) view.findViewById(R.id.navigation_bar);
        navBar.setLeftAction(this::edit);
        navBar.setRightAction(this::addFriend);

        Context context = getContext();
        // Without a context none of the list, touch or scroll wiring is set up, and friendAdapter
        // and gestureDetector stay null.
        if (context != null)
        {
            friendAdapter = FriendAndFollowAdapter.Builder.with(getContext())
                    .setSelectable(false)
                    .setEditUserPermissionAtFirstRow(true)
                    .setSwipeMenuEnabled(true)
                    .build();
            recyclerView.setLayoutManager(new ScrollSmoothLineaerLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false, 500));
            recyclerView.setAdapter(friendAdapter);

            coordinatorLayout.setOnTouchListener(onTouchListener);
            recyclerView.setOnTouchListener(onTouchListener);

            // the header counts as visible while less than half of the app bar is scrolled away
            appBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
                // Half the height, using integer division: a height of 201 gives 100. With that
                // value an offset of -60 counts as visible and -100 does not. Events are posted
                // only when the state flips.
                float appBarHeightGivingUp = appBarLayout.getHeight() / 2;
                if (Math.abs(verticalOffset) < appBarHeightGivingUp) {
                    if (!appBarVisible) {
                        appBarVisible = true;
                        getRxBus().post(HeaderVisibility.VISIBLE);
                    }
                }
                else {
                    if (appBarVisible) {
                        appBarVisible = false;
                        getRxBus().post(HeaderVisibility.INVISIBLE);
                    }
                }
            });

            gestureDetector = CommonUtils.createSwipeDownDetector(context, 2000, () -> {
                // The check keeps repeated swipes from adding more bars. Index 0 puts the bar
                // above the header's other children.
                if (searchBar == null) {
                    searchBar = createSearchBar(context);
                    headerView.addView(searchBar, 0);
                }
            });

            friendAdapter.itemTapped()
                    .compose(bindToLifecycle())
                    .subscribe(tap -> runWithInternetConnection(activity -> {
                        // Each tap is handled only with a connection. A store id opens that store;
                        // without one, the tapped user's content opens.
                        Integer storeId = tap.storeId;
                        if (storeId != null) {
                            NU1Activity.open(activity, storeId);
                        }
                        else {
                            UserContentActivity.openWithUid(activity, tap.uid);
                        }
                        return null;
                    }), RxUtils.silentError());

            // The adapter calls these with the uid of the row whose menu was used.
            friendAdapter.setBlockAndUnblockAction(this::blockFriend, this::unblockFriend);
            friendAdapter.setUnfollowAction(this::unfollow);
        }
        return view;
    }

    @Override
    protected void onInternetConnectionChanged(boolean isConnected)
    {
        super.onInternetConnectionChanged(isConnected);

        if (isConnected)
        {
            // combineLatest emits only after both fetches have emitted, pairing the latest friends
            // list with the latest follows list. Deferred, so each login's request carries the uid
            // and token of that login, not those present when this model was built.
            Observable<FriendAndFollows> requestModel = Observable.combineLatest(
                    Observable.defer(() -> getUserCenter().fetchFriends()),
                    Observable.defer(() -> getUserCenter().fetchFollows()),
                    (friends, follows) -> {
                        FriendAndFollows wrapper = new FriendAndFollows();
                        wrapper.friends = friends;
                        wrapper.follows = follows;
                        return wrapper;
                    });

            // Drops the previous login subscription before making a new one, so only one stays
            // active after repeated reconnects.
            if (authSubscription != null) {
                authSubscription.unsubscribe();
            }
            // Only logged-in auth changes start a fetch. flatMap starts a new combined request on
            // the io scheduler for each login. Results are delivered on the main thread, and an
            // error goes to onError and ends this subscription until the next reconnect.
            authSubscription = getUserCenter().authChanged()
                    .filter(AuthChanged.isLoggedInFilter())
                    .observeOn(Schedulers.io())
                    .flatMap(authChanged -> requestModel)
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::setFriendAndFollows, this::onError);
        }
    }

    @OnClick(R.id.products_made_by_friends)
    void onProductsMadeByFriends()
    {
        runWithInternetConnection(activity -> {
            ProductListActivity.openMadeByFriends(activity);
            return null;
        });
    }

    @OnClick(R.id.products_owned_by_friends)
    void onProductsOwnedByFriends()
    {
        runWithInternetConnection(activity -> {
            ProductListActivity.openOwnedByFriends(activity);
            return null;
        });
    }

    private void blockFriend(int uid)
    {
        // The dialog opens before the request and is closed on success or error. The swipe menus
        // are closed so the row shows its new state.
        ProgressDialog progress = M2GProgressDialog.show(getContext());
        friendAdapter.closeAllMenus();
        getApiManager().blockFriend(uid)
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .doOnNext(response -> progress.dismiss())
                .doOnError(err -> progress.dismiss())
                .subscribe(response -> friendAdapter.setBlocked(uid, true), this::onError);
    }

    private void unfollow(int uid)
    {
        ProgressDialog progress = M2GProgressDialog.show(getContext());
        getApiManager().toggleFollow(uid)
                .flatMap(response -> getUserCenter().fetchFollows())
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .doOnNext(response -> progress.dismiss())
                .doOnError(err -> progress.dismiss())
                .subscribe(follows -> friendAdapter.setFollows(follows), this::onError);
    }

    private void unblockFriend(int uid)
    {
        friendAdapter.closeAllMenus();

        ProgressDialog progress = M2GProgressDialog.show(getContext());
        getApiManager().unblockFriend(uid)
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .doOnNext(response -> progress.dismiss())
                .doOnError(err -> progress.dismiss())
                .subscribe(response -> friendAdapter.setBlocked(uid, false), this::onError);
    }

    private void edit()
    {
        Intent intent = new Intent(getContext(), EditFriendsActivity.class);
        // The DELETE action code tells EditFriendsActivity which mode to open in.
        intent.putExtra("action", ActionType.DELETE.getCode());
        startActivity(intent);
    }

    @SuppressLint("DefaultLocale")
    private void setFriends(@NonNull List<User> friends)
    {
        int size = friends.size();
        friendAdapter.setFriends(friends);
    }

    private void setFriendAndFollows(@NonNull FriendAndFollows friendAndFollows)
    {
        // Friends are set first, then follows, from one pair produced together by combineLatest.
        setFriends(friendAndFollows.friends);
        friendAdapter.setFollows(friendAndFollows.follows);
    }

    void addFriend()
    {
        startActivity(new Intent(getContext(), AddFriendActivity.class));
    }

    @NonNull
    SearchBar createSearchBar(@NonNull Context context)
    {
        // Builds the bar only once, so later calls return the same instance and its single text
        // subscription. Each text change is turned into a string and applied as the adapter filter
        // on the main thread.
        if (searchBar == null)
        {
            searchBar = new SearchBar(context);
            searchBar.setHint(R.string.search_friend);
            Observable<String> filter = searchBar.textChanges()
                    .map(Object::toString)
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread());
            filter.subscribe(s -> friendAdapter.setFilter(s), RxUtils.silentError());
        }
        return searchBar;
    }

    /**
     * Holds one friends list and one follows list as a single value passed from combineLatest to
     * setFriendAndFollows.
     */
    private class FriendAndFollows
    {
        List<User> friends;
        List<User> follows;
    }
}
