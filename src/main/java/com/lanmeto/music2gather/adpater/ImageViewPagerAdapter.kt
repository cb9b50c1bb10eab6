/*
 * Pages through drawable resource ids in a ViewPager, inflating one image cell per page and
 * loading the id into it with Glide. Replacing the ids redraws every page, because getItemPosition
 * returns POSITION_NONE, which makes the pager destroy and recreate all existing pages.
 */
package com.lanmeto.music2gather.adpater

import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.lanmeto.music2gather.R
import com.bumptech.glide.Glide

class ImageViewPagerAdapter : PagerAdapter() {
    private var imageResIds: Array<Int> = arrayOf()

    fun setImageResIds(imageResIds: Array<Int>) {
        this.imageResIds = imageResIds
        notifyDataSetChanged()
    }

    /**
     * The page object returned by instantiateItem is the view itself, so an identity check is
     * enough.
     */
    override fun isViewFromObject(view: View, obj: Any) = view == obj

    override fun getCount() = imageResIds.size

    override fun getItemPosition(obj: Any) = PagerAdapter.POSITION_NONE

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(container.context).inflate(R.layout.cell_image, container, false)
        val imageView: ImageView = view.findViewById(R.id.imageView)
        Glide.with(container.context).load(imageResIds[position]).into(imageView)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }
}
