/*
 * Connects an invitation row holder to its layout. The constructor looks up the avatar, name and
 * location views and attaches debounced click listeners to the accept and reject buttons, which
 * call the holder's onAccept and onReject. The button views are kept in fields so unbind can
 * detach those listeners and drop every reference, which may happen only once.
 */
package com.lanmeto.music2gather.adpater;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class NotificationAdapter$InvitationViewHolder_ViewBinding implements Unbinder {
    private NotificationAdapter.InvitationViewHolder target;

    /**
     * The two button views are held here so unbind can still reach them after the constructor's
     * local view variable is gone.
     */
    private View view2131230732;
    private View view2131231439;

    @UiThread
    public NotificationAdapter$InvitationViewHolder_ViewBinding(final NotificationAdapter.InvitationViewHolder target, View source) {
        this.target = target;

        View view;
        target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatarView'", CircleImageView.class);
        target.nameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameView'", TextView.class);
        target.locationView = Utils.findRequiredViewAsType(source, R.id.location, "field 'locationView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.accept_invitation, "method 'onAccept'");
        view2131230732 = view;
        // The anonymous listener captures the target parameter, which is why that parameter is
        // declared final.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAccept();
            }
        });
        view = Utils.findRequiredView(source, R.id.reject_invitation, "method 'onReject'");
        view2131231439 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onReject();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        NotificationAdapter.InvitationViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.avatarView = null;
        target.nameView = null;
        target.locationView = null;

        // Removing the listeners stops the anonymous instances from keeping the holder reachable
        // through the button views.
        view2131230732.setOnClickListener(null);
        view2131230732 = null;
        view2131231439.setOnClickListener(null);
        view2131231439 = null;
    }
}
