/*
 * Lists the current user's removable offline products and lets the user tick rows to build a set
 * of product uuids. Rows come from a Realm query, optionally narrowed by a filter string. Each row
 * is converted to a JSON.Product for binding, then matched back to its stored OfflineProduct,
 * whose Realm change listener keeps the download status and file size live. The selection set sits
 * in a BehaviorSubject, so callers can read it or subscribe to it; every toggle or clear re-emits
 * it and redraws every row.
 */
package com.lanmeto.music2gather.adpater;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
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
import com.lanmeto.music2gather.data.store.OfflineProduct;
import com.lanmeto.music2gather.helper.CommonUtils;
import com.lanmeto.music2gather.options.DownloadStatus;
import com.lanmeto.music2gather.options.ProductType;
import com.lanmeto.music2gather.ui.DownloadStatusView;
import com.bumptech.glide.Glide;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.text.DateFormat;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class OfflineProductAdapter extends RecyclerView.Adapter<OfflineProductAdapter.OfflineProductViewHolder> {
    private final DateFormat dateFormat = DateFormat.getDateInstance();
    /**
     * Seeded with an empty set so getSelections has a value to return before the first toggle.
     */
    private final BehaviorSubject<Set<String>> selectionsSubject = BehaviorSubject.create(new HashSet<>());
    private final Realm realm;
    private final int userId;
    @NonNull
    private RealmResults<OfflineProduct> offlineProducts;

    public OfflineProductAdapter(int userId) {
        // One Realm instance serves both the list queries and the findOrCreate lookups made while
        // binding rows.
        this.realm = Realm.getDefaultInstance();
        this.userId = userId;
        offlineProducts = OfflineProduct.findRemovables(realm, userId);
    }

    public void setFilter(@NonNull String filter) {
        // Replaces the whole result set, so every position may now refer to a different product;
        // hence the full redraw.
        offlineProducts = OfflineProduct.findRemovables(realm, userId, filter);
        notifyDataSetChanged();
    }

    @Override
    public OfflineProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cel_edit_offline_product, parent, false);
        return new OfflineProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OfflineProductViewHolder holder, int position) {
        // The stored record is converted on every bind; bind then looks the stored record up again
        // to get its status and uuid.
        holder.bind(JSON.Product.valueOf(offlineProducts.get(position)));
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return offlineProducts.size();
    }

    @Override
    public void onViewRecycled(OfflineProductViewHolder holder) {
        super.onViewRecycled(holder);
        // Stops a recycled holder from being updated by the previous product's changes. bind also
        // detaches before attaching, which covers a rebind that happens without recycling.
        if (holder.offlineProduct != null) {
            holder.offlineProduct.removeChangeListener(holder);
            holder.offlineProduct = null;
        }
    }

    @NonNull
    public Set<String> getSelections() {
        // toggleSelection edits this same set in place before re-emitting it.
        return selectionsSubject.getValue();
    }

    @NonNull
    public Observable<Set<String>> selectionChanges() {
        return selectionsSubject.asObservable();
    }

    public void clearSelections() {
        // Emits a fresh empty set and redraws so every checkbox returns to the unchecked image.
        selectionsSubject.onNext(new HashSet<>());
        notifyDataSetChanged();
    }

    private void toggleSelection(@NonNull JSON.Product product) {
        // Matches the clicked product by type, score id and course id. If no stored record exists,
        // the click changes nothing. For example, a uuid already in the set is removed, and a
        // second click adds it back.
        OfflineProduct offlineProduct = OfflineProduct.find(realm, product.getType(), product.getScoreId(), product.getCourseId());
        if (offlineProduct != null) {
            String uuid = offlineProduct.uuid;
            Set<String> selections = getSelections();
            if (selections.contains(uuid)) {
                selections.remove(uuid);
            } else {
                selections.add(uuid);
            }
            selectionsSubject.onNext(selections);
            notifyDataSetChanged();
        }
    }

    /**
     * Binds one row and acts as the Realm listener for that row's OfflineProduct, so later status
     * changes reach onChange.
     */
    class OfflineProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, RealmChangeListener<OfflineProduct> {
        @BindView(R.id.avatar)
        ImageView avatarImageView;
        @BindView(R.id.title)
        TextView titleTextView;
        @BindView(R.id.date_time)
        TextView dateTimeTextView;
        @BindView(R.id.views)
        TextView viewsTextView;
        @BindView(R.id.likes)
        TextView likesTextView;
        @BindView(R.id.type_icon)
        ImageView typeIconImageView;
        @BindView(R.id.downloadStatusContainer)
        View downloadStatusContainer;
        @BindView(R.id.downloadStatusView)
        DownloadStatusView downloadStatusView;
        @BindView(R.id.fileSizeView)
        TextView fileSizeView;
        @BindView(R.id.checkView)
        ImageView checkView;

        /**
         * The product last bound; a row click passes it to toggleSelection.
         */
        private JSON.Product product;
        /**
         * Record this holder currently listens to; null before the first bind and after recycling.
         */
        private OfflineProduct offlineProduct;

        OfflineProductViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // A tap anywhere on the row toggles selection. Taps on the avatar or status container
            // are taken by their own click listeners, whose handlers do nothing.
            itemView.setOnClickListener(this);
        }

        @OnClick(R.id.downloadStatusContainer)
        void onDownloadStatusClick() {
            // Nothing to do
        }

        @OnClick(R.id.avatar)
        void onAvatarClick() {
            // Nothing to do
        }

        @SuppressLint("DefaultLocale")
        void bind(@NonNull final JSON.Product product) {
            this.product = product;
            ProductType type = product.getType();
            // Sheets get the score icon, other SCORE products the origin icon, and every remaining
            // type the learn icon.
            if (product.isSheet()) {
                typeIconImageView.setImageResource(R.drawable.icon_score);
            } else if (ProductType.SCORE == type) {
                typeIconImageView.setImageResource(R.drawable.icon_origin);
            } else {
                typeIconImageView.setImageResource(R.drawable.icon_learn);
            }
            String avatar = product.getPublisher().getAvatar();
            Glide.with(avatarImageView.getContext()).load(avatar).into(avatarImageView);
            titleTextView.setText(product.getTitle());
            // Date only, in the default locale's format.
            dateTimeTextView.setText(dateFormat.format(product.getCreated()));

            viewsTextView.setText(CommonUtils.toKiloCount(product.getViews()));
            likesTextView.setText(CommonUtils.toKiloCount(product.getLikes()));

            // UI for download status
            if (offlineProduct != null) {
                // Detach from the previously bound record first; otherwise its later changes would
                // overwrite this row with another product's status.
                offlineProduct.removeChangeListener(this);
            }
            // findOrCreate gives every bound row a stored record, so the status view, the listener
            // and the uuid lookup below always have an object to use.
            offlineProduct = OfflineProduct.findOrCreate(realm, product);
            downloadStatusContainer.setVisibility(View.VISIBLE);
            downloadStatusView.update(offlineProduct, userId);
            // Attached after the initial update, so only later changes go through onChange.
            offlineProduct.addChangeListener(this);

            // Size is shown only when this user's download has FINISHED. INVISIBLE rather than
            // GONE keeps the space reserved, so the row layout does not shift.
            if (offlineProduct.containsUser(userId)) {
                DownloadStatus status = offlineProduct.getStatus(userId);
                if (DownloadStatus.FINISHED == status) {
                    fileSizeView.setVisibility(View.VISIBLE);
                    fileSizeView.setText(FileUtils.byteCountToDisplaySize(offlineProduct.unzippedSize));
                } else {
                    fileSizeView.setVisibility(View.INVISIBLE);
                }
            } else {
                fileSizeView.setVisibility(View.INVISIBLE);
            }

            // Checkbox state comes from whether this record's uuid is in the current selection.
            Set<String> selections = getSelections();
            if (selections.contains(offlineProduct.uuid)) {
                checkView.setImageResource(R.drawable.icon_checkbox_focus);
            } else {
                checkView.setImageResource(R.drawable.icon_checkbox_normal);
            }
        }

        @Override
        public void onClick(View view) {
            toggleSelection(product);
        }

        @Override
        @SuppressLint("DefaultLocale")
        public void onChange(OfflineProduct offlineProduct) {
            // Unlike bind, this path checks the status directly without first checking
            // containsUser.
            downloadStatusView.update(offlineProduct, userId);
            if (offlineProduct.getStatus(userId) == DownloadStatus.FINISHED) {
                fileSizeView.setVisibility(View.VISIBLE);
                fileSizeView.setText(FileUtils.byteCountToDisplaySize(offlineProduct.unzippedSize));
            } else {
                fileSizeView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
