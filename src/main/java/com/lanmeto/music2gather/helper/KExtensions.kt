/*
 * Extension functions load images into ImageViews with Glide, each with its own shape and its own
 * placeholder and error drawable, plus a Fragment.requireView() for a support library that lacks
 * one.
 */
package com.lanmeto.music2gather.helper

import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView
import com.lanmeto.music2gather.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * Built once and shared by every loadAvatar call: a circle crop, with the default head image shown
 * while loading and on failure.
 */
private val avatarOptions =
    RequestOptions.circleCropTransform()
        .placeholder(R.drawable.img_head_defaul)
        .error(R.drawable.img_head_defaul)

fun ImageView.loadAvatar(url: String) {
    Glide.with(context)
        .load(url)
        .apply(avatarOptions)
        .into(this)
}

/**
 * Covers use the cover drawable for both the loading and the failure state, with no shape
 * transform.
 */
fun ImageView.loadCover(url: String) {
    Glide.with(context)
        .load(url)
        .apply(RequestOptions()
            .placeholder(R.drawable.img_cover_degaul_lo)
            .error(R.drawable.img_cover_degaul_lo))
        .into(this)
}

/**
 * Converts 8 dp to pixels and builds a new transformation on each call, with zero margin on all
 * corners.
 */
fun ImageView.loadRoundedCorner(url: String) {
    val transformation =
        RoundedCornersTransformation(
            CommonUtils.dp2Px(context, 8), 0,
            RoundedCornersTransformation.CornerType.ALL)
    Glide.with(context).load(url)
        .apply(
            RequestOptions()
                .transform(transformation)
                .placeholder(R.drawable.img_cover_degaul_lo)
                .error(R.drawable.img_cover_degaul_lo))
        .into(this)
}

/**
 * Support library 27.0.2 has no Fragment.requireView(): the fragment's root view, or an
 * IllegalStateException when there is none (before onCreateView or after onDestroyView).
 */
fun Fragment.requireView(): View = view
        ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
