/*
 * RecyclerView adapter that lists friends, then followed users, with optional section headers, an
 * optional permission-edit row at the top, selection checkboxes and swipe menus. Row kinds and
 * positions are worked out on every call from the flags fixed by Builder, the two expanded flags
 * and the sizes of displays and follows, so getItemCount, getItemViewType and onBindViewHolder
 * must apply the same offsets. Callers supply data with setFriends, setFollows and setFilter. They
 * learn of taps, selection changes and block, unblock or unfollow requests through Rx subjects and
 * Action1 callbacks. A shared SwipeItemManager closes other swipe menus when one opens.
 */
package com.lanmeto.music2gather.adpater;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.data.api.model.User;
import com.lanmeto.music2gather.helper.ActivityHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tubb.smrv.SwipeMenuLayout;
import com.tubb.smrv.listener.SwipeSwitchListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

import timber.log.Timber;

public class FriendAndFollowAdapter extends RecyclerView.Adapter {
    private static final int VIEW_TYPE_FRIEND = 0;
    private static final int VIEW_TYPE_EDIT_PERMISSION = 1;
    /**
     * Header types sit apart from row types; onCreateViewHolder sends any type it does not match
     * to the header layout.
     */
    private static final int VIEW_TYPE_HEADER_FRIEND = 100;
    private static final int VIEW_TYPE_HEADER_FOLLOW = 101;
    /**
     * Follow rows use the same layout and FriendViewHolder as friend rows; only bind's isFollow
     * flag tells them apart.
     */
    private static final int VIEW_TYPE_FOLLOW = 11;
    /**
     * Hold adding items
     */
    @NonNull
    private List<User> friends = new ArrayList<>();

    /**
     * Follows are never filtered; setFilter and displays concern friends only.
     */
    @NonNull
    private List<User> follows = new ArrayList<>();

    /**
     * Hold display items,it may come from adding items
     * It will filtering by SearchView.
     */
    @NonNull
    private List<User> displays = new ArrayList<>();

    /**
     * When false, friend rows and the edit-permission row drop out of the count, while the friend
     * header stays.
     */
    private boolean friendsExpanded = true;

    /**
     * When false, follow rows drop out, while the follow header stays.
     */
    private boolean followsExpanded = true;

    /**
     * Starts with an empty HashSet so getSelections has a set before any selection is made;
     * toggleSelection mutates this same instance and re-emits it.
     */
    private final BehaviorSubject<Set<Integer>> selectionSubject = BehaviorSubject.create(new HashSet<>());

    /**
     * Subscribers only receive taps made after they subscribe.
     */
    private final PublishSubject<ItemTap> itemTapSubject = PublishSubject.create();

    /**
     * Store swipe item.
     */
    @NonNull
    private SwipeItemManager swipeItemManager = new SwipeItemManager();

    /**
     * Used by Glide in bind and by the edit-permission row's click.
     */
    final Context context;
    private final boolean selectable;
    private final boolean showEditPermissionAtFirstRow;
    private final boolean hideLastDivider;
    private final boolean showFriendAndFollowHeaders;
    private final boolean swipeMenuEnabled;

    /**
     * These may stay unset; the fire methods then drop the event.
     */
    private Action1<Integer> blockAction, unblockAction;
    private Action1<Integer> unfollowAction;

    private void toggleExpandFriends() {
        friendsExpanded = !friendsExpanded;
        // A full refresh is needed because collapsing changes the item count and shifts every
        // later position.
        notifyDataSetChanged();
    }

    private void toggleExpandFollows() {
        followsExpanded = !followsExpanded;
        notifyDataSetChanged();
    }

    public void closeAllMenus() {
        // Passing null excludes nothing, so every open menu is closed.
        swipeItemManager.closeAllMenusExcept(null);
    }

    /**
     * Set block and unblock action
     * @param blockAction action
     * @param unblockAction action
     */
    public void setBlockAndUnblockAction(@NonNull Action1<Integer> blockAction,
                                         @NonNull Action1<Integer> unblockAction) {
        this.blockAction = blockAction;
        this.unblockAction = unblockAction;
    }

    public void setUnfollowAction(@NonNull Action1<Integer> unfollowAction) {
        this.unfollowAction = unfollowAction;
    }

    @NonNull
    public Observable<ItemTap> itemTapped() {
        return itemTapSubject;
    }

    @NonNull
    public Set<Integer> getSelections() {
        // Returns the set the subject holds, so changes made through it appear in later binds but
        // emit nothing until setSelection or toggleSelection runs.
        return selectionSubject.getValue();
    }

    /**
     * Filter list by a String,if it is empty or null,show all.
     * @param filter String
     */
    public void setFilter(@NonNull String filter) {
        // Rebuilds from the full friends list each time, so filters do not stack. Example: friends
        // Anna and Ben with filter "AN" compare as "an", and only Anna is kept.
        displays.clear();
        if (TextUtils.isEmpty(filter)) {
            displays.addAll(friends);
        } else {
            for (User friend : friends) {
                if (friend.getName().toLowerCase().contains(filter.toLowerCase())) {
                    displays.add(friend);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Nullable
    private User findById(int uid) {
        for (User friend : friends) {
            if (friend.getId() == uid) {
                return friend;
            }
        }
        return null;
    }

    /**
     * Set block status by given uid.
     * @param uid to find
     * @param blocked to change
     */
    public void setBlocked(int uid, boolean blocked) {
        // displays holds the same User objects as friends, so changing this object changes the
        // shown row; the loop below only asks for a redraw.
        User user = findById(uid);
        if (user != null) {
            user.setBlocked(blocked);
            // With friends collapsed the count is zero, so no row is redrawn.
            for (int i = 0; i < getFriendDisplayCount(); i++) {
                User friend = displays.get(i);
                if (friend.getId() == uid) {
                    int index = i;
                    // Shifts past the leading rows that are present, the friend header and the edit
                    // row. For example, with both, display index 0 is redrawn at position 2.
                    if (showFriendAndFollowHeaders) {
                        index++;
                    }
                    if (showEditPermissionAtFirstRow) {
                        index++;
                    }
                    notifyItemChanged(index);
                }
            }
        }
    }


    public void setSelection(@NonNull Set<Integer> selections) {
        // The passed set becomes the held set, so later toggles mutate the caller's set.
        selectionSubject.onNext(selections);
        notifyDataSetChanged();
    }


    /**
     * Adds the uid if absent, removes it if present. Example: {3, 5} toggled with 5 becomes {3},
     * emitted as the same instance.
     */
    public void toggleSelection(int uid) {
        Set<Integer> selections = getSelections();
        if (selections.contains(uid)) {
            selections.remove(uid);
        } else {
            selections.add(uid);
        }
        selectionSubject.onNext(selections);
        // Every row is rebound so all checkbox icons follow the new set.
        notifyDataSetChanged();
    }

    public void setFriends(@NonNull List<User> list) {
        // The list is kept without copying, and displays is reset to all friends, dropping any
        // active filter.
        this.friends = list;
        displays.clear();
        displays.addAll(friends);
        notifyDataSetChanged();
    }

    public void setFollows(@NonNull List<User> list) {
        // Stored by reference; displays and the filter are left alone.
        this.follows = list;
        notifyDataSetChanged();
    }

    /**
     * Returns an observable of selection changes.
     * @return Observable
     */
    @NonNull
    public Observable<Set<Integer>> selectionChanges() {
        // Hides the subject so callers cannot push values; each new subscriber first gets the
        // current set.
        return selectionSubject.asObservable();
    }

    private void fireBlockAction(@NonNull User user) {
        // Only the user's id reaches the callback.
        if (blockAction != null) {
            blockAction.call(user.getId());
        }
    }

    private void fireUnblockAction(@NonNull User user) {
        if (unblockAction != null) {
            unblockAction.call(user.getId());
        }
    }

    private void fireUnfollowAction(@NonNull User user) {
        if (unfollowAction != null) {
            unfollowAction.call(user.getId());
        }
    }


    /**
     * Private: instances come from Builder.build.
     */
    private FriendAndFollowAdapter(Context context,
                                   boolean selectable,
                                   boolean showEditPermissionAtFirstRow,
                                   boolean hideLastDivider,
                                   boolean showFriendAndFollowHeaders,
                                   boolean swipeMenuEnabled) {
        this.context = context;
        this.selectable = selectable;
        this.showEditPermissionAtFirstRow = showEditPermissionAtFirstRow;
        this.hideLastDivider = hideLastDivider;
        this.showFriendAndFollowHeaders = showFriendAndFollowHeaders;
        this.swipeMenuEnabled = swipeMenuEnabled;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;

        // Friend and follow rows share one layout and holder class.
        if (VIEW_TYPE_FRIEND == viewType || VIEW_TYPE_FOLLOW == viewType) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(com.lanmeto.music2gather.R.layout.cell_friend, parent, false);
            holder = new FriendViewHolder(view);
        } else if (VIEW_TYPE_EDIT_PERMISSION == viewType) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(com.lanmeto.music2gather.R.layout.cell_edit_friend_permission, parent, false);
            holder = new EditPermissionViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(com.lanmeto.music2gather.R.layout.header_friend_or_follow, parent, false);
            holder = new HeaderHolder(view);
        }
        return holder;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int type = getItemViewType(position);
        Timber.v("onBindViewHolder, position:%d, type:%d", position, type);

        // The adjusted index drops the leading rows. Example with headers and edit row: position 2
        // loses one for the edit row and one for the header, giving displays index 0.
        int p = position;
        if (showEditPermissionAtFirstRow && friendsExpanded) {
            p = position - 1;
        }
        if (type == VIEW_TYPE_FRIEND) {
            if (showFriendAndFollowHeaders) {
                p -= 1;
            }
            // Skips binding if the offsets leave a negative index.
            if (p >= 0) {
                User user = displays.get(p);

                FriendViewHolder friendHolder = (FriendViewHolder) holder;
                friendHolder.bind(user, false);
                if (hideLastDivider) {
                    // The divider is hidden only at the last adapter position and set visible
                    // otherwise, because holders are reused across positions.
                    if (position == getItemCount() - 1) {
                        friendHolder.divider.setVisibility(View.GONE);
                    } else {
                        friendHolder.divider.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (VIEW_TYPE_FOLLOW == type) {
            //Skip headers and friends count
            p -= (getFriendDisplayCount() + (showFriendAndFollowHeaders ? 2 : 0));
            // Example with headers, edit row and two expanded friends: position 5 becomes 4 after
            // the edit row, then 4 minus (2 + 2) gives follows index 0.
            User f =  follows.get(p);
            FriendViewHolder followHolder = (FriendViewHolder) holder;
            followHolder.bind(f, true);
        } else if (VIEW_TYPE_HEADER_FRIEND == type || VIEW_TYPE_HEADER_FOLLOW == type) {
            HeaderHolder headerHolder = (HeaderHolder)holder;
            // The header reads counts and expanded state at bind time, so a refresh updates it.
            headerHolder.setHeaderType(type);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int result;
        if (showFriendAndFollowHeaders) {
            if (position == 0) {
                return VIEW_TYPE_HEADER_FRIEND;
            }
            int i = position - 1;
            if (showEditPermissionAtFirstRow && friendsExpanded) {
                if (i == 0) {
                    return VIEW_TYPE_EDIT_PERMISSION;
                } else {
                    i--;
                }
            }

            if (i < getFriendDisplayCount()) {
                result = VIEW_TYPE_FRIEND;
            } else {
                // A difference of zero is the first slot after the friend rows, which is the
                // follow header.
                if (i - getFriendDisplayCount() == 0) {
                    return VIEW_TYPE_HEADER_FOLLOW;
                } else {
                    result = VIEW_TYPE_FOLLOW;
                }
            }
        } else {
            int i = position;
            if (showEditPermissionAtFirstRow && friendsExpanded) {
                if (i == 0) {
                    return VIEW_TYPE_EDIT_PERMISSION;
                } else {
                    i--;
                }
            }
            if (i < getFriendDisplayCount()) {
                result = VIEW_TYPE_FRIEND;
            } else {
                // Without headers every position after the friend rows is a follow row.
                result = VIEW_TYPE_FOLLOW;
            }
        }
        return result;
    }

    @Override
    public int getItemCount() {
        int ret = 0;
        // Example: edit row, headers, three friends and two follows give 1 + 2 + 3 + 2 = 8.
        if (showEditPermissionAtFirstRow && friendsExpanded) {
            ret = 1;
        }
        if (showFriendAndFollowHeaders) {
            ret += 2;
        }
        return ret + getFriendDisplayCount() + getFollowDisplayCount();
    }

    private int getFriendDisplayCount() {
        // Uses displays, so the count follows the filter.
        return friendsExpanded? displays.size():0;
    }

    private int getFollowDisplayCount() {
        return followsExpanded ? follows.size() : 0;
    }

    private void fireItemTapped(@NonNull User user) {
        // selected is the state before the tap and false when not selectable; the adapter does not
        // change the selection on tap.
        boolean isSelected = false;
        if (selectable) {
            isSelected = getSelections().contains(user.getId());
        }
        itemTapSubject.onNext(new ItemTap(user.getId(), isSelected, user.getStoreId()));
    }

    /**
     * Tap event with the tapped user's id, whether it was selected and its store id, which may be
     * null.
     */
    public static final class ItemTap {
        public final int uid;
        public final boolean selected;
        @Nullable
        public final Integer storeId;

        ItemTap(int uid, boolean selected, @Nullable Integer storeId) {
            this.uid = uid;
            this.selected = selected;
            this.storeId = storeId;
        }
    }

    class FriendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public static final int layout = com.lanmeto.music2gather.R.layout.cell_friend;
        @BindView(com.lanmeto.music2gather.R.id.name)
        TextView nameView;
        @BindView(com.lanmeto.music2gather.R.id.location)
        TextView locationView;
        @BindView(com.lanmeto.music2gather.R.id.blocked)
        TextView blockedView;
        @BindView(com.lanmeto.music2gather.R.id.sml)
        SwipeMenuLayout sml;
        @BindView(com.lanmeto.music2gather.R.id.check_icon)
        ImageView checkIcon;
        @BindView(com.lanmeto.music2gather.R.id.avatar)
        CircleImageView avatarView;
        @BindView(com.lanmeto.music2gather.R.id.divider)
        View divider;
        @BindView(com.lanmeto.music2gather.R.id.action_block)
        View actionBlockView;
        @BindView(com.lanmeto.music2gather.R.id.action_unblock)
        View actionUnblockView;
        @BindView(com.lanmeto.music2gather.R.id.action_unfollow)
        View actionUnfollowView;
        @BindView(com.lanmeto.music2gather.R.id.shared_mark)
        View sharedMark;

        @BindDrawable(com.lanmeto.music2gather.R.drawable.icon_checkbox_normal)
        Drawable normalIcon;
        @BindDrawable(com.lanmeto.music2gather.R.drawable.icon_checkbox_focus)
        Drawable selectedIcon;

        /**
         * User last bound; the click handlers act on it, so they refer to whatever row this reused
         * holder shows now.
         */
        User friend;

        FriendViewHolder(@NonNull View itemView) {
            super(itemView);
            // Fields must be bound before sml is configured below.
            ButterKnife.bind(this, itemView);
            // Each row reports swipe events to the shared manager.
            sml.setSwipeListener(swipeItemManager);
            sml.setSwipeEnable(swipeMenuEnabled);
            itemView.setOnClickListener(this);
        }

        void setSelected(boolean selected) {
            if (selected) {
                checkIcon.setImageDrawable(selectedIcon);
            } else {
                checkIcon.setImageDrawable(normalIcon);
            }
        }

        @SuppressLint("DefaultLocale")
        void bind(@NonNull User friend, boolean isFollow) {
            this.friend = friend;
            // Reset first because the holder may still show a previous user.
            sharedMark.setVisibility(View.GONE);
            if (friend.isShared()) {
                sharedMark.setVisibility(View.VISIBLE);
            }
            // The user id is stored as a tag on the swipe layout.
            sml.setTag(R.id.tag, friend.getId());
            Glide.with(context)
                    .load(friend.getAvatar())
                    .apply(new RequestOptions().placeholder(com.lanmeto.music2gather.R.drawable.img_head_defaul))
                    .into(avatarView);
            nameView.setText(friend.getName());
            locationView.setText(friend.getLocation());

            // All actions start hidden; follows then get unfollow, blocked friends get unblock
            // plus the blocked label, and other friends get block.
            actionBlockView.setVisibility(View.GONE);
            actionUnblockView.setVisibility(View.GONE);
            actionUnfollowView.setVisibility(View.GONE);
            blockedView.setVisibility(View.GONE);

            if (isFollow) {
                actionUnfollowView.setVisibility(View.VISIBLE);
            } else {
                if (friend.isBlocked()) {
                    actionUnblockView.setVisibility(View.VISIBLE);
                    blockedView.setVisibility(View.VISIBLE);
                } else {
                    actionBlockView.setVisibility(View.VISIBLE);
                }
            }

            // The checkbox shows only in selectable mode, with its icon taken from the current
            // selection set.
            if (selectable) {
                checkIcon.setVisibility(View.VISIBLE);
                Set<Integer> selections = getSelections();
                if (selections.contains(friend.getId())) {
                    setSelected(true);
                } else {
                    setSelected(false);
                }
            } else {
                checkIcon.setVisibility(View.GONE);
            }
        }

        @OnClick(com.lanmeto.music2gather.R.id.action_block)
        void onActionBlock() {
            fireBlockAction(friend);
        }

        @OnClick(com.lanmeto.music2gather.R.id.action_unblock)
        void onActionUnblock() {
            fireUnblockAction(friend);
        }

        @OnClick(com.lanmeto.music2gather.R.id.action_unfollow)
        void onActionUnfollow() {
            // The menu is closed before the callback fires.
            sml.smoothCloseMenu();
            fireUnfollowAction(friend);
        }

        @Override
        public void onClick(View v) {
            fireItemTapped(friend);
        }
    }

    class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.title)
        TextView titleTextView;
        @BindView(R.id.friend_qty)
        TextView qtyView;
        @BindView(R.id.button)
        ImageButton expandButton;

        /**
         * Which header this holder shows; set on each bind and read by onClick.
         */
        private int type;

        HeaderHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            expandButton.setOnClickListener(this);
        }

        void setHeaderType(int type) {
            this.type = type;
            if (VIEW_TYPE_HEADER_FRIEND == type) {
                // Counts all friends, not the filtered rows, and keeps the full count while
                // collapsed.
                setQty(friends.size());
                setExpanded(friendsExpanded);
                setTitle(R.string.my_friends);
            } else {
                setQty(follows.size());
                setExpanded(followsExpanded);
                setTitle(R.string.my_following);
            }
        }

        void setExpanded(boolean expanded) {
            if (expanded) {
                expandButton.setBackgroundResource(R.drawable.icon_expand_less);
            } else {
                expandButton.setBackgroundResource(R.drawable.icon_expand_more);
            }
        }

        @SuppressLint("DefaultLocale")
        void setQty(int qty) {
            qtyView.setText(String.format("(%d)", qty));
        }

        void setTitle(int resId) {
            titleTextView.setText(resId);
        }

        @Override
        public void onClick(View v) {
            // Any type other than the friend header toggles follows.
            if (type == VIEW_TYPE_HEADER_FRIEND) {
                toggleExpandFriends();
            } else {
                toggleExpandFollows();
            }
        }
    }

    /**
     * Store opened swipe item layout and listen swipe status.
     */
    private class SwipeItemManager implements SwipeSwitchListener {

        @NonNull
        Set<SwipeMenuLayout> openedItems = new HashSet<>();

        @Override
        public void beginMenuClosed(SwipeMenuLayout view) {

        }

        @Override
        public void endMenuClosed(SwipeMenuLayout view) {
            openedItems.remove(view);
        }

        @Override
        public void beginMenuOpened(SwipeMenuLayout view) {

        }

        @Override
        public void endMenuOpened(SwipeMenuLayout view) {
            // Others are closed before this one is recorded, so only the newly opened menu is kept
            // open.
            closeAllMenusExcept(view);
            openedItems.add(view);
        }

        void closeAllMenusExcept(@Nullable SwipeMenuLayout exceptView) {
            for (SwipeMenuLayout sml : openedItems) {
                if (sml != exceptView) {
                    sml.smoothCloseMenu();
                }
            }
        }
    }


    /**
     * Defaults: headers shown; selection, edit row, swipe menus and divider hiding off.
     */
    public static final class Builder {
        Context context;
        boolean selectable;
        boolean showEditPermissionAtFirstRow;
        boolean hideLastDivider = false;
        boolean swipeMenuEnabled = false;
        boolean showFriendAndFollowHeaders = true;

        @NonNull
        public static Builder with(@NonNull Context context) {
            // The context is needed by Glide and the edit-permission row.
            Builder builder = new Builder();
            builder.context = context;
            return builder;
        }

        /**
         * Set user can select item to operation
         * @param selectable enabled
         * @return Builder
         */
        @NonNull
        public Builder setSelectable(boolean selectable) {
            this.selectable = selectable;
            return this;
        }

        /**
         * Add a edit user permission cell at first row.
         * @param show enabled
         * @return Builder
         */
        @NonNull
        public Builder setEditUserPermissionAtFirstRow(boolean show) {
            this.showEditPermissionAtFirstRow = show;
            return this;
        }

        @NonNull
        public Builder setSwipeMenuEnabled(boolean swipeMenuEnabled) {
            this.swipeMenuEnabled = swipeMenuEnabled;
            return this;
        }

        /**
         * Show headers of friends and follows
         * @param show show
         * @return Builder
         */
        @NonNull
        public Builder setShowFriendAndFollowHeaders(boolean show) {
            this.showFriendAndFollowHeaders = show;
            return this;
        }

        @NonNull
        public FriendAndFollowAdapter build() {
            // The flags are fixed for the adapter's life; only the expanded flags change later.
            return new FriendAndFollowAdapter(context, selectable,
                    showEditPermissionAtFirstRow, hideLastDivider,
                    showFriendAndFollowHeaders, swipeMenuEnabled);
        }
    }

    private class EditPermissionViewHolder extends RecyclerView.ViewHolder {

        EditPermissionViewHolder(@NonNull View itemView) {
            super(itemView);
            // Tapping the row opens permission editing through ActivityHelper with the adapter's
            // context.
            itemView.setOnClickListener(v ->
                    ActivityHelper.INSTANCE.editFriendPermission(context));
        }

    }
}
