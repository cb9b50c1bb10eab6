/*
 * Holder for a header row with no views or behaviour of its own.
 */
package com.lanmeto.music2gather.adpater

import android.support.v7.widget.RecyclerView
import android.view.View

class G0HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

}
