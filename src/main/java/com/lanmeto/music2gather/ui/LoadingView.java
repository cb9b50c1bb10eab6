/*
 * Frame that shows a frame-by-frame loading animation. The constructor inflates the layout and
 * takes the AnimationDrawable set as the image's background. show and hide start or stop that
 * animation and toggle visibility with it. The background must be an AnimationDrawable or the
 * constructor's cast fails.
 */
package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;

public class LoadingView extends FrameLayout {
    @Nullable
    @BindView(R.id.loading_image_view)
    ImageView loadingImageView;
    private AnimationDrawable animation;

    public LoadingView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        View rootView = inflate(context, R.layout.view_loading, this);
        ButterKnife.bind(this, rootView);
        animation = (AnimationDrawable) loadingImageView.getBackground();
    }

    public LoadingView(@NonNull Context context) {
        this(context, null);
    }

    @UiThread
    public void show() {
        animation.start();
        setVisibility(VISIBLE);
    }

    @UiThread
    public void hide() {
        animation.stop();
        // GONE rather than INVISIBLE, so the hidden view takes no layout space.
        setVisibility(GONE);
    }
}
