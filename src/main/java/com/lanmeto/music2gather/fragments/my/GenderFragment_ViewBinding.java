/*
 * Binds a GenderFragment to its layout. The constructor finds the two check-mark views and
 * attaches debounced click listeners to the boy and girl rows, which call onBoy and onGirl. The
 * row views are kept in fields so unbind can remove their listeners as well as clear the
 * check-mark references.
 */
package com.lanmeto.music2gather.fragments.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class GenderFragment_ViewBinding implements Unbinder {
    private GenderFragment target;

    private View view2131230865;
    private View view2131231104;

    /**
     * target is final so the anonymous click listeners can call it.
     */
    @UiThread public GenderFragment_ViewBinding(final GenderFragment target, View source) {
        this.target = target;

        View view;
        target.boyChecker = Utils.findRequiredView(source, R.id.check_boy, "field 'boyChecker'");
        target.girlChecker = Utils.findRequiredView(source, R.id.check_girl, "field 'girlChecker'");
        view = Utils.findRequiredView(source, R.id.boy, "method 'onBoy'");
        view2131230865 = view;
        // DebouncingOnClickListener ignores a click that comes right after another one, so a rapid
        // double tap triggers only one update.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onBoy();
            }
        });
        view = Utils.findRequiredView(source, R.id.girl, "method 'onGirl'");
        view2131231104 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onGirl();
            }
        });
    }

    @CallSuper @Override public void unbind() {
        GenderFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.boyChecker = null;
        target.girlChecker = null;

        // Removing the listeners stops taps on a still-attached view from reaching a fragment
        // whose bindings are cleared.
        view2131230865.setOnClickListener(null);
        view2131230865 = null;
        view2131231104.setOnClickListener(null);
        view2131231104 = null;
    }
}
