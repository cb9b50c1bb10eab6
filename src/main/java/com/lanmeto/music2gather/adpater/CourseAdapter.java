/*
 * Shows CourseDetail entries in a paginated list. PaginationAdapter receives the item-click and
 * load-more callbacks and asks this class to create and bind item rows. Each row is a
 * CourseViewHolder that keeps the course it last bound. Its tap handlers read that course when the
 * tap happens: a row tap calls onItemClicked, an avatar tap calls onAvatarClick with the
 * publisher, and a purchase tap calls onPurchaseClicked.
 */
package com.lanmeto.music2gather.adpater;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.data.api.model.CourseDetail;
import com.lanmeto.music2gather.data.api.model.Publisher;
import com.lanmeto.music2gather.helper.CommonUtils;
import com.lanmeto.music2gather.ui.PurchaseView;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import rx.functions.Action1;

public class CourseAdapter extends PaginationAdapter<CourseDetail> {
    @NonNull
    private final Action1<Publisher> onAvatarClick;
    @NonNull
    private final Action1<CourseDetail> onPurchaseClicked;

    public CourseAdapter(@NonNull RecyclerView recyclerView, @Nullable Action1<CourseDetail> onItemClicked, @NonNull Action1<Integer> onLoadMore, @NonNull Action1<Publisher> onAvatarClick, @NonNull Action1<CourseDetail> onPurchaseClicked) {
        super(recyclerView, onItemClicked, onLoadMore);
        this.onAvatarClick = onAvatarClick;
        this.onPurchaseClicked = onPurchaseClicked;
    }

    class CourseViewHolder extends RecyclerView.ViewHolder {
        /**
         * Replaced on every bind, so handlers always act on the course the row shows now, even
         * after recycling. It is null until the first bind.
         */
        CourseDetail course;

        @BindView(R.id.titleView)
        TextView titleView;
        @BindView(R.id.avatarView)
        CircleImageView avatarView;
        @BindView(R.id.coverView)
        ImageView coverView;
        @BindView(R.id.publishDateView)
        TextView publishDateView;
        @BindView(R.id.viewsView)
        TextView viewsView;
        @BindView(R.id.likesView)
        TextView likesView;
        @BindView(R.id.typeIconView)
        ImageView typeIconView;
        @BindView(R.id.commentTextView)
        TextView commentTextView;
        @BindView(R.id.charityBadge)
        View charityBadge;
        @BindView(R.id.purchaseView)
        PurchaseView purchaseView;

        @BindString(R.string.formatted_credit)
        String formattedCredit;

        CourseViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The learn icon is the default until bind picks the icon from the course type.
            typeIconView.setImageResource(R.drawable.icon_learn);
            ButterKnife.bind(this, itemView);

            // The row listener is set once per holder, not on every bind. onItemClicked may be
            // null, so it is checked on each tap.
            itemView.setOnClickListener(v -> {
                if (onItemClicked != null)
                    onItemClicked.call(course);
            });
        }

        @OnClick(R.id.avatarView)
        void onAvatarClicked() {
            // Depends on bind having set course; a tap before the first bind would dereference
            // null.
            onAvatarClick.call(course.getPublisher());
        }


        void bind(@NonNull CourseDetail course) {
            this.course = course;

            titleView.setText(course.getTitle());
            publishDateView.setText(course.getPublishDate());
            viewsView.setText(CommonUtils.toKiloCount(course.getViews()));
            likesView.setText(CommonUtils.toKiloCount(course.getLikes()));
            commentTextView.setText(CommonUtils.toKiloCount(course.getComments()));

            // Avatar and cover load asynchronously through Glide, which is tied to each view's
            // context.
            Glide.with(avatarView.getContext()).load(course.getPublisher().getAvatar()).into(avatarView);
            Glide.with(coverView.getContext()).load(course.getCover()).into(coverView);


            // Sheet courses get the score icon and all other courses get the learn icon.
            int iconResId = course.isSheet() ? R.drawable.icon_score : R.drawable.icon_learn;
            Glide.with(typeIconView.getContext()).load(iconResId).into(typeIconView);

            // Both branches set visibility because holders are reused. A badge shown for a charity
            // course would otherwise stay visible on the next, non-charity course.
            if (course.isCharity()) {
                charityBadge.setVisibility(View.VISIBLE);
            } else {
                charityBadge.setVisibility(View.GONE);
            }

            purchaseView.update(course);
            purchaseView.hideRemainCredits();
            // The listener is replaced on each bind, so it captures the course from this bind. The
            // listener type needs a return value, so the lambda returns null.
            purchaseView.setOnPurchaseClickListener(() -> {
                onPurchaseClicked.call(course);
                return null;
            });
        }
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the layout's parameters are resolved against it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_buyable_product, parent, false);
        return new CourseViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(@NonNull CourseDetail product, @NonNull RecyclerView.ViewHolder holder) {
        // The cast holds because CourseViewHolder is the only item holder this class creates.
        CourseViewHolder courseViewHolder = (CourseViewHolder) holder;
        courseViewHolder.bind(product);
    }
}
