/*
 * Shows a paged list of scores as rows in a RecyclerView, building on PaginationAdapter and
 * passing its onNeedMore callback through. Each row holder keeps the Score last bound to it.
 * Clicks on the row, title or cover read that field and open CourseBundlesActivity with the score
 * id. Avatar clicks hand the score's publisher to the onAvatarClick callback supplied by the
 * caller.
 */
package com.lanmeto.music2gather.adpater;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.CourseBundlesActivity;
import com.lanmeto.music2gather.data.api.model.Publisher;
import com.lanmeto.music2gather.data.api.model.Score;
import com.lanmeto.music2gather.ui.ProductCoverAvatarView;
import com.lanmeto.music2gather.ui.ViewLikeCommentView;

import rx.functions.Action1;

public class ScoreAdapter extends PaginationAdapter<Score> {

    @NonNull
    private final Action1<Publisher> onAvatarClick;
    @NonNull
    private final Context context;

    public ScoreAdapter(@NonNull RecyclerView recyclerView,
                        @NonNull Action1<Publisher> onAvatarClick,
                        @NonNull Action1<Integer> onNeedMore) {
        super(recyclerView, null, onNeedMore);
        // The RecyclerView's context is kept so click handlers can start activities long after
        // construction.
        this.context = recyclerView.getContext();
        this.onAvatarClick = onAvatarClick;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent) {

        View cell = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_m1, parent, false);

        return new ScoreViewHolder(cell);
    }

    @Override
    protected void onBindItemViewHolder(@NonNull Score item, @NonNull RecyclerView.ViewHolder viewHolder) {

        ScoreViewHolder holder = ((ScoreViewHolder) viewHolder);
        // Stored first so the click handlers set up in the holder's constructor act on the score
        // now shown, even after the holder is recycled for another item.
        holder.score = item;
        holder.titleView.setText(item.getTitle());

        holder.publishDateView.setText(item.getPublishDate());
        holder.viewLikeCommentView.setLikes(item.getLikes());
        holder.viewLikeCommentView.setViews(item.getViews());
        holder.viewLikeCommentView.setComments(item.getComments());
        // Converted to a string so setText takes the text overload rather than treating the int as
        // a string resource id.
        holder.courseQtyView.setText(String.valueOf(item.getCourses()));

        holder.productCoverAvatarView.setCover(item.getCover());
        // The score's publisher must be non-null here because it is dereferenced directly.
        holder.productCoverAvatarView.setAvatar(item.getPublisher().getAvatar());
    }

    /**
     * Starts CourseBundlesActivity with the score's id under the extra key score_id.
     */
    private void openL1(@NonNull Score score) {

        Intent intent = new Intent(context, CourseBundlesActivity.class);
        intent.putExtra("score_id", score.getId());
        context.startActivity(intent);
    }

    class ScoreViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.title)
        TextView titleView;

        @BindView(R.id.productCoverAvatarView)
        ProductCoverAvatarView productCoverAvatarView;

        @BindView(R.id.publish_date)
        TextView publishDateView;

        @BindView(R.id.viewLikeCommentView)
        ViewLikeCommentView viewLikeCommentView;

        @BindView(R.id.children_qty)
        TextView courseQtyView;

        Score score;

        ScoreViewHolder(@NonNull View itemView) {

            super(itemView);
            ButterKnife.bind(this, itemView);

            // A tap on any part of the row opens the same screen as the title and the cover.
            itemView.setOnClickListener(v -> openL1(score));

            productCoverAvatarView.setOnAvatarClick(() -> {
                if (score != null) {
                    onAvatarClick.call(score.getPublisher());
                }
                // The callback's type returns a value, so the lambda ends with return null. A
                // holder that has not been bound yet ignores the tap.
                return null;
            });

            productCoverAvatarView.setOnCoverClick(() -> {
                if (score != null) {
                    openL1(score);
                }
                return null;
            });

        }

        @OnClick(R.id.title)
        void onTitleClicked() {
            openL1(score);
        }

    }

}
