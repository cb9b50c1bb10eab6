/*
 * Feeds paginated memos into a RecyclerView, grouping them by calendar day and supporting
 * multi-select. setPaginationItems recomputes which memo ids start a day group, and
 * onBindItemViewHolder passes each memo with that head flag to MemoViewHolder. A shared selectable
 * flag decides whether a tap toggles the memo in a selection set held by a BehaviorSubject or
 * opens the memo's detail screen. selectionChanges and getSelectedIds expose that set to callers,
 * and every change triggers a full redraw.
 */
package com.lanmeto.music2gather.adpater;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.MemoDetailActivity;
import com.lanmeto.music2gather.data.api.model.JSON;
import com.lanmeto.music2gather.data.api.model.PaginationItems;
import com.lanmeto.music2gather.options.ProductType;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

public class MemoAdapter extends PaginationAdapter<JSON.Memo> {

    /**
     * Taken from the RecyclerView and used by openDetail to start the detail screen.
     */
    private final Context context;
    private final ProductType type;
    private final int id;

    /**
     * Starts with an empty set, so subscribers to selectionChanges first receive false. The same
     * mutable set instance is kept and re-emitted on every toggle.
     */
    private final BehaviorSubject<Set<Integer>> selectionSubject
            = BehaviorSubject.create(new HashSet<>());
    /**
     * Shared by all holders; it formats in the default locale's date-time style.
     */
    private final DateFormat sdf = DateFormat.getDateTimeInstance();
    /**
     * Holds the ids of memos that start a new day group; bind looks heads up by id, not by
     * position.
     */
    private Set<Integer> headSet = new HashSet<>();
    private boolean selectable;

    public MemoAdapter(@NonNull RecyclerView recyclerView,
                       @NonNull ProductType type,
                       int id,
                       @NonNull Action1<Integer> onListEnd) {
        super(recyclerView, null, onListEnd);
        this.context = recyclerView.getContext();
        this.type = type;
        this.id = id;
    }

    @Override
    public void setPaginationItems(@NonNull PaginationItems<JSON.Memo> paginationItems) {
        // The base overload is called with false, then headSet is rebuilt, and this method ends
        // with its own single full refresh.
        setPaginationItems(paginationItems, false);
        headSet.clear();
        Calendar calendar = Calendar.getInstance();
        int lastDay = -1;
        for (int i = 0; i < getItemCount(); i++) {
            JSON.Memo memo = getItem(i);
            calendar.setTime(memo.getCreatedAt());
            // A memo starts a group when its calendar day differs from the item just before it.
            // Only neighbours are compared.
            int day = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
            // Example: day 45 of year 7 packs to 7045. Multiplying the year by 1000 keeps days of
            // different years apart, since DAY_OF_YEAR never exceeds 366.
            if (lastDay != day) {
                lastDay = day;
                headSet.add(memo.getId());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Changes only checkbox visibility and tap behaviour; memos already selected stay selected
     * when select mode is turned off.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    @NonNull
    public Observable<Boolean> selectionChanges() {
        // Maps each emitted set to true while at least one memo is selected.
        return selectionSubject.asObservable().map(integers -> !integers.isEmpty());
    }

    @NonNull
    public List<Integer> getSelectedIds() {
        // Returns a copy, so callers cannot change the selection through it; the order follows the
        // HashSet and is not defined.
        return new ArrayList<>(selectionSubject.getValue());
    }

    private void toggleSelection(int memoId) {
        Set<Integer> integers = selectionSubject.getValue();
        if (integers.contains(memoId)) {
            integers.remove(memoId);
        } else {
            integers.add(memoId);
        }
        // The set is changed in place and re-emitted so that subscribers are notified;
        // notifyDataSetChanged then redraws every checkbox.
        selectionSubject.onNext(integers);
        notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_memo, parent, false);
        return new MemoViewHolder(itemView);
    }

    @Override
    protected void onBindItemViewHolder(@NonNull JSON.Memo memo, @NonNull RecyclerView.ViewHolder holder) {
        // Shown or hidden on every bind so a reused holder follows the current mode.
        MemoViewHolder memoViewHolder = ((MemoViewHolder) holder);
        if(selectable){
            memoViewHolder.selectionView.setVisibility(View.VISIBLE);
        } else {
            memoViewHolder.selectionView.setVisibility(View.GONE);
        }
        memoViewHolder.bind(new MemoItem(memo, headSet.contains(memo.getId())));
    }

    /**
     * Pairs a memo with whether it starts a day group, so bind receives both in one argument.
     */
    private class MemoItem {
        final JSON.Memo memo;
        final boolean head;

        MemoItem(JSON.Memo memo, boolean head) {
            this.memo = memo;
            this.head = head;
        }
    }

    /**
     * Puts the product type code, this adapter's id under the bundle_id key and the memo id into
     * the intent extras.
     */
    private void openDetail(int memoId) {
        Intent intent = new Intent(context, MemoDetailActivity.class);
        intent.putExtra("type", type.getCode());
        intent.putExtra("bundle_id", id);
        intent.putExtra("memo_id", memoId);
        context.startActivity(intent);
    }

    class MemoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.selection_mark) ImageView selectionView;
        @BindView(R.id.title) TextView titleView;
        @BindView(R.id.attachments) View attachmentsIcon;
        @BindView(R.id.date_time) TextView dateTimeTextView;
        @BindView(R.id.head) View headView;
        @BindView(R.id.head_day) TextView headDayTextView;
        @BindView(R.id.head_month) TextView headMonthTextView;

        @BindDrawable(R.drawable.icon_checkbox_normal) Drawable nonSelectedIcon;
        @BindDrawable(R.drawable.icon_checkbox_focus) Drawable selectedIcon;

        JSON.Memo memo;

        /**
         * Indexed by Calendar.MONTH, which runs from 0 for January to 11 for December, so the
         * twelve entries map directly.
         */
        int[] monthResIds = new int[]{
                R.string.month_abbr_jan,
                R.string.month_abbr_feb,
                R.string.month_abbr_mar,
                R.string.month_abbr_apr,
                R.string.month_abbr_may,
                R.string.month_abbr_jun,
                R.string.month_abbr_jul,
                R.string.month_abbr_aug,
                R.string.month_abbr_sep,
                R.string.month_abbr_oct,
                R.string.month_abbr_nov,
                R.string.month_abbr_dec
        };

        MemoViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        void bind(@NonNull MemoItem memoItem) {
            this.memo = memoItem.memo;
            // getTimestamp is treated as seconds; multiplying by 1000L in long arithmetic gives
            // the milliseconds Date needs, e.g. 90 becomes 90000.
            Date date = new Date(memo.getTimestamp()*1000L);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            // show head part if needed
            if (memoItem.head) {
                headView.setVisibility(View.VISIBLE);
                // Day of month padded to two digits, e.g. 7 shows as 07.
                headDayTextView.setText(String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)));
                headMonthTextView.setText(monthResIds[calendar.get(Calendar.MONTH)]);
            } else {
                // INVISIBLE keeps the head's space, so titles line up across rows with and without
                // a head.
                headView.setVisibility(View.INVISIBLE);
            }

            titleView.setText(memo.getTitle());
            if (memo.hasAttachedFiles()) {
                attachmentsIcon.setVisibility(View.VISIBLE);
            } else {
                attachmentsIcon.setVisibility(View.GONE);
            }
            dateTimeTextView.setText(sdf.format(date));
            // Builds a fresh copy of the selection for each bound row and checks the memo id
            // against it.
            if (getSelectedIds().contains(memo.getId())) {
                selectionView.setImageDrawable(selectedIcon);
            } else {
                selectionView.setImageDrawable(nonSelectedIcon);
            }
        }

        @Override
        public void onClick(View view) {
            // Uses the memo stored by the latest bind, so a recycled holder acts on the row it
            // currently shows.
            if(selectable) {
                toggleSelection(memo.getId());
            } else {
                openDetail(memo.getId());
            }
        }
    }
}
