/*
 * Lists instruments in a RecyclerView, showing each one's title and an icon loaded with Glide. A
 * tapped row's instrument is reported to onItemClick. setInstruments replaces the whole array and
 * refreshes every row. Each holder remembers the instrument it last bound, so the click listener
 * set once in init reports the current item even after the holder is recycled.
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

class InstrumentAdapter(internal val onItemClick:(JSON.Instrument) -> Unit): RecyclerView.Adapter<InstrumentAdapter.ViewHolder>() {
    private var instruments: Array<JSON.Instrument> = arrayOf()

    fun setInstruments(instruments: Array<JSON.Instrument>) {
        this.instruments = instruments
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(instruments[position])
    }

    override fun getItemCount(): Int = instruments.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cell_instrument, parent, false))
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val imageView: ImageView = view.findViewById(R.id.imageView)
        private val textView: TextView = view.findViewById(R.id.textView)
        /**
         * Stays null until the first bind; a click before then does nothing.
         */
        var instrument: JSON.Instrument? = null

        init {
            itemView.setOnClickListener { instrument?.let { onItemClick(it) } }
        }

        /**
         * Binding null clears the stored instrument, so clicks do nothing, but the previous title
         * and icon stay visible.
         */
        fun bind(instrument: JSON.Instrument?) {
            this.instrument = instrument
            instrument?.let {
                textView.text = it.title

                Glide.with(itemView.context)
                        .load(it.icon)
                        .into(imageView)
            }
        }
    }
}
