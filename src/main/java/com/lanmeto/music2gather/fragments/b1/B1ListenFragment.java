/*
 * Listen screen that inflates a layout with a media control bar, a subtitle TextView, an optional
 * subtitle mode button and a RecyclerView. It then attaches a new SubtitleAdapter and a
 * LinearLayoutManager to the list. The adapter, layout manager and nullable progressDialog are
 * protected fields for subclasses; none is filled with data here.
 */
package com.lanmeto.music2gather.fragments.b1;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.adpater.SubtitleAdapter;
import com.lanmeto.music2gather.ui.MediaControlBar;

public class B1ListenFragment extends B1Fragment {
    @BindView(R.id.progress_controller)
    protected MediaControlBar mediaControlBar;

    @BindView(R.id.subtitleView)
    protected TextView subtitleView;

    /**
     * Bound as optional, so it stays null when the layout has no subtitleModeButton; every use
     * must check for null.
     */
    @Nullable
    @BindView(R.id.subtitleModeButton)
    protected ImageButton subtitleButton;

    /**
     * Replaced on every onCreateView, so a recreated view starts with a new, empty adapter rather
     * than the previous one.
     */
    protected SubtitleAdapter subtitleAdapter;
    @BindView(R.id.recycler_view)
    protected RecyclerView recyclerView;

    /**
     * Never assigned in this class; it stays null until a subclass creates it.
     */
    @Nullable
    protected ProgressDialog progressDialog;

    protected LinearLayoutManager linearLayoutManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             final ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_bundle_listen, container, false);
        ButterKnife.bind(this, view);

        subtitleAdapter = new SubtitleAdapter();

        // Uses the default vertical orientation. It is kept in a field so the list can be queried
        // or scrolled by position later.
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(subtitleAdapter);

        // Consume all touches so they don't reach views underneath
        view.setOnTouchListener((v, event) -> true);

        return view;
    }
}
