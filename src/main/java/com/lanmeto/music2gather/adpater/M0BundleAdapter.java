/*
 * Shows products as bundle cells in a RecyclerView. onCreateViewHolder inflates each cell, the
 * base adapter's bind hook hands a product to the holder, and the holder fills in the cover,
 * avatar, title, counters and free tag. A tap anywhere on the cell passes the product to
 * onItemClicked from the base class. A tap on the avatar passes that product's publisher to
 * onPublisherClicked. Each holder remembers the last product it was bound to, and both callbacks
 * act on that product.
 */
package com.lanmeto.music2gather.adpater;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.data.api.model.JSON;
import com.lanmeto.music2gather.data.api.model.Publisher;
import com.lanmeto.music2gather.helper.CommonUtils;
import com.lanmeto.music2gather.helper.GlideTransformations;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import rx.functions.Action1;

public class M0BundleAdapter extends AbsM0ProductAdapter<M0BundleAdapter.M0BundleViewHolder> {

    private final Action1<Publisher> onPublisherClicked;

    public M0BundleAdapter(@NonNull Action1<JSON.Product> onItemClicked, @NonNull Action1<Publisher> onPublisherClicked) {
        super(onItemClicked);
        this.onPublisherClicked = onPublisherClicked;
    }

    @Override
    public M0BundleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the cell itself; the parent is passed
        // only so the cell's layout params are resolved against it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_m0_bundle, parent, false);
        return new M0BundleViewHolder(v);
    }

    @Override
    void onBindViewHolder(@NonNull M0BundleViewHolder holder, @NonNull JSON.Product product) {
        holder.bind(product);
    }

    /**
     * Inner, non-static class so its click handlers can reach the adapter's callbacks.
     */
    class M0BundleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.cover) ImageView coverImageView;
        @BindView(R.id.avatar) ImageView avatarImageView;
        @BindView(R.id.title) TextView titleTextView;
        @BindView(R.id.views) TextView viewsTextView;
        @BindView(R.id.likes) TextView likesTextView;
        @BindView(R.id.free_tag) View freeTagView;

        /**
         * Replaced on every bind and read by both click handlers, so a recycled holder reports the
         * product it currently shows.
         */
        private JSON.Product product;

        M0BundleViewHolder(@NonNull View itemView) {
            super(itemView);
            // Fills the annotated fields through the matching ViewBinding class; the returned
            // unbinder is not kept, so the fields stay set for the holder's lifetime.
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        void bind(JSON.Product product) {
            this.product = product;

            // The rounded-corner transformation with radius 8 comes from a shared helper and is
            // applied to the cover in both branches below.
            RoundedCornersTransformation transformation = GlideTransformations
                    .getInstance()
                    .getRoundedCorner(coverImageView.getContext(), 8);

            // A null or empty cover URL loads the default image resource directly. The same image
            // also serves as the placeholder while a real cover downloads, so the cover slot is
            // filled in both branches.
            if (TextUtils.isEmpty(product.getCover())) {
                Glide.with(coverImageView.getContext())
                        .load(R.drawable.img_cover_degaul_lo)
                        .apply(new RequestOptions()
                                .transform(transformation)
                                .placeholder(R.drawable.img_cover_degaul_lo)
                        )
                        .into(coverImageView);
            } else {
                Glide.with(coverImageView.getContext())
                        .load(product.getCover())
                        .apply(new RequestOptions()
                                .transform(transformation)
                                .placeholder(R.drawable.img_cover_degaul_lo))
                        .into(coverImageView);
            }

            // The avatar URL is read through product.getPublisher(), so a bound product needs a
            // publisher; unlike the cover, no placeholder or transformation is applied.
            Glide.with(avatarImageView.getContext()).load(product.getPublisher().getAvatar())
                    .into(avatarImageView);
            titleTextView.setText(product.getTitle());

            // Both counters go through CommonUtils.toKiloCount for their display text.
            viewsTextView.setText(CommonUtils.toKiloCount(product.getViews()));
            likesTextView.setText(CommonUtils.toKiloCount(product.getLikes()));

            // Both branches set visibility because holders are reused; GONE also removes the tag's
            // space from the layout.
            if (product.isFree()) {
                freeTagView.setVisibility(View.VISIBLE);
            } else {
                freeTagView.setVisibility(View.GONE);
            }
        }

        /**
         * Registered on the avatar by the view binding; because the avatar has its own listener, a
         * tap there does not also run the cell's onClick.
         */
        @OnClick(R.id.avatar)
        void onAvatarClick(){
            if(onPublisherClicked != null){
                onPublisherClicked.call(product.getPublisher());
            }
        }

        @Override
        public void onClick(View view) {
            // onItemClicked is the callback passed to AbsM0ProductAdapter's constructor.
            onItemClicked.call(product);
        }
    }
}
