// Stand-in for header-decor's StickyHeaderDecoration
// (ca.barrenechea.widget.recyclerview.decoration) written for this project. Items that start a
// run of one header id get room above them for the header, which is drawn there; the header of
// the topmost visible item sticks to the top until the next header pushes it up. Header views are
// created and bound once per header id and kept (clearHeaderCache() drops them). Vertical,
// non-reversed layouts.
package ca.barrenechea.widget.recyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    public static final long NO_HEADER_ID = -1L;

    private final StickyHeaderAdapter<RecyclerView.ViewHolder> adapter;
    private final Map<Long, RecyclerView.ViewHolder> headers = new HashMap<>();
    /** The list width each cached header was last measured for. */
    private final Map<Long, Integer> measuredWidths = new HashMap<>();

    @SuppressWarnings("unchecked")
    public StickyHeaderDecoration(StickyHeaderAdapter<?> adapter) {
        this.adapter = (StickyHeaderAdapter<RecyclerView.ViewHolder>) adapter;
    }

    public void clearHeaderCache() {
        headers.clear();
        measuredWidths.clear();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int top = position != RecyclerView.NO_POSITION && startsGroup(position)
                ? header(parent, position).getMeasuredHeight() : 0;
        outRect.set(0, top, 0, 0);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        boolean stickyDrawn = false;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || adapter.getHeaderId(position) == NO_HEADER_ID) continue;
            boolean sticky = !stickyDrawn;
            if (!sticky && !startsGroup(position)) continue;
            stickyDrawn = true;
            View header = header(parent, position);
            int top = (int) child.getY() - header.getMeasuredHeight();
            if (sticky) top = Math.min(Math.max(parent.getPaddingTop(), top), pushedTop(parent, i, position, header));
            canvas.save();
            canvas.translate(child.getLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    }

    /** How far the next visible header lets the sticky header of this child sit. */
    private int pushedTop(RecyclerView parent, int index, int position, View header) {
        long id = adapter.getHeaderId(position);
        for (int i = index + 1; i < parent.getChildCount(); i++) {
            View next = parent.getChildAt(i);
            int nextPosition = parent.getChildAdapterPosition(next);
            if (nextPosition == RecyclerView.NO_POSITION || adapter.getHeaderId(nextPosition) == id) continue;
            if (!startsGroup(nextPosition)) break;
            int nextHeaderTop = (int) next.getY() - header(parent, nextPosition).getMeasuredHeight();
            return nextHeaderTop - header.getMeasuredHeight();
        }
        return Integer.MAX_VALUE;
    }

    private boolean startsGroup(int position) {
        long id = adapter.getHeaderId(position);
        return id != NO_HEADER_ID && (position == 0 || adapter.getHeaderId(position - 1) != id);
    }

    /** The header view for this position, measured and laid out for the list's current width. */
    private View header(RecyclerView parent, int position) {
        long id = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headers.get(id);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            headers.put(id, holder);
        }
        View view = holder.itemView;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        int width = (manager != null && manager.getWidth() > 0 ? manager.getWidth() : parent.getWidth())
                - parent.getPaddingLeft() - parent.getPaddingRight();
        Integer measuredFor = measuredWidths.get(id);
        if (view.isLayoutRequested() || measuredFor == null || measuredFor != width) {
            measuredWidths.put(id, width);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int widthSpec = ViewGroup.getChildMeasureSpec(
                    View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY), 0,
                    lp != null ? lp.width : ViewGroup.LayoutParams.MATCH_PARENT);
            int heightSpec = ViewGroup.getChildMeasureSpec(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 0,
                    lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT);
            view.measure(widthSpec, heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        return view;
    }
}
