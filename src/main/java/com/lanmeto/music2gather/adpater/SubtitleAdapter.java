/*
 * Lists subtitle lines in a RecyclerView, highlighting the line at focusIndex when focus is
 * enabled and styling that highlight by the current SubtitleType. Callers replace the list with
 * setSubtitles and move the highlight with setFocus or setFocusEnabled; each of these rebinds
 * every row. A tap on a row publishes its position and subtitle through didClickSubtitle.
 */
package com.lanmeto.music2gather.adpater;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.data.SubtitleChange;
import com.lanmeto.music2gather.data.api.model.Subtitle;
import com.lanmeto.music2gather.options.SubtitleType;
import com.lanmeto.music2gather.ui.LinkTextView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class SubtitleAdapter extends RecyclerView.Adapter<SubtitleAdapter.SubtitleViewHolder> {

    private int focusIndex;
    private boolean focusEnabled;
    /**
     * A BehaviorSubject replays the most recent tap to each new subscriber, so a late subscriber
     * at once receives the last selected subtitle.
     */
    @NonNull
    private final BehaviorSubject<SubtitleChange> subtitleSubject = BehaviorSubject.create();
    @NonNull
    private SubtitleType subtitleType;
    @NonNull
    private List<Subtitle> subtitles = new ArrayList<>();

    @NonNull
    public Observable<SubtitleChange> didClickSubtitle() {
        return subtitleSubject.asObservable();
    }

    @NonNull
    public SubtitleType getType() {
        return subtitleType;
    }

    public SubtitleAdapter() {
        focusIndex = 0;
        focusEnabled = false;
        subtitleType = SubtitleType.LESSON;
    }

    public void setFocusEnabled(boolean focusEnabled) {
        this.focusEnabled = focusEnabled;
        notifyDataSetChanged();
    }

    public void setFocus(int focus) {
        this.focusIndex = focus;
        notifyDataSetChanged();
    }

    public void setSubtitles(@NonNull List<Subtitle> subtitles, @NonNull SubtitleType subtitleType) {
        this.subtitleType = subtitleType;
        // The caller's list is held as is, so later changes to it reach the screen only after
        // another notify.
        this.subtitles = subtitles;
        notifyDataSetChanged();
    }

    @Nullable
    public Subtitle getItem(int index) {

        // Only an index at or past the end yields null. For a list of size 3, getItem(3) returns
        // null while getItem(2) returns the last line.
        if (subtitles.size() <= index) {
            return null;
        }

        return subtitles.get(index);
    }

    @Override
    @NonNull
    public SubtitleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View cell = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_subtitle, parent, false);
        return new SubtitleViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(@NonNull SubtitleViewHolder holder, int position) {
        // A row is active only when both conditions hold. With focusIndex 2 and focusEnabled
        // false, no row is highlighted.
        holder.bind(subtitles.get(position), position == focusIndex && focusEnabled);
    }

    @Override
    public int getItemCount() {
        return subtitles.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class SubtitleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.text)
        LinkTextView textView;

        SubtitleViewHolder(@NonNull View itemView) {

            super(itemView);
            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(this);

        }

        void bind(@NonNull Subtitle subtitle, boolean isActive) {

            textView.setTextViewHTML(subtitle.getText());

            // Both branches set the background and text colour for active and inactive rows, so a
            // recycled holder never keeps a previous row's highlight. Inactive styling is the same
            // for every type.
            if (SubtitleType.LESSON == subtitleType) {

                if (isActive) {
                    itemView.setBackgroundColor(Color.parseColor("#ebebeb"));
                    textView.setTextColor(Color.parseColor("#fe3824"));
                } else {
                    itemView.setBackgroundColor(Color.parseColor("#ffffff"));
                    textView.setTextColor(Color.parseColor("#646464"));
                }

            } else {

                if (isActive) {
                    itemView.setBackgroundColor(Color.parseColor("#61b8bd"));
                    textView.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    itemView.setBackgroundColor(Color.parseColor("#ffffff"));
                    textView.setTextColor(Color.parseColor("#646464"));
                }

            }

        }

        @Override
        public void onClick(View view) {

            int position = getAdapterPosition();
            // The position is NO_POSITION when the holder's item was removed or a layout update is
            // pending. A tap then emits nothing.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Subtitle subtitle = subtitles.get(position);

            subtitleSubject.onNext(SubtitleChange.create(position, subtitle));

        }

    }

}
