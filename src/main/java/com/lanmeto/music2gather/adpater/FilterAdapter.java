/*
 * Shows filter items where at most one is selected, and publishes the selected id as a stream. The
 * selection lives in a BehaviorSubject, where -1 means nothing is selected. A row tap toggles its
 * item, and setItemId sets the selection from outside. Binding reads the current value to show or
 * hide each row's check.
 */
package com.lanmeto.music2gather.adpater;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.data.store.FilterItem;

import java.util.AbstractList;
import java.util.ArrayList;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @NonNull
    private AbstractList<FilterItem> filterItems = new ArrayList<>();
    /**
     * Seeded with -1, so getValue never returns null and unboxing it in onClick and
     * onBindViewHolder is fine.
     */
    private final BehaviorSubject<Integer> itemIdSubject = BehaviorSubject.create(-1);

    @NonNull
    public Observable<Integer> selectionChanges() {
        // Subscribers get the current id at once, then only changes. For example, setItemId(3)
        // called twice emits 3 a single time.
        return itemIdSubject.distinctUntilChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.text)
        TextView textView;
        @BindView(R.id.check_icon)
        ImageView checkView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // NO_POSITION means the holder's position is not yet known after a data change, so the
            // tap is ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            FilterItem filterItem = filterItems.get(position);
            int currentItemId = itemIdSubject.getValue();
            // Tapping the selected item clears it. With item 5 selected, tapping 5 emits -1 and
            // tapping 7 emits 7.
            if (filterItem.getId() == currentItemId) {
                itemIdSubject.onNext(-1);
            } else {
                itemIdSubject.onNext(filterItem.getId());
            }

            // Redraws the rows so their check icons match the new selection.
            notifyDataSetChanged();
        }
    }

    public void setItems(@NonNull AbstractList<FilterItem> items) {
        this.filterItems = items;
        notifyDataSetChanged();
    }

    public void setItemId(int id) {
        itemIdSubject.onNext(id);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_filter, parent, false);
        return new FilterAdapter.ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FilterItem filterItem = filterItems.get(position);
        FilterAdapter.ViewHolder filterViewHolder = (ViewHolder) holder;
        filterViewHolder.textView.setText(filterItem.getName());
        // The check icon is shown or hidden in both branches so a recycled row never keeps a stale
        // check.
        if (filterItem.getId() == itemIdSubject.getValue()) {
            filterViewHolder.checkView.setVisibility(View.VISIBLE);
        } else {
            filterViewHolder.checkView.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return filterItems.size();
    }

}
