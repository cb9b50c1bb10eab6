/*
 * Shows a list of tag strings and reports a tapped tag to the action passed to the constructor.
 * setTags swaps in a new list and rebinds all rows. Each row holder remembers the tag it last
 * displayed, so its click listener can pass that string on.
 */
package com.lanmeto.music2gather.adpater;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;

import java.util.List;

import rx.functions.Action1;

public class TagAdapter extends RecyclerView.Adapter {

    /**
     * Null until setTags is called. Until then getItemCount reports 0, so no row is bound against
     * a missing list.
     */
    private List<String> tags;
    private final Action1<String> tagAction;

    public TagAdapter(@NonNull Action1<String> tagAction) {
        this.tagAction = tagAction;
    }

    public void setTags(@NonNull List<String> tags) {
        this.tags = tags;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cell = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_tag, parent, false);
        return new TagViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String title = tags.get(position);
        TagViewHolder viewHolder = (TagViewHolder) holder;
        viewHolder.bind(title);
    }

    @Override
    public int getItemCount() {
        return tags == null ? 0 : tags.size();
    }

    class TagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.title)
        TextView titleTextView;

        /**
         * Updated on each bind, so a recycled holder reports the tag it shows now rather than an
         * earlier one.
         */
        String tag;

        TagViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        void bind(String newTag) {
            this.tag = newTag;
            titleTextView.setText(newTag);
        }

        @Override
        public void onClick(View view) {
            tagAction.call(tag);
        }

    }

}
