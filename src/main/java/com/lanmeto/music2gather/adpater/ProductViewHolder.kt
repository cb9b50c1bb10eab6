/*
 * Binds one product to a list row. bind fills the cover, title, counts, publish date and a type
 * icon, then subscribes to view, like and comment count events on the RxBus so the counts refresh
 * while the row is shown. Taps report the last bound product through the callback given at
 * construction. Instances are built by create, and the subscriptions end through AutoDispose with
 * this holder's scope.
 */
package com.lanmeto.music2gather.adpater

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.event.CommentCount
import com.lanmeto.music2gather.data.event.LikeCount
import com.lanmeto.music2gather.data.event.ViewCount
import com.lanmeto.music2gather.options.ProductType
import com.michaelflisar.rxbus2.RxBusBuilder
import com.uber.autodispose.AutoDispose

import io.reactivex.android.schedulers.AndroidSchedulers

class ProductViewHolder(view: View, private val onItemClick: (JSON.Product) -> Unit) : AbstractProductViewHolder(view) {
  /**
   * Null until the first bind, so a tap before then is ignored.
   */
  private var product: JSON.Product? = null

  init {
    itemView.setOnClickListener { v: View? -> product?.let { onItemClick(it) } }
  }

  fun bind(product: JSON.Product) {
    this.product = product
    productCoverAvatarView
      .setProduct(product)
    titleView.text = product.title

    viewLikeCommentView.setProduct(product)
    publishDateView.text = product.publishDate
    val type = product.type
    // The SCORE type gets the origin icon. Any other type gets the score icon when isSheet() is
    // true and the learn icon otherwise.
    if (ProductType.SCORE == type) {
      iconView.setImageResource(R.drawable.icon_origin)
    } else {
      if (product.isSheet()) {
        iconView.setImageResource(R.drawable.icon_score)
      } else {
        iconView.setImageResource(R.drawable.icon_learn)
      }
    }

    // Count updates from the bus are only applied while this holder's scope is alive
    // Only events for this product pass the filter. Counts are applied on the main thread because
    // they update views.
    RxBusBuilder
      .create(ViewCount::class.java)
      .build()
      .filter { e: ViewCount -> e.isEqualTo(product) }
      .observeOn(AndroidSchedulers.mainThread())
      .`as`(AutoDispose.autoDisposable(this))
      .subscribe { e: ViewCount -> viewLikeCommentView.setViews(e.count) }

    // Each bind adds a new subscription for each count type, and the filters compare against the
    // product passed to this call. For example, a LikeCount event for that product with count 5
    // calls setLikes(5).
    RxBusBuilder
      .create(LikeCount::class.java)
      .build()
      .filter { e: LikeCount -> e.isEqualTo(product) }
      .observeOn(AndroidSchedulers.mainThread())
      .`as`(AutoDispose.autoDisposable(this))
      .subscribe{ e: LikeCount -> viewLikeCommentView.setLikes(e.count) }

    RxBusBuilder
      .create(CommentCount::class.java).build()
      .filter { e: CommentCount -> e.isEqualTo(product) }
      .observeOn(AndroidSchedulers.mainThread())
      .`as`(AutoDispose.autoDisposable(this))
      .subscribe { e: CommentCount -> viewLikeCommentView.setComments(e.count) }
  }

  companion object {
    /**
     * The parent supplies layout params only, and the RecyclerView adds the row itself.
     */
    fun create(parent: ViewGroup, onItemClick: (JSON.Product) -> Unit): ProductViewHolder = ProductViewHolder(
      LayoutInflater.from(parent.context).inflate(R.layout.cell_bundle, parent, false),
      onItemClick
    )
  }
}
