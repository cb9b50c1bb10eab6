/*
 * Shows one editor-choice item in a list cell that uses one of two layouts, and reports taps on it
 * to a callback. The two companion factories inflate either the linear or the grid layout and
 * record which mode was used. The constructor finds the views once and attaches the click
 * listener. Each later bind call swaps the stored item and refills the cover, the title and the
 * hidden id text.
 */
package com.lanmeto.music2gather.adpater

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class EditorChoiceViewHolder(
        view: View,
        private val mode: Int,
        private val onItemClick: (JSON.EditorChoice) -> Unit
) : RecyclerView.ViewHolder(view) {

    companion object {
        private val GRID = 0
        private val LINEAR = 1

        /**
         * The grey placeholder and error drawables are shared by every holder, so a cell shows
         * grey while Glide loads and also when loading fails.
         */
        private val requestOptions = RequestOptions()
                .placeholder(R.drawable.shape_grey_d8_rectangle)
                .error(R.drawable.shape_grey_d8_rectangle)

        fun createLinear(parent: ViewGroup, onItemClick: (JSON.EditorChoice) -> Unit): EditorChoiceViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_promotion_120, parent, false)
            return EditorChoiceViewHolder(view, LINEAR, onItemClick)
        }

        fun createGrid(parent: ViewGroup, onItemClick: (JSON.EditorChoice) -> Unit): EditorChoiceViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_promotion, parent, false)
            return EditorChoiceViewHolder(view, GRID, onItemClick)
        }
    }

    private val coverView: ImageView
    private val textView: TextView
    private val debugView: TextView
    /**
     * Set only by bind. The click listener reads it at tap time, so a recycled cell reports the
     * item it shows now.
     */
    private var editorChoice: JSON.EditorChoice? = null

    init {
        coverView = view.findViewById(R.id.coverView)
        textView = view.findViewById(R.id.textView)
        debugView = view.findViewById(R.id.debugView)

        view.setOnClickListener { editorChoice?.let { onItemClick.invoke(it) } }

        // Hidden from the start, so the id text written in bind is never shown.
        debugView.visibility = View.GONE
    }

    /**
     * A null item clears the stored item so taps are ignored, but the views keep whatever they
     * last showed.
     */
    fun bind(editorChoice: JSON.EditorChoice?) {
        this.editorChoice = editorChoice
        editorChoice?.let {
            Glide.with(itemView.context)
                    .load(it.cover)
                    .apply(requestOptions)
                    .into(coverView)

            textView.text = it.title
            // Only the grid layout is searched for textView2. The lookup runs again on every bind
            // instead of being cached.
            if (mode == GRID) {
                itemView.findViewById<TextView>(R.id.textView2).text = it.title
            }

            debugView.text = String.format("id:%d", it.id)
        }
    }
}
