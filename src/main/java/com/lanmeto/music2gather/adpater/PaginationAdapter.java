/*
 * Base adapter for lists fetched page by page. It holds the accumulated items, shows an extra
 * loading row while the next page is requested, and asks for more when scrolling nears the end.
 * The scroll listener sets loading, which adds the spinner row, then calls onLoadNext with the
 * next page number. The caller fetches that page and passes it to setPaginationItems, which
 * records the page counters, clears loading, and either replaces or appends the items. Subclasses
 * supply only the item view holder and its binding.
 */
package com.lanmeto.music2gather.adpater;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.annimon.stream.Optional;
import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.data.api.model.PaginationItems;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public abstract class PaginationAdapter<ItemType> extends RecyclerView.Adapter {
    static final int VIEW_TYPE_ITEM = 0;
    static final int VIEW_TYPE_LOADING = 1;

    private List<ItemType> items;
    private int lastVisibleItem;
    private int totalItemCount;

    private boolean loading;
    /**
     * A new page is requested once the last visible position is within this many rows of the end.
     */
    private int visibleThreshold = 5;

    private int loadedPages;
    /**
     * Stays at MAX_VALUE until the first page reports a real total, so the first request is never
     * blocked.
     */
    private int totalPages = Integer.MAX_VALUE;
    @Nullable
    protected final Action1<ItemType> onItemClicked;

    PaginationAdapter(@NonNull RecyclerView recyclerView, @Nullable Action1<ItemType> onItemClicked, @NonNull final Action1<Integer> onLoadNext) {
        this.onItemClicked = onItemClicked;
        // The layout manager must be a LinearLayoutManager, or the cast throws. If none is set
        // yet, no listener is added and pages are never requested automatically.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // Runs on scroll-state changes only. Example: with 20 rows and the last
                    // visible at 15, 20 <= 15 + 5 holds, so if not already loading and fewer pages
                    // than the total are loaded, page loadedPages + 1 is requested.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold) && loadedPages < totalPages) {
                        // End has been reached
                        // Do load more
                        loading = true;
                        // Setting loading before the call makes getItemCount include the spinner
                        // row and blocks a second request until setLoaded.
                        notifyDataSetChanged();
                        onLoadNext.call(loadedPages + 1);
                    }
                }
            });
        }
    }

    @NonNull
    protected List<ItemType> getItems() {
        // When there are no items yet, returns a new empty list that is not stored, so adding to
        // it does not affect the adapter.
        return Optional.ofNullable(items).orElse(new ArrayList<>());
    }

    @Nullable
    protected ItemType getItem(int position) {
        if (items == null) {
            return null;
        }
        // While loading, the row at index items.size() is the spinner; returning null marks it.
        // Other positions are not range-checked.
        if (loading && position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // A null item from getItem is what selects the spinner layout.
        return getItem(position) != null ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING;
    }

    @Override
    public int getItemCount() {
        int count = items == null ? 0 : items.size();
        // One extra row is reported while loading, for the spinner at the end.
        return loading ? count + 1 : count;
    }

    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent);

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than VIEW_TYPE_ITEM gets the progress row.
        return viewType == VIEW_TYPE_ITEM ? onCreateItemViewHolder(parent) : createProgressViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        } else {
            ItemType item = getItem(position);
            if (item != null) {
                onBindItemViewHolder(item, holder);
            }
        }
    }

    /**
     * Override this method to bind your ViewHolder
     *
     * @param item   item to bind
     * @param holder base ViewHolder
     */
    protected abstract void onBindItemViewHolder(@NonNull ItemType item, @NonNull RecyclerView.ViewHolder holder);

    protected int getLoadedPages() {
        return loadedPages;
    }

    public void setPaginationItems(@NonNull PaginationItems<ItemType> items) {
        setPaginationItems(items, true);
    }

    /**
     * The notify flag lets subclasses update data without triggering adapter notifications.
     */
    protected void setPaginationItems(@NonNull PaginationItems<ItemType> items, boolean notify) {
        loadedPages = items.page;
        totalPages = items.totalPages;
        boolean wasLoading = loading;
        setLoaded();
        // Page 1 replaces the list outright, so a refresh drops earlier pages; later pages are
        // appended.
        if (items.page == 1) {
            this.items = items.items;
            if (notify) {
                notifyDataSetChanged();
            }
        } else {
            if (this.items == null) {
                this.items = new ArrayList<>();
            }
            int positionStart = this.items.size();
            int itemCount = items.items.size();
            this.items.addAll(items.items);
            if (notify) {
                // The spinner sat at the old size. Example: with 20 items while loading, a 20-item
                // page 2 removes row 20, then inserts rows 20 to 39.
                if (wasLoading) {
                    notifyItemRemoved(positionStart);
                }
                notifyItemRangeInserted(positionStart, itemCount);
            }
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        // Changes only the flag and sends no notification; callers must refresh the view
        // themselves, as the scroll listener and setPaginationItems do.
        if (this.loading == loading) {
            return;
        }
        this.loading = loading;
    }

    public void setLoaded() {
        setLoading(false);
    }

    @NonNull
    RecyclerView.ViewHolder createProgressViewHolder(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_loading, parent, false);
        return new LoadingViewHolder(view);
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
            // The cell_loading layout must contain a ProgressBar with this id, or the cast fails.
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }
}
