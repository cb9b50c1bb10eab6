/*
 * Base holder for product rows that finds six child views by id: title, publish date, children
 * quantity, cover avatar, type icon and the view/like/comment counters. The fields are null until
 * ButterKnife.bind runs at the end of the constructor, so a subclass can use them only after its
 * super call returns.
 */
package com.lanmeto.music2gather.adpater;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.adpater.viewholders.AutoDisposeViewHolder;
import com.lanmeto.music2gather.ui.ProductCoverAvatarView;
import com.lanmeto.music2gather.ui.ViewLikeCommentView;

public class AbstractProductViewHolder extends AutoDisposeViewHolder {
    @BindView(R.id.title)
    TextView titleView;

    @BindView(R.id.publish_date)
    TextView publishDateView;

    @BindView(R.id.children_qty)
    TextView childrenQtyView;

    @BindView(R.id.productCoverAvatarView)
    ProductCoverAvatarView productCoverAvatarView;

    @BindView(R.id.type_icon)
    ImageView iconView;

    @BindView(R.id.viewLikeCommentView)
    ViewLikeCommentView viewLikeCommentView;

    /**
     * Package-private, so only classes in this package can extend this holder.
     */
    AbstractProductViewHolder(@NonNull View itemView) {
        super(itemView);

        // This must run after super(itemView), because the lookup searches the view hierarchy that
        // the base holder now owns.
        ButterKnife.bind(this, itemView);
    }
}
