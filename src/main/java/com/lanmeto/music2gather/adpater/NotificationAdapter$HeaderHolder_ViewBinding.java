/*
 * Wires the sticky header holder's title TextView from its item view and clears that reference on
 * unbind. The constructor must run first, and unbind can succeed only once.
 */
package com.lanmeto.music2gather.adpater;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class NotificationAdapter$HeaderHolder_ViewBinding implements Unbinder {
    private NotificationAdapter.HeaderHolder target;

    @UiThread
    public NotificationAdapter$HeaderHolder_ViewBinding(NotificationAdapter.HeaderHolder target, View source) {
        this.target = target;

        target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTextView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NotificationAdapter.HeaderHolder target = this.target;
        // A second unbind finds target already null and throws, so each binding must be unbound
        // exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleTextView = null;
    }
}
