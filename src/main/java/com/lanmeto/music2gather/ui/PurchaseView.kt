/*
 * Purchase bar for a course or a score. The two update overloads pick one of three states:
 * unpublished, already purchased, or priced. The chosen state drives the purchase button, its
 * container and the bundle state text. Publication is checked before privilege, so an unpublished
 * item never shows as purchased or priced. Callers set the click listener, remaining credits and
 * bundle price separately, and update touches none of these.
 */
package com.lanmeto.music2gather.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.CourseDetail
import com.lanmeto.music2gather.data.api.model.Score

class PurchaseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_purchase, this, true)
    }

    fun update(course: CourseDetail) {
        if (!course.isPublished)
            setUnPublished()
        else if (course.isPrivileged)
            setPurchased()
        else
            setPrice(course.price.toInt())
    }

    fun hideRemainCredits() {
        findViewById<TextView>(R.id.remainCreditsView).visibility = View.GONE
    }

    fun update(score: Score) {
        // This runs before the state branch, so the purchased and unpublished branches can still
        // hide the container it just showed.
        setBuyable(score.isBuyable)
        if (!score.isPublished)
            setUnPublished()
        else if (score.isPrivileged)
            setPurchased()
        else
            setPrice(score.price.toInt())
    }

    fun setOnPurchaseClickListener(listener: () -> Unit) {
        findViewById<Button>(R.id.purchaseButton).setOnClickListener { listener() }
    }

    private fun setPrice(price: Int) {
        // Positive prices fill the formatted_credit pattern, so 30 is inserted as 30. Zero or a
        // negative price shows free_price.
        if (price > 0)
            findViewById<Button>(R.id.purchaseButton).text = String.format(context.getString(R.string.formatted_credit), price)
        else
            findViewById<Button>(R.id.purchaseButton).text = context.getString(R.string.free_price)
    }

    fun setBuyable(buyable: Boolean) {
        // false hides this whole view, while true makes only the container visible and leaves this
        // view's own visibility unchanged.
        if (buyable)
            findViewById<LinearLayout>(R.id.purchaseButtonContainer).visibility = VISIBLE
        else
            visibility = GONE
    }

    private fun setPurchased() {
        findViewById<LinearLayout>(R.id.purchaseButtonContainer).visibility = GONE
        findViewById<TextView>(R.id.bundleStateView).isEnabled = false
        findViewById<Button>(R.id.purchaseButton).isEnabled = false
    }

    private fun setUnPublished() {
        findViewById<TextView>(R.id.bundleStateView).setText(R.string.unpublished)
        findViewById<TextView>(R.id.bundleStateView).isEnabled = false
        findViewById<LinearLayout>(R.id.purchaseButtonContainer).visibility = GONE
        findViewById<Button>(R.id.purchaseButton).isEnabled = false
    }

    fun setRemainCredits(credits: Int) {
        findViewById<TextView>(R.id.remainCreditsView).text = """${context.getString(R.string.remaing_coins_with_colon)}$credits"""
    }

    fun showBundlePrice() {
        findViewById<TextView>(R.id.bundlePriceView).visibility = VISIBLE
    }
}
