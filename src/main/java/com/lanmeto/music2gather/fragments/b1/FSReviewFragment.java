/*
 * Base for full-screen review screens: it inflates the review layout, binds the slide view, and
 * sets it to AspectRatio.P_A4 with top cropping turned off. Subclasses decide what the back button
 * does.
 */
package com.lanmeto.music2gather.fragments.b1;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.options.AspectRatio;
import com.lanmeto.music2gather.ui.SlideView;

public abstract class FSReviewFragment extends FSFragment {

    @BindView(R.id.fs_slide_view)
    protected SlideView slideView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_full_screen_review, container, false);
        ButterKnife.bind(this, root);
        // Both settings are applied right after binding, so they are in place before the view is
        // first laid out.
        slideView.setTopCropped(false);
        slideView.setAspectRatio(AspectRatio.P_A4);
        return root;
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.fs_back)
    abstract protected void onBackPressed();
}
