/*
 * Connects a BaseAccountFragment to its layout. The constructor resolves six views by id, checks
 * five of them against their declared types, and reads two colors from the view's context. unbind
 * releases the six view references and refuses a second call. The color ints are plain values, so
 * they stay set after unbind.
 */
package com.lanmeto.music2gather.fragments.my;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.ui.SortView;
import com.lanmeto.music2gather.ui.WithdrawInfoView;

public class BaseAccountFragment_ViewBinding implements Unbinder {
    private BaseAccountFragment target;

    @UiThread public BaseAccountFragment_ViewBinding(BaseAccountFragment target, View source) {
        this.target = target;

        target.withdrawInfoView = Utils.findRequiredViewAsType(source, R.id.withdraw_info, "field 'withdrawInfoView'", WithdrawInfoView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
        target.sortSalesView = Utils.findRequiredViewAsType(source, R.id.sort_sales, "field 'sortSalesView'", SortView.class);
        // The period filter is kept as a plain View, so only its presence is checked, not its
        // type.
        target.periodFilterView = Utils.findRequiredView(source, R.id.period, "field 'periodFilterView'");
        target.periodTextView = Utils.findRequiredViewAsType(source, R.id.period_text, "field 'periodTextView'", TextView.class);

        Context context = source.getContext();
        // ContextCompat.getColor resolves the color against the context's theme on newer platforms
        // and falls back to the older resources call on older ones.
        target.grayColor = ContextCompat.getColor(context, R.color.grey_64);
        target.redColor = ContextCompat.getColor(context, R.color.key_red);
    }

    @CallSuper @Override public void unbind() {
        BaseAccountFragment target = this.target;
        // target is cleared before the fields, so a repeated call hits this check and throws
        // instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.withdrawInfoView = null;
        target.recyclerView = null;
        target.progressBar = null;
        target.sortSalesView = null;
        target.periodFilterView = null;
        target.periodTextView = null;
    }
}
