/*
 * Shows paged receivables, one cell each with a title and a count. Paging and the load-next
 * callback stay in PaginationAdapter; this subclass only inflates the cell layout and fills its
 * two text views.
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
import com.lanmeto.music2gather.data.api.model.JSON;

import rx.functions.Action1;

public class ReceivableAdapter extends PaginationAdapter<JSON.Receivable> {

    public ReceivableAdapter(@NonNull RecyclerView recyclerView, @NonNull Action1<Integer> onLoadNextAction) {
        super(recyclerView, null, onLoadNextAction);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent) {
        // The parent supplies layout params, and RecyclerView attaches the view itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_receivable, parent, false);
        return new ReceivableViewHolder(v);
    }

    @Override
    protected void onBindItemViewHolder(@NonNull JSON.Receivable item, @NonNull RecyclerView.ViewHolder viewHolder) {
        ((ReceivableViewHolder) viewHolder).bind(item);
    }

    /**
     * Holds the two text views of one receivable cell, filled by ButterKnife at construction.
     */
    class ReceivableViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.title)
        TextView titleTextView;
        @BindView(R.id.points)
        TextView countTextText;

        ReceivableViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        void bind(@NonNull JSON.Receivable receivable) {
            this.titleTextView.setText(receivable.getTitle());
            // The count is converted to a String first, since passing an int to setText would be
            // read as a string resource id.
            this.countTextText.setText(String.valueOf(receivable.getCount()));
        }
    }
}
