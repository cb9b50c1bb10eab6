/*
 * Shows a paged, pull-to-refresh list of a user's publications, either the signed-in user's own or
 * another user's selected by uid. The factory methods record which case applies in the arguments;
 * onCreateView then picks the matching adapter, and only the own-list adapter gets the
 * edit-permission handler. refresh loads page 1 and onLoadNext loads the pages the adapter asks
 * for. Both feed setPaginationItems, which toggles the empty view, hands the page to the adapter
 * and reports the total entry count to an optional callback. A restored network connection also
 * triggers refresh.
 */
package com.lanmeto.music2gather.fragments.my;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.ContentPermissionActivity;
import com.lanmeto.music2gather.activities.CourseBundlesActivity;
import com.lanmeto.music2gather.activities.CourseDetailActivity;
import com.lanmeto.music2gather.adpater.MyContentAdapter;
import com.lanmeto.music2gather.data.api.model.JSON;
import com.lanmeto.music2gather.data.api.model.PaginationItems;
import com.lanmeto.music2gather.fragments.BaseFragment;
import com.lanmeto.music2gather.options.ProductType;
import com.lanmeto.music2gather.rx.RxUtils;

import java.lang.ref.WeakReference;

import rx.functions.Action1;

public class MyContentFragment extends BaseFragment {
  private static final String ARG_IS_MINE = "is_mine";
  private static final String ARG_UID = "uid";

  @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
  @BindView(R.id.recycler_view) RecyclerView recyclerView;
  @BindView(R.id.empty_content) View emptyContentView;

  private MyContentAdapter contentAdapter;

  /**
   * Also held strongly in totalEntriesCallbackHolder so a lambda or method reference is not
   * collected after registration. An empty reference means no callback.
   */
  @NonNull private WeakReference<Action1<Integer>> totalEntriesCallback = new WeakReference<>(null);
  private Action1<Integer> totalEntriesCallbackHolder;

  public static MyContentFragment mine() {
    MyContentFragment fragment = new MyContentFragment();
    Bundle args = new Bundle();
    args.putBoolean(ARG_IS_MINE, true);
    fragment.setArguments(args);
    return fragment;
  }

  public static MyContentFragment newInstance(int uid) {
    MyContentFragment fragment = new MyContentFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_UID, uid);
    args.putBoolean(ARG_IS_MINE, false);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * A fragment without arguments, or without the flag, is treated as another user's list.
   */
  private boolean isMine() {
    Bundle args = getArguments();
    return args != null && args.getBoolean(ARG_IS_MINE, false);
  }

  /**
   * Calling again replaces the previous callback; both fields are set together, so the weak
   * reference stays reachable as long as the holder does.
   */
  public void setTotalEntriesCallback(@NonNull Action1<Integer> totalEntriesCallback) {
    this.totalEntriesCallbackHolder = totalEntriesCallback;
    this.totalEntriesCallback = new WeakReference<>(totalEntriesCallback);
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
                           ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_my_content, container, false);
    ButterKnife.bind(this, view);
    emptyContentView.setVisibility(View.GONE);

    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    // Only the own-list adapter receives onEditPermission, so only there can the permission screen
    // be opened.
    if (isMine()) {
      contentAdapter = MyContentAdapter.mine(recyclerView, this::onItemClick, this::onLoadNext, this::onEditPermission);
    } else {
      contentAdapter = MyContentAdapter.others(recyclerView, this::onItemClick, this::onLoadNext);
    }
    recyclerView.setAdapter(contentAdapter);

    swipeRefreshLayout.setOnRefreshListener(this::refresh);

    return view;
  }

  @Override
  protected void onInternetConnectionChanged(boolean connected) {
    if (connected) {
      refresh();
    }
  }

  private void refresh() {
    // The spinner is turned on before the request, and doOnNext and doOnError turn it off on the
    // first page or on an error.
    swipeRefreshLayout.setRefreshing(true);
    getApiManager()
        .getPublications(getUid(), 1)
        .compose(RxUtils.mainAsync())
        .compose(bindToLifecycle())
        .doOnNext(p -> swipeRefreshLayout.setRefreshing(false))
        .doOnError(t -> swipeRefreshLayout.setRefreshing(false))
        .subscribe(this::setPaginationItems, this::onError);
  }

  // own uid from prefs, otherwise the uid passed in the arguments
  private int getUid() {
    if (isMine()) {
      return getPrefsHelper().getUid();
    } else {
      Bundle args = getArguments();
      // Without arguments, or without a stored uid, the request goes out for uid 0.
      return args != null ? args.getInt(ARG_UID, 0) : 0;
    }
  }

  private void setPaginationItems(@NonNull PaginationItems<JSON.Product> paginationItems) {
    emptyContentView.setVisibility(View.GONE);
    // Example: totalPages 1 with no items shows the empty view, but an empty page while totalPages
    // is 3 leaves it hidden.
    if (paginationItems.totalPages <= 1 && paginationItems.items.isEmpty()) {
      emptyContentView.setVisibility(View.VISIBLE);
    }

    contentAdapter.setPaginationItems(paginationItems);
    // Null when no callback was ever set or the one set has been collected; the count is then
    // simply not reported.
    Action1<Integer> callback = totalEntriesCallback.get();
    if (callback != null) callback.call(paginationItems.totalEntries);
  }

  private void onItemClick(JSON.Product course) {
    // Products of any other type do nothing when clicked.
    if (course.getType() == ProductType.COURSE) {
      CourseDetailActivity.open(getActivity(), course);
    } else if (course.getType() == ProductType.SCORE) {
      CourseBundlesActivity.Companion.open(getActivity(), course);
    }
  }

  private void onLoadNext(int pageIndex) {
    // Later pages are requested only while someone is logged in, even for another user's list;
    // page 1 loaded by refresh has no such check.
    if (getUserCenter().isLoggedIn()) {
      getApiManager()
          .getPublications(getUid(), pageIndex)
          .compose(bindToLifecycle())
          .compose(RxUtils.mainAsync())
          .subscribe(this::setPaginationItems, this::onError);
    }
  }

  private void onEditPermission(JSON.Product course) {
    ContentPermissionActivity.open(getActivity(), course);
  }

}
