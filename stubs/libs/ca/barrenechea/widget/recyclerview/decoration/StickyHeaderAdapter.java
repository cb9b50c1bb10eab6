// Stand-in for header-decor's StickyHeaderAdapter (ca.barrenechea.widget.recyclerview.decoration)
// written for this project.
package ca.barrenechea.widget.recyclerview.decoration;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/** Supplies the headers StickyHeaderDecoration draws; adjacent items with one id share a header. */
public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {
    /** The header id of the item at this position, or StickyHeaderDecoration.NO_HEADER_ID (-1). */
    long getHeaderId(int position);

    T onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(T holder, int position);
}
