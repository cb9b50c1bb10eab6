/*
 * Shows and edits who may see a user's score and course data, each as a three-way choice between
 * all friends, limited friends and only me. onCreate binds the views and fills two
 * PermissionGroupHolder objects with their icons. refresh then fetches the current Permission, and
 * onPermissionUpdated pushes it into the holders, which remember the chosen value and highlight
 * one checkbox icon. Row clicks call setPermission, which saves the new value and then fetches
 * again, so the screen redraws from the server's reply rather than from the option that was
 * clicked.
 */
package com.lanmeto.music2gather.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.data.api.PermissionType;
import com.lanmeto.music2gather.data.api.PermissionValue;
import com.lanmeto.music2gather.data.api.model.Permission;
import com.lanmeto.music2gather.rx.RxUtils;

public class FriendPermissionActivity extends CheckLoginActivity {

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.score_limited_friends_qty)
    TextView scoreLimitedFriendQtyView;

    @BindView(R.id.course_limited_friends_qty)
    TextView courseLimitedFriendQtyView;

    @BindDrawable(R.drawable.icon_checkbox_normal)
    Drawable normalIcon;

    @BindDrawable(R.drawable.icon_checkbox_focus)
    Drawable focusIcon;

    /**
     * Both holders use the activity's normalIcon and focusIcon. initPermissionGroupHolders gives
     * them their icon views, and their value stays null until the first successful load.
     */
    private final PermissionGroupHolder scoreGroupHolder = new PermissionGroupHolder();

    private final PermissionGroupHolder courseGroupHolder = new PermissionGroupHolder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_friend_permission);
        // Binding must come before initPermissionGroupHolders and the refresh listener, because
        // both rely on bound fields.
        ButterKnife.bind(this);

        initPermissionGroupHolders();

        swipeRefreshLayout.setOnRefreshListener(this::refresh);
    }

    @Override
    protected void onLoginConnectionChanged(@NonNull Change change) {
        // When logged out the screen closes. When logged in without a connection nothing happens,
        // and the last shown values stay on screen.
        if (change.isLoggedIn) {
            if (change.hasConnection) {
                refresh();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads on every result, whatever requestCode or resultCode is, so changes made on the
        // detail screen opened from the limited-friends rows show up here.
        refresh();
    }

    void refresh() {
        // The spinner is switched on here and switched off by the first emitted Permission or by
        // an error. Errors then go on to onError.
        swipeRefreshLayout.setRefreshing(true);
        getApiManager().getFriendPermissions()
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .doOnNext(permission -> swipeRefreshLayout.setRefreshing(false))
                .doOnError(e -> swipeRefreshLayout.setRefreshing(false))
                .subscribe(this::onPermissionUpdated, this::onError);
    }

    @SuppressWarnings("ConstantConditions")
    private void initPermissionGroupHolders() {
        // Array order matters: in setPermissionValue, index 0, 1 and 2 stand for ALL_MY_FRIENDS,
        // LIMITED_FRIENDS and ONLY_ME.
        ImageView[] imageViews = new ImageView[3];
        imageViews[0] = (ImageView) findViewById(R.id.score_icon_0);
        imageViews[1] = (ImageView) findViewById(R.id.score_icon_1);
        imageViews[2] = (ImageView) findViewById(R.id.score_icon_2);
        scoreGroupHolder.setIconViews(imageViews);

        // A new array is needed because the score holder keeps the reference it was given.
        imageViews = new ImageView[3];
        imageViews[0] = (ImageView) findViewById(R.id.course_icon_0);
        imageViews[1] = (ImageView) findViewById(R.id.course_icon_1);
        imageViews[2] = (ImageView) findViewById(R.id.course_icon_2);
        courseGroupHolder.setIconViews(imageViews);
    }

    private void setPermission(@NonNull PermissionType type, @NonNull PermissionValue value) {
        // Save, then reload: the server's answer to getFriendPermissions drives the UI, not the
        // requested value. On failure the error handler gets a callback that repeats this same
        // call with the same type and value.
        getApiManager().setPermission(type, value)
                .flatMap(response -> getApiManager().getFriendPermissions())
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .subscribe(
                        this::onPermissionUpdated,
                        RxUtils.retry(FriendPermissionActivity.this, () -> setPermission(type, value)));
    }

    private void onPermissionUpdated(@NonNull Permission permission) {
        scoreGroupHolder.setPermissionValue(permission.getScoreValue());
        // For example, a granted count of 5 is shown as "(5)".
        scoreLimitedFriendQtyView.setText(String.format("(%d)", permission.getScoreGrantedQty()));

        courseGroupHolder.setPermissionValue(permission.getCourseValue());
        courseLimitedFriendQtyView.setText(String.format("(%d)", permission.getCourseGrantedQty()));
    }

    @OnClick(R.id.score_all_my_friends)
    void onScoreAllMyFriends() {
        // Skips the request when this option is already selected. Before the first load the value
        // is null, so a click always sends.
        if (scoreGroupHolder.getPermissionValue() != PermissionValue.ALL_MY_FRIENDS) {
            setPermission(PermissionType.SCORE, PermissionValue.ALL_MY_FRIENDS);
        }
    }

    @OnClick(R.id.score_limited_friends)
    void onScoreLimitedFriends() {
        // Tapping the limited row when it is already selected opens the per-friend detail screen
        // for this type instead of sending the request again.
        if (scoreGroupHolder.getPermissionValue() == PermissionValue.LIMITED_FRIENDS) {
            PermissionDetailActivity.Companion.open(this, PermissionType.SCORE);
        } else {
            setPermission(PermissionType.SCORE, PermissionValue.LIMITED_FRIENDS);
        }
    }

    @OnClick(R.id.score_only_me)
    void onScoreOnlyMe() {
        // Sends the request whatever the current score value is.
        setPermission(PermissionType.SCORE, PermissionValue.ONLY_ME);
    }

    @OnClick(R.id.course_all_my_friends)
    void onCourseAllMyFriends() {
        if (courseGroupHolder.getPermissionValue() != PermissionValue.ALL_MY_FRIENDS) {
            setPermission(PermissionType.COURSE, PermissionValue.ALL_MY_FRIENDS);
        }
    }

    @OnClick(R.id.course_limited_friends)
    void onCourseLimitedFriends() {
        if (courseGroupHolder.getPermissionValue() == PermissionValue.LIMITED_FRIENDS) {
            PermissionDetailActivity.Companion.open(this, PermissionType.COURSE);
        } else {
            setPermission(PermissionType.COURSE, PermissionValue.LIMITED_FRIENDS);
        }
    }

    @OnClick(R.id.course_only_me)
    void onCourseOnlyMe() {
        if (courseGroupHolder.getPermissionValue() != PermissionValue.ONLY_ME) {
            setPermission(PermissionType.COURSE, PermissionValue.ONLY_ME);
        }
    }

    /**
     * An inner class so it can read the activity's bound drawables. setIconViews must be called
     * before setPermissionValue, or iconViews is null when the loop runs.
     */
    private final class PermissionGroupHolder {

        PermissionValue permissionValue;

        ImageView[] iconViews;

        void setIconViews(ImageView[] iconViews) {
            this.iconViews = iconViews;
        }

        PermissionValue getPermissionValue() {
            return permissionValue;
        }

        void setPermissionValue(@NonNull PermissionValue permissionValue) {
            this.permissionValue = permissionValue;

            // Every icon is reset first so that only one stays highlighted. A value outside the
            // three cases leaves all icons normal.
            for (ImageView v : iconViews) {
                v.setImageDrawable(normalIcon);
            }

            switch (permissionValue) {
                case ALL_MY_FRIENDS:
                    iconViews[0].setImageDrawable(focusIcon);
                    break;
                case LIMITED_FRIENDS:
                    iconViews[1].setImageDrawable(focusIcon);
                    break;
                case ONLY_ME:
                    iconViews[2].setImageDrawable(focusIcon);
                    break;
            }
        }
    }
}
