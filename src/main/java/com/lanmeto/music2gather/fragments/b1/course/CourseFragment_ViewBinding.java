/*
 * Links CourseFragment's bound fields and its open_score click handler to views found in the
 * inflated layout, and clears them again on unbind. The constructor looks up each required view by
 * id and casts it where the field has a specific type. It keeps the score button so unbind can
 * remove its listener. Unbind works once; a second call throws IllegalStateException.
 */
package com.lanmeto.music2gather.fragments.b1.course;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.ui.IntVideoView;
import com.lanmeto.music2gather.ui.SlideView;

public class CourseFragment_ViewBinding implements Unbinder {
    private CourseFragment target;

    private View view2131231324;

    @UiThread
    public CourseFragment_ViewBinding(final CourseFragment target, View source) {
        this.target = target;

        // Required lookups throw when the id is missing from the layout, and the quoted field name
        // appears in the error message.
        target.slideView = Utils.findRequiredViewAsType(source, R.id.slide_view, "field 'slideView'", SlideView.class);
        target.coverContainer = Utils.findRequiredView(source, R.id.coverContainer, "field 'coverContainer'");
        target.coverView = Utils.findRequiredViewAsType(source, R.id.cover, "field 'coverView'", ImageView.class);
        target.charityBadge = Utils.findRequiredView(source, R.id.charityBadge, "field 'charityBadge'");
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
        target.tabLayoutContainer = Utils.findRequiredView(source, R.id.tab_layout_container, "field 'tabLayoutContainer'");
        View view;
        // A single lookup serves both the field and the click handler, so the error text names
        // both uses.
        view = Utils.findRequiredView(source, R.id.open_score, "field 'openSheetButton' and method 'onOpenScore'");
        target.openSheetButton = Utils.castView(view, R.id.open_score, "field 'openSheetButton'", ImageButton.class);
        view2131231324 = view;
        // The debouncing listener ignores a click that follows too closely on another, then calls
        // onOpenScore.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View p0) {
                target.onOpenScore();
            }
        });
        target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", IntVideoView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        final CourseFragment target = this.target;
        // target is set to null just below, so a second call finds null and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.slideView = null;
        target.coverContainer = null;
        target.coverView = null;
        target.charityBadge = null;
        target.tabLayout = null;
        target.tabLayoutContainer = null;
        target.openSheetButton = null;
        target.videoView = null;

        // Removing the listener stops the button from keeping a reference to the fragment.
        view2131231324.setOnClickListener(null);
        view2131231324 = null;
    }
}
