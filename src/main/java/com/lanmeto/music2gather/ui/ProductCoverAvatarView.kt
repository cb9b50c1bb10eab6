/*
 * Stacked cover image and circular avatar for a gym or a product, with a package backdrop and a
 * free tag on top. setCover and setAvatar load images with Glide and show a default drawable while
 * loading and on error. bind and setProduct call them after setting the overlay views. Every view
 * is found with findViewById on each call rather than cached, so the methods can run in any order
 * after construction.
 */
package com.lanmeto.music2gather.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.options.ProductType
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import de.hdodenhof.circleimageview.CircleImageView

class ProductCoverAvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_product_cover_avatar, this, true)
    }

    fun setOnCoverClick(listener: () -> Unit) {
        findViewById<ImageView>(R.id.coverView).setOnClickListener { listener() }
    }

    fun setOnAvatarClick(listener: () -> Unit) {
        findViewById<CircleImageView>(R.id.avatarView).setOnClickListener { listener() }
    }

    fun setCover(cover: String) {
        Glide.with(findViewById<ImageView>(R.id.coverView).context)
            .load(cover)
            .apply(RequestOptions()
                .placeholder(R.drawable.img_cover_defaul_hi)
                .error(R.drawable.img_cover_defaul_hi))
            .into(findViewById<ImageView>(R.id.coverView))
    }

    fun setAvatar(avatar: String) {
        Glide.with(findViewById<CircleImageView>(R.id.avatarView).context)
            .load(avatar)
            .apply(RequestOptions()
                .placeholder(R.drawable.img_head_defaul)
                .error(R.drawable.img_head_defaul))
            .into(findViewById<CircleImageView>(R.id.avatarView))
    }

    /**
     * A gym shows its champion's avatar and always hides the backdrop, and the free tag keeps
     * whatever state it had.
     */
    fun bind(gym: JSON.Gym) {
        setCover(gym.cover)
        setAvatar(gym.champion.avatar)
        findViewById<ImageView>(R.id.packageBackdropView).visibility = INVISIBLE
    }

    fun setProduct(product: JSON.Product) {
        // Only COURSE products hide the backdrop, and every other ProductType shows it.
        if (product.type == ProductType.COURSE) {
            findViewById<ImageView>(R.id.packageBackdropView).visibility = INVISIBLE
        } else {
            findViewById<ImageView>(R.id.packageBackdropView).visibility = VISIBLE
        }
        setCover(product.cover)
        // GONE, not INVISIBLE, so a paid product frees the tag's layout space.
        if (product.isFree) {
            findViewById<TextView>(R.id.freeTagView).visibility = VISIBLE
        } else {
            findViewById<TextView>(R.id.freeTagView).visibility = GONE
        }
        setAvatar(product.publisher.avatar)
    }

}
