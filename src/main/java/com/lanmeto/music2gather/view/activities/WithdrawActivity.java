/*
 * Base screen for withdrawal pages. It sets up the shared layout, a vertical list and the info
 * view, and leaves the action handling and paging to subclasses. It closes itself once a login
 * change reports the user as logged out.
 */
package com.lanmeto.music2gather.view.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.CheckLoginActivity;
import com.lanmeto.music2gather.ui.NavigationBar;
import com.lanmeto.music2gather.ui.WithdrawInfoView;

public abstract class WithdrawActivity extends CheckLoginActivity {

    @BindView(R.id.withdrawInfoView)
    WithdrawInfoView withdrawInfoView;
    @BindColor(R.color.grey_64)
    int grayColor;
    @BindColor(R.color.key_red)
    int redColor;

    @BindView(R.id.navigationBar)
    NavigationBar navigationBar;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        // Binding must follow setContentView, because the bound views are looked up in that
        // layout.
        ButterKnife.bind(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each click emitted by the info view is passed on to the subclass's
        // onWithdrawActionClicked.
        withdrawInfoView.didClickAction().subscribe(this::onWithdrawActionClicked);
    }

    @Override
    protected void onLoginConnectionChanged(@NonNull Change change) {
        // Only a change to logged out closes the screen; a change that leaves the user logged in
        // keeps it open.
        if (!change.isLoggedIn) {
            finish();
        }
    }

    /**
     * The click event carries no value, so the argument is only a signal.
     */
    protected abstract void onWithdrawActionClicked(@Nullable Void $);
    protected abstract void onLoadNext(int page);
}
