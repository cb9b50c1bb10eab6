/*
 * Shows a paginated list of products, marking the first product of each calendar day with a date
 * header and, when enabled, showing and tracking each product's offline download state.
 * setPaginationItems hands items to the base adapter, rebuilds headSet with the ids of products
 * that start a new day, then redraws. LearningViewHolder.bind reads headSet and the isDownloadable
 * and userId values set by setDownloadableAndUid. For downloadable products that are not scores,
 * the holder opens a Realm instance, finds or creates an OfflineProduct and listens for its
 * changes so the status updates live. onViewRecycled removes that listener.
 */
package com.lanmeto.music2gather.adpater;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.lanmeto.music2gather.data.api.model.PaginationItems;
import com.lanmeto.music2gather.data.api.model.Publisher;
import com.lanmeto.music2gather.data.store.OfflineProduct;
import com.lanmeto.music2gather.helper.CommonUtils;
import com.lanmeto.music2gather.helper.PrefsHelper;
import com.lanmeto.music2gather.options.DownloadStatus;
import com.lanmeto.music2gather.options.ProductType;
import com.lanmeto.music2gather.ui.DownloadStatusView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;

import rx.functions.Action1;

public class MyLearningAdapter extends PaginationAdapter<JSON.Product> {
    private final PrefsHelper prefsHelper;
    /**
     * Holds product ids, not positions, so the header choice follows the product; rebuilt on every
     * setPaginationItems call.
     */
    private Set<Integer> headSet = new HashSet<>();
    private Action1<Publisher> onPublisherClick;
    @Nullable
    private Action1<JSON.Product> onDownloadClick;
    /**
     * Read only at bind time; setDownloadableAndUid does not notify, so cells already on screen
     * keep their old state until rebound.
     */
    private boolean isDownloadable = false;
    private int userId;

    /**
     * Private so callers go through the two factories, which differ only in the download callback.
     */
    private MyLearningAdapter(@NonNull PrefsHelper prefsHelper,
                              @NonNull RecyclerView recyclerView,
                              @Nullable Action1<JSON.Product> onItemClicked,
                              @Nullable Action1<Publisher> onPublisherClick,
                              @Nullable Action1<JSON.Product> onDownloadClick,
                              @NonNull Action1<Integer> onPageRequest) {
        super(recyclerView, onItemClicked, onPageRequest);
        this.prefsHelper = prefsHelper;
        this.onPublisherClick = onPublisherClick;
        this.onDownloadClick = onDownloadClick;
    }

    @NonNull
    public static MyLearningAdapter createUserAvatar(@NonNull PrefsHelper prefsHelper,
                                                     @NonNull RecyclerView recyclerView,
                                                     @Nullable Action1<JSON.Product> onItemClicked,
                                                     @Nullable Action1<Publisher> onPublisherClick,
                                                     @NonNull Action1<Integer> onPageRequest) {
        // A null onDownloadClick makes onDownloadStatusClick a no-op for adapters built here.
        return new MyLearningAdapter(prefsHelper, recyclerView, onItemClicked, onPublisherClick, null, onPageRequest);
    }

    @NonNull
    public static MyLearningAdapter createPublisherAvatar(@NonNull PrefsHelper prefsHelper,
                                                          @NonNull RecyclerView recyclerView,
                                                          @Nullable Action1<JSON.Product> onItemClicked,
                                                          @Nullable Action1<Publisher> onPublisherClick,
                                                          @Nullable Action1<JSON.Product> onDownloadClick,
                                                          @NonNull Action1<Integer> onPageRequest) {
        return new MyLearningAdapter(prefsHelper, recyclerView, onItemClicked, onPublisherClick, onDownloadClick,
                onPageRequest);
    }

    @Override
    public void setPaginationItems(@NonNull PaginationItems<JSON.Product> items) {
        super.setPaginationItems(items, false);
        Calendar calendar = Calendar.getInstance();
        // Cleared so ids from an earlier item list do not keep their headers.
        headSet.clear();
        // Remember the first product of each day so its cell shows a date header
        int lastDay = -1;
        // The calendar date (year and day of year) of the previous non-null product is compared. For created days 3,
        // 3, 2, 2, headers go on items 0 and 2. Null items are skipped and do not reset lastDay.
        for (int i = 0; i < getItemCount(); i++) {
            JSON.Product product = getItem(i);
            if (product != null) {
                calendar.setTime(product.getCreated());
                // Packs year and day of year into one int: day 45 of year Y gives Y*1000+45. Day
                // of year is at most 366, so keys from different years never collide.
                int dayKey = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
                if (lastDay != dayKey) {
                    lastDay = dayKey;
                    headSet.add(product.getId());
                }
            }
        }
        // Needed because header visibility of already-bound rows can change even when their
        // product is unchanged.
        notifyDataSetChanged();
    }

    public void setDownloadableAndUid(boolean isDownloadable, int userId) {
        this.isDownloadable = isDownloadable;
        this.userId = userId;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_my_learning, parent, false);
        return new LearningViewHolder(v);
    }

    @Override
    protected void onBindItemViewHolder(@NonNull JSON.Product product, @NonNull RecyclerView.ViewHolder holder) {
        LearningViewHolder forum = (LearningViewHolder) holder;
        // Debug mode is read on every bind, so a change takes effect as rows rebind.
        forum.bind(product, prefsHelper.isDebugMode());
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof LearningViewHolder) {
            LearningViewHolder learningHolder = (LearningViewHolder) holder;
            // Detaching here stops change callbacks from reaching a holder that is about to show
            // another product.
            if (learningHolder.offlineProduct != null) {
                learningHolder.offlineProduct.removeChangeListener(learningHolder);
                learningHolder.offlineProduct = null;
            }
        }
    }

    /**
     * Row holder; besides showing a product, it is the Realm change listener for that product's
     * OfflineProduct, so it must track which record it listens to.
     */
    class LearningViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, RealmChangeListener<OfflineProduct> {
        @BindView(R.id.head_day) TextView headDayTextView;
        @BindView(R.id.head_month) TextView headMonthTextView;
        @BindView(R.id.avatar) ImageView avatarImageView;
        @BindView(R.id.title) TextView titleTextView;
        @BindView(R.id.date_time) TextView dateTimeTextView;
        @BindView(R.id.views) TextView viewsTextView;
        @BindView(R.id.likes) TextView likesTextView;
        @BindView(R.id.head) View headView;
        @BindView(R.id.type_icon) ImageView typeIconImageView;
        @BindView(R.id.downloadStatusContainer) View downloadStatusContainer;
        @BindView(R.id.downloadStatusView) DownloadStatusView downloadStatusView;
        @BindView(R.id.fileSizeView) TextView fileSizeView;
        @BindView(R.id.debugTextView) TextView debugTextView;

        /**
         * Non-null only after a bind of a downloadable, non-score product; onDownloadStatusClick
         * relies on it.
         */
        private OfflineProduct offlineProduct;
        private JSON.Product product;
        private Realm realm;

        LearningViewHolder(@NonNull View itemView) {
            super(itemView);
            // Fills the annotated fields and the avatar and download-container click handlers.
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @SuppressLint("DefaultLocale")
        void bind(@NonNull JSON.Product product, boolean isDebugMode) {
            this.product = product;
            // Reset first because holders are reused; INVISIBLE rather than GONE keeps the header
            // space so rows stay aligned.
            headView.setVisibility(View.INVISIBLE);
            if (headSet.contains(product.getId())) {
                headView.setVisibility(View.VISIBLE);
                headDayTextView.setText(CommonUtils.getHeadDayText(product.getCreated()));
                headMonthTextView.setText(CommonUtils.getMonthAbbre(headMonthTextView.getContext(), product.getCreated()));
            }

            ProductType type = product.getType();
            // isSheet is checked before the type, so a sheet of type SCORE still gets the score
            // icon.
            if (product.isSheet()) {
                typeIconImageView.setImageResource(R.drawable.icon_score);
            } else if (ProductType.SCORE == type) {
                typeIconImageView.setImageResource(R.drawable.icon_origin);
            } else {
                typeIconImageView.setImageResource(R.drawable.icon_learn);
            }

            // The same default image is shown while loading and on failure.
            Glide.with(avatarImageView.getContext())
                    .load(product.getPublisher().getAvatar())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.img_head_defaul)
                            .error(R.drawable.img_head_defaul))
                    .into(avatarImageView);

            titleTextView.setText(product.getTitle());
            dateTimeTextView.setText(product.getPublishDate());
            viewsTextView.setText(CommonUtils.toKiloCount(product.getViews()));
            likesTextView.setText(CommonUtils.toKiloCount(product.getLikes()));

            // SCORE products never show the download container, whatever isDownloadable is.
            if (isDownloadable && product.getType() != ProductType.SCORE) {
                Realm realm = Realm.getDefaultInstance();
                // The previous instance is closed after the new one is obtained, so each holder
                // keeps at most one Realm instance open across rebinds.
                if (this.realm != null) {
                    this.realm.close();
                }
                this.realm = realm;
                // Without removing the old listener, changes to the previously bound product would
                // keep updating this row.
                if (this.offlineProduct != null) {
                    offlineProduct.removeChangeListener(this);
                }
                this.offlineProduct = OfflineProduct.findOrCreate(realm, product);

                downloadStatusContainer.setVisibility(View.VISIBLE);
                downloadStatusView.update(offlineProduct, userId);

                // Added after the initial update, so later changes arrive through onChange.
                offlineProduct.addChangeListener(this);

                DownloadStatus downloadStatus = offlineProduct.getStatus(userId);
                if (isDebugMode) {
                    debugTextView.setVisibility(View.VISIBLE);
                    debugTextView.setText(String.format("狀態：%s", offlineProduct.getStatus(userId).getName()));
                } else {
                    debugTextView.setVisibility(View.GONE);
                }

                // The unzipped size is shown only once the download has finished; otherwise the
                // view is hidden but keeps its space.
                if (DownloadStatus.FINISHED == downloadStatus) {
                    fileSizeView.setVisibility(View.VISIBLE);
                    fileSizeView.setText(FileUtils.byteCountToDisplaySize(offlineProduct.unzippedSize));
                } else {
                    fileSizeView.setVisibility(View.INVISIBLE);
                }
            } else {
                downloadStatusContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // onItemClicked is the base adapter's row callback and may be null.
            if (onItemClicked != null) {
                onItemClicked.call(product);
            }
        }

        @OnClick(R.id.avatar)
        void onAvatarClick() {
            if (onPublisherClick != null) {
                onPublisherClick.call(product.getPublisher());
            }
        }

        @OnClick(R.id.downloadStatusContainer)
        void onDownloadStatusClick() {
            // Needs both an offline record from a downloadable bind and a callback, which the
            // user-avatar factory never supplies.
            if (offlineProduct != null && onDownloadClick != null) {
                onDownloadClick.call(product);
            }
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void onChange(OfflineProduct offlineProduct) {
            downloadStatusView.update(offlineProduct, userId);
            debugTextView.setText(String.format("狀態：%s", offlineProduct.getStatus(userId).getName()));

            if (offlineProduct.getStatus(userId) == DownloadStatus.FINISHED) {
                fileSizeView.setVisibility(View.VISIBLE);
                fileSizeView.setText(FileUtils.byteCountToDisplaySize(offlineProduct.unzippedSize));
            } else {
                fileSizeView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
