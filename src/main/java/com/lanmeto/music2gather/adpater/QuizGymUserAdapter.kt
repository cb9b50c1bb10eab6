package com.lanmeto.music2gather.adpater

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.helper.CommonUtils
import com.lanmeto.music2gather.helper.loadAvatar
import java.text.DateFormat
import java.text.SimpleDateFormat
import rx.functions.Action1

/**
 * Paginated list of quiz gym users; the Kotlin lambdas are wrapped in Action1 because
 * PaginationAdapter takes rx callbacks.
 */
class QuizGymUserAdapter(
        recyclerView: RecyclerView,
        private val onUserItemClicked: (JSON.QuizGymUser) -> Unit,
        onLoadNext: (Int) -> Unit,
        private val onLikeClicked: (JSON.QuizGymUser) -> Unit,
        private val onCommentClicked: (JSON.QuizGymUser) -> Unit,
        private val onPlayClicked: (JSON.QuizGymUser) -> Unit
) : PaginationAdapter<JSON.QuizGymUser>(
        recyclerView,
        Action1<JSON.QuizGymUser> { onUserItemClicked(it) },
        Action1<Int> { onLoadNext(it) }) {

    // Updates the matching user in place and redraws only that row; nothing happens if no loaded
    // item has this summaryId.
    fun setLikeResult(result: JSON.LikeResult, summaryId: Int) {
        val pos = findGymUserBySummaryId(summaryId)
        if (pos >= 0) {
            val user = getItem(pos)
            user?.setLikeResult(result)
            notifyItemChanged(pos)
        }
    }

    // Linear scan returning the first matching position, or -1 when absent; null items are
    // skipped.
    private fun findGymUserBySummaryId(summaryId: Int): Int {
        for (i in 0 until itemCount) {
            val item = getItem(i)
            if (item != null && item.summaryId == summaryId) {
                return i
            }
        }
        return -1
    }

    override fun onCreateItemViewHolder(parent: ViewGroup): RecyclerView.ViewHolder? {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_gym_user, parent, false)
        return ViewHolder(view)
    }

    override fun onBindItemViewHolder(user: JSON.QuizGymUser, viewHolder: RecyclerView.ViewHolder) {
        // This cast holds because onCreateItemViewHolder always returns this ViewHolder.
        val holder = viewHolder as ViewHolder
        // Assigning user runs the setter, which fills every view.
        holder.user = user
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val avatarView: ImageView = itemView.findViewById(R.id.avatarView)
        private val nameView: TextView = itemView.findViewById(R.id.nameView)
        private val dateView: TextView = itemView.findViewById(R.id.dateView)
        private val likeButton: View = itemView.findViewById(R.id.likeButton)
        private val commentButton: View = itemView.findViewById(R.id.commentButton)
        private val playButton: View = itemView.findViewById(R.id.playButton)
        private val statisticsView: TextView = itemView.findViewById(R.id.statisticsView)
        private val likesTextView: TextView = itemView.findViewById(R.id.likesTextView)
        private val commentsTextView: TextView = itemView.findViewById(R.id.commentsTextView)
        private val crownView: View = itemView.findViewById(R.id.crownView)

        /**
         * Listeners are attached once per holder and read user at click time, so a recycled holder
         * reports the user it now shows; clicks before any bind are ignored.
         */
        init {
            itemView.setOnClickListener {
                user?.let { onUserItemClicked(it) }
            }
            likeButton.setOnClickListener {
                user?.let { onLikeClicked(it) }
            }
            commentButton.setOnClickListener {
                user?.let { onCommentClicked(it) }
            }
            playButton.setOnClickListener {
                user?.let { onPlayClicked(it) }
            }
        }


        var user: JSON.QuizGymUser? = null
            set(value) {
                field = value
                // A null user leaves the previous contents on screen.
                value?.let {
                    avatarView.loadAvatar(it.avatar)
                    nameView.text = it.name
                    val context = itemView.context
                    // With stars 12 and games 5 this reads "<label20> 12; <label21> 5".
                    statisticsView.text = context.getString(R.string.g0_tmp_20) + " " + it.stars + "; " + context.getString(R.string.g0_tmp_21) + " " + it.games
                    likesTextView.text = CommonUtils.toKiloCount(it.likes)
                    likeButton.isSelected = it.isLiked
                    commentsTextView.text = CommonUtils.toKiloCount(it.comments)
                    // One shared default-locale date format, fixed when the companion is first
                    // initialised.
                    dateView.text = dateFormat.format(it.lastPlayTime)

                    if (it.isChampion) {
                        crownView.visibility = View.VISIBLE
                    } else {
                        // INVISIBLE keeps the crown's space so rows line up; it must be reset here
                        // because holders are reused.
                        crownView.visibility = View.INVISIBLE
                    }
                }
            }
    }

    companion object {

        val dateFormat: DateFormat = SimpleDateFormat.getDateInstance()!!
    }
}
