/*
 * Binds a notification row holder. The constructor finds the content area, time, avatar, name,
 * comment and product-title views, then resolves the unread background color and the
 * recommendation text from the row view's context. unbind clears only the view fields and leaves
 * the color and string values in place. It throws if the bindings were already cleared.
 */
package com.lanmeto.music2gather.adpater;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class NotificationAdapter$NotificationViewHolder_ViewBinding implements Unbinder {
    private NotificationAdapter.NotificationViewHolder target;

    @UiThread
    public NotificationAdapter$NotificationViewHolder_ViewBinding(NotificationAdapter.NotificationViewHolder target, View source) {
        this.target = target;

        // contentView is looked up without a type check because the holder uses it only as a plain
        // View whose background it sets.
        target.contentView = Utils.findRequiredView(source, R.id.content, "field 'contentView'");
        target.timeTextView = Utils.findRequiredViewAsType(source, R.id.time, "field 'timeTextView'", TextView.class);
        target.avatarImageView = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatarImageView'", ImageView.class);
        target.nameTextView = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameTextView'", TextView.class);
        target.commentTextView = Utils.findRequiredViewAsType(source, R.id.comment, "field 'commentTextView'", TextView.class);
        target.productTitleTextView = Utils.findRequiredViewAsType(source, R.id.product_title, "field 'productTitleTextView'", TextView.class);
        Context context = source.getContext();
        Resources res = context.getResources();
        // ContextCompat.getColor resolves the color resource to an ARGB int against the row's
        // context on old and new API levels alike.
        target.unreadColor = ContextCompat.getColor(context, R.color.grey_fa);
        target.recommendText = res.getString(R.string.hey_i_would_like_to_recommed);
    }

    @Override
    @CallSuper
    public void unbind() {
        NotificationAdapter.NotificationViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.contentView = null;
        target.timeTextView = null;
        target.avatarImageView = null;
        target.nameTextView = null;
        target.commentTextView = null;
        target.productTitleTextView = null;
    }
}
