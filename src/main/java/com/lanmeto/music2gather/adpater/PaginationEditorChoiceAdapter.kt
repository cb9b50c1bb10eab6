/*
 * Adapts PaginationAdapter to editor-choice items. It creates grid cells whose clicks go to the
 * onItemClicked action and binds each item into its holder. onLoadNext is passed unchanged to the
 * base class.
 */
package com.lanmeto.music2gather.adpater

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.lanmeto.music2gather.data.api.model.JSON

import rx.functions.Action1

class PaginationEditorChoiceAdapter
(recyclerView: RecyclerView,
 onItemClicked: Action1<JSON.EditorChoice>,
 onLoadNext: Action1<Int>)
  : PaginationAdapter<JSON.EditorChoice>(recyclerView, onItemClicked, onLoadNext)
{
    override fun onCreateItemViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return EditorChoiceViewHolder.createGrid(parent) {
            // The safe call means a click does nothing when no onItemClicked action is set.
            onItemClicked?.call(it)
        }
    }

    override fun onBindItemViewHolder(item: JSON.EditorChoice, viewHolder: RecyclerView.ViewHolder) {
        // The cast relies on item holders being the ones made by onCreateItemViewHolder above.
        val holder = viewHolder as EditorChoiceViewHolder
        holder.bind(item)
    }
}
