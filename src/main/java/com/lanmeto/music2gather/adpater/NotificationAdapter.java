/*
 * Drives a paged notification list in a RecyclerView, showing friend invitations and other notices
 * as two row kinds, each grouped under a sticky header. getItemViewType sorts each item by its
 * notice type, onCreateViewHolder inflates the matching layout, and onBindViewHolder hands the
 * notice to the holder's bind. Taps go out through the Action1 callbacks given to the constructor:
 * the accept and reject buttons pass the inviter's user id, and a tap on a notification row passes
 * the notice. The header methods derive the header id from the view type, so adjacent rows of one
 * kind share a header.
 */
package com.lanmeto.music2gather.adpater;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.data.api.model.JSON;
import com.lanmeto.music2gather.data.api.model.User;
import com.lanmeto.music2gather.helper.CommonUtils;
import com.lanmeto.music2gather.options.ProductType;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

public class NotificationAdapter extends PaginationAdapter<JSON.Notice>
        implements StickyHeaderAdapter<NotificationAdapter.HeaderHolder> {

    /**
     * View-type codes kept apart from the 1 used for the loading row, so onCreateViewHolder can
     * route any other value to the progress holder.
     */
    private static final int VIEW_TYPE_INVITATION = 10;
    private static final int VIEW_TYPE_NOTIFICATION = 11;

    /**
     * A BehaviorSubject replays its latest value to each new subscriber, and asObservable in the
     * getters keeps callers from emitting into it.
     */
    private final BehaviorSubject<User> acceptSubject = BehaviorSubject.create();
    private final BehaviorSubject<User> rejectSubject = BehaviorSubject.create();

    @NonNull
    private final Action1<Integer> onAcceptInvitation;
    @NonNull
    private final Action1<Integer> onDenyInvitation;
    private final Action1<JSON.Notice> onRead;

    public NotificationAdapter(@NonNull RecyclerView recyclerView,
                               @NonNull Action1<JSON.Notice> onRead,
                               @NonNull Action1<Integer> onAcceptInvitation,
                               @NonNull Action1<Integer> onDenyInvitation,
                               @NonNull Action1<Integer> onLoadMore) {
        // null is passed as the parent's second argument, and only the load-more callback is
        // forwarded.
        super(recyclerView, null, onLoadMore);
        this.onAcceptInvitation = onAcceptInvitation;
        this.onDenyInvitation = onDenyInvitation;
        this.onRead = onRead;
    }

    @Override
    protected void onBindItemViewHolder(@NonNull JSON.Notice feed,
                                        @NonNull RecyclerView.ViewHolder viewHolder) {

    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent) {
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        JSON.Notice notice = getItem(position);
        // a missing item is the loading row
        if (null == notice)  return 1;

        JSON.NoticeType type = notice.getType();
        if (JSON.NoticeType.INVITATION == type) {
            return VIEW_TYPE_INVITATION;
        } else {
            return VIEW_TYPE_NOTIFICATION;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any viewType other than the two notice codes, including the loading row's 1, falls
        // through to the parent's progress holder.
        if (VIEW_TYPE_INVITATION == viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_invitation_request, parent, false);
            return new InvitationViewHolder(view);
        } else if (VIEW_TYPE_NOTIFICATION == viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_notification, parent, false);
            return new NotificationViewHolder(view);
        } else {
            return createProgressViewHolder(parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows only need their progress bar set indeterminate. Notice rows are bound only
        // when getItem returns a non-null item.
        if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        } else if (holder instanceof AbstractNoticeViewHolder) {
            AbstractNoticeViewHolder vh = (AbstractNoticeViewHolder) holder;
            JSON.Notice notice = getItem(position);
            if (null != notice) {
                vh.bind(notice);
            }
        }
    }

    @NonNull
    public Observable<User> getAcceptObs() {
        return acceptSubject.asObservable();
    }

    @NonNull
    public Observable<User> getRejectObs() {
        return rejectSubject.asObservable();
    }



    /**
     * A common base so onBindViewHolder can bind either row kind through one bind call without
     * knowing which it is.
     */
    abstract class AbstractNoticeViewHolder extends RecyclerView.ViewHolder {

        AbstractNoticeViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(@NonNull JSON.Notice notice);
    }

    class InvitationViewHolder extends AbstractNoticeViewHolder {

        @BindView(R.id.avatar)
        CircleImageView avatarView;
        @BindView(R.id.name)
        TextView nameView;
        @BindView(R.id.location)
        TextView locationView;

        /**
         * Saved in bind so the button handlers, which run later, know whose id to report. A
         * recycled holder is rebound with its new notice's user.
         */
        User user;

        InvitationViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        void bind(@NonNull JSON.Notice notice) {
            this.user = notice.getUser();
            // The default head image fills the view while loading and also replaces a failed load.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.img_head_defaul)
                    .error(R.drawable.img_head_defaul);
            Glide.with(avatarView.getContext())
                    .load(user.getAvatar())
                    .apply(options)
                    .into(avatarView);
            nameView.setText(user.getName());
        }

        @OnClick(R.id.accept_invitation)
        void onAccept() {
            // Passes the inviter's id, not the notice. user is assigned in bind, so a tap relies
            // on the row having been bound first.
            onAcceptInvitation.call(user.getId());
        }

        @OnClick(R.id.reject_invitation)
        void onReject() {
            onDenyInvitation.call(user.getId());
        }

    }

    class NotificationViewHolder extends AbstractNoticeViewHolder implements View.OnClickListener {

        /**
         * Stored by bind so onClick reports the notice currently shown in this recycled row.
         */
        JSON.Notice notice;

        @BindView(R.id.avatar)
        ImageView avatarImageView;
        @BindView(R.id.name)
        TextView nameTextView;
        @BindView(R.id.time)
        TextView timeTextView;
        @BindView(R.id.comment)
        TextView commentTextView;
        @BindView(R.id.product_title)
        TextView productTitleTextView;
        @BindView(R.id.content)
        View contentView;

        @BindString(R.string.hey_i_would_like_to_recommed)
        String recommendText;
        @BindColor(R.color.grey_fa)
        int unreadColor;

        NotificationViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The whole row is the click target and is handled by onClick below.
            itemView.setOnClickListener(this);
        }

        @Override
        void bind(@NonNull JSON.Notice notice) {
            this.notice = notice;
            User user = notice.getUser();
            // Unlike the invitation row, only a placeholder is set here, with no separate error
            // image.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.img_head_defaul);
            Glide.with(avatarImageView.getContext())
                    .load(user.getAvatar())
                    .apply(options)
                    .into(avatarImageView);
            nameTextView.setText(user.getName());

            // Unread notices get the grey unreadColor background and read ones get white. Both
            // branches set a color because a recycled row keeps its previous one.
            if (notice.isViewed()) {
                contentView.setBackgroundColor(Color.WHITE);
            } else {
                contentView.setBackgroundColor(unreadColor);
            }

            timeTextView.setText(CommonUtils.formatMessageTime(timeTextView.getContext(), notice.getCreated()));

            JSON.NoticeType type = notice.getType();
            // Cleared first so a recycled row never keeps an old product title. Only a SHARE
            // notice with a product writes a new one.
            productTitleTextView.setText("");
            // COMMENT and PUBLISH show the notice's own comment, LIKE shows a fixed literal text,
            // and SHARE shows the recommendation text. Any other type leaves commentTextView as
            // the recycled row had it.
            if (JSON.NoticeType.COMMENT == type) {
                commentTextView.setText(notice.getComment());
            } else if (JSON.NoticeType.LIKE == type) {
                commentTextView.setText("說你的超媒體課讚。");
            } else if (JSON.NoticeType.SHARE == type) {
                commentTextView.setText(recommendText);
                JSON.Product product = notice.getProduct();
                if (product != null) {
                    productTitleTextView.setText(product.getTitle());
                    // For GYM, STORE and QUIZ_DASHBOARD products, a product-specific string
                    // replaces the generic recommendation text. Other product types keep the
                    // generic text.
                    if (product.getType() == ProductType.GYM) {
                        commentTextView.setText(R.string.notice_suggest_topic_zone);
                    } else if (product.getType() == ProductType.STORE) {
                        commentTextView.setText(R.string.suggest_brand_channels);
                    } else if (product.getType() == ProductType.QUIZ_DASHBOARD) {
                        commentTextView.setText(R.string.your_friend_invites_you_over_to_play_quiz_king);
                    }
                }
            } else if (JSON.NoticeType.PUBLISH == type) {
                commentTextView.setText(notice.getComment());
            }
        }

        @Override
        public void onClick(View v) {
            onRead.call(notice);
        }
    }

    /** Sticky Header **/
    private static final long ID_INVITATION = 10;
    private static final long ID_NOTIFICATION = 11;

    /**
     * Maps the row's view type to a header id, so consecutive invitations share one header and
     * notifications another. For example, an invitation at position 0 gives 10 and a comment
     * notice at position 1 gives 11, starting a new header. Loading rows get -1.
     */
    @Override
    public long getHeaderId(int position) {
        int viewType = getItemViewType(position);
        if (VIEW_TYPE_INVITATION == viewType) {
            return ID_INVITATION;
        } else if (VIEW_TYPE_NOTIFICATION == viewType) {
            return ID_NOTIFICATION;
        }
        return -1;
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_monthy_header, parent, false);
        return new HeaderHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder holder, int position) {
        // The long header id is cast to int for bind. The ids here are only 10, 11 or -1, so
        // nothing is lost.
        holder.bind((int) getHeaderId(position));
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.title)
        TextView titleTextView;

        HeaderHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * type is compared with the long header constants. -1 matches neither, so the title keeps
         * its previous text.
         */
        void bind(int type) {
            if (ID_INVITATION == type) {
                titleTextView.setText("收到交友邀請");
            } else if (ID_NOTIFICATION == type) {
                titleTextView.setText(R.string.reflections_from_your_friends);
            }
        }
    }

}
