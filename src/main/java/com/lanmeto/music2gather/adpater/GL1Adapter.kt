/*
 * Lists paginated quiz-history entries, each with a title, win/tie/lose tallies and an icon picked
 * from its last result, and shows a day-and-month header above the first entry of each calendar
 * day. setPaginationItems hands the page to PaginationAdapter, scans every position to rebuild
 * headSet, then redraws the list. ViewHolder.bind looks up headSet by timestamp to decide on a
 * header. Row taps and play-button taps act on the item a holder last bound.
 */
package com.lanmeto.music2gather.adpater

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.JSON.QuizHistoryItem
import com.lanmeto.music2gather.data.api.model.PaginationItems
import com.lanmeto.music2gather.helper.CommonUtils
import java.util.Calendar
import rx.functions.Action1

class GL1Adapter(recyclerView: RecyclerView, onItemClick: Action1<QuizHistoryItem>, onLoadNext: Action1<Int>, val onPlayClick: (QuizHistoryItem) -> Unit) : PaginationAdapter<QuizHistoryItem>(recyclerView, onItemClick, onLoadNext) {
    private val headSet: HashSet<Long>

    init {
        headSet = HashSet<Long>()
    }

    /**
     * Rebuilds headSet: it holds the timestamp of each item whose calendar date differs from the
     * item before it, and bind shows a date header only for those.
     */
    override fun setPaginationItems(paginationItems: PaginationItems<QuizHistoryItem>) {
        // The items must be stored before the scan, since the loop reads them back through
        // itemCount and getItem.
        super.setPaginationItems(paginationItems, false)

        Calendar.getInstance().let { calendar ->
            headSet.clear()
            // -1 is never a date key, so the first non-null item always starts a header.
            var lastDay = -1
            for (i in 0..itemCount - 1) {
                // Null positions are skipped and leave lastDay unchanged, so the next real item is
                // compared with the last non-null one.
                getItem(i)?.let { historyItem ->
                    calendar.time = historyItem.time
                    // DAY_OF_YEAR is at most 366, so multiplying the year by 1000 gives each
                    // calendar day its own key; day 45 of year 7 becomes 7045.
                    val dayKey = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR)
                    // Only neighbouring items are compared, so the list has to be grouped by day;
                    // a day that shows up again after another day gets a second header.
                    if (lastDay != dayKey) {
                        lastDay = dayKey
                        headSet.add(historyItem.timestamp)
                    }
                }
            }
        }
        // This makes rows already on screen rebind against the new headSet.
        notifyDataSetChanged()
    }

    override fun onCreateItemViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.cell_gl1, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindItemViewHolder(item: QuizHistoryItem, viewHolder: RecyclerView.ViewHolder) {
        (viewHolder as ViewHolder).bind(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val headView: View
        private val headDayTextView: TextView
        private val headMonthTextView: TextView
        val titleView: TextView
        private val typeIconView: ImageView
        private val winView: TextView
        private val tieView: TextView
        private val loseView: TextView
        private val playButton: View

        /**
         * bind sets this so the listeners attached once in init act on the current row. Before the
         * first bind it is null, and taps do nothing.
         */
        var item: QuizHistoryItem? = null

        init {

            headView = itemView.findViewById(R.id.head)
            headDayTextView = itemView.findViewById(R.id.head_day)
            headMonthTextView = itemView.findViewById(R.id.head_month)
            titleView = itemView.findViewById(R.id.title)
            typeIconView = itemView.findViewById(R.id.type_icon)
            winView = itemView.findViewById(R.id.winTextView)
            tieView = itemView.findViewById(R.id.tieTextView)
            loseView = itemView.findViewById(R.id.loseTextView)
            playButton = itemView.findViewById(R.id.playButton)

            itemView.setOnClickListener { item?.let { item -> onItemClicked?.call(item) } }

            playButton.setOnClickListener { item?.let { item -> onPlayClick(item) } }
        }

        fun bind(item: QuizHistoryItem) {
            this.item = item

            // The header is reset first because holders are recycled. INVISIBLE rather than GONE
            // keeps the header's space, so rows with and without a header have the same height.
            headView.visibility = View.INVISIBLE
            if (headSet.contains(item.timestamp)) {
                headView.visibility = View.VISIBLE
                headDayTextView.text = CommonUtils.getHeadDayText(item.time)
                headMonthTextView.text = CommonUtils.getMonthAbbre(headMonthTextView.context, item.time)
            }

            titleView.text = item.title
            winView.text = item.win.toString()
            tieView.text = item.tie.toString()
            loseView.text = item.lose.toString()

            // -1 and -2 show the lose icon and 0 shows the tie icon. Every other value, including
            // any below -2, shows the win icon.
            when (item.last) {
                -1, -2 -> {
                    typeIconView.setImageResource(R.drawable.icon_lose)
                }
                0 -> {
                    typeIconView.setImageResource(R.drawable.icon_tie)
                }
                else -> typeIconView.setImageResource(R.drawable.icon_win)
            }
        }
    }
}
