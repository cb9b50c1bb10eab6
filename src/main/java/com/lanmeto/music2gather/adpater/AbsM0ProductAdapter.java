/*
 * Holds a list of products for a RecyclerView and routes each bind call to a subclass with the
 * product already looked up. setProducts replaces the list and redraws every row, and the row
 * count stays zero until the first call. onItemClicked is kept for subclasses to call when a row
 * is tapped.
 */
package com.lanmeto.music2gather.adpater;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.lanmeto.music2gather.data.api.model.JSON;

import java.util.List;

import rx.functions.Action1;

public abstract class AbsM0ProductAdapter<VHType extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VHType> {
    @NonNull
    protected final Action1<JSON.Product> onItemClicked;

    /**
     * Null until setProducts runs. The caller's list is stored by reference, not copied.
     */
    private List<JSON.Product> products;

    public AbsM0ProductAdapter(@NonNull Action1<JSON.Product> onItemClicked) {
        this.onItemClicked = onItemClicked;
    }

    public void setProducts(@NonNull List<JSON.Product> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull VHType holder, int position) {

        // The position comes from RecyclerView and is always below getItemCount, so this get stays
        // within the list's size.
        JSON.Product product = products.get(position);
        onBindViewHolder(holder, product);

    }

    /**
     * Package-private, so only subclasses in this package can fill the row. They receive the
     * product, never the position.
     */
    abstract void onBindViewHolder(@NonNull VHType holder, @NonNull JSON.Product product);

    @Override
    public int getItemCount() {
        // Returning zero while products is null means RecyclerView never binds a row before
        // setProducts has run.
        return products == null ? 0 : products.size();
    }
}
