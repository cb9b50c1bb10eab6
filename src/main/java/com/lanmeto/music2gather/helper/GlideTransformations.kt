/*
 * Caches one rounded-corner Glide transformation per dp radius, shared through a single instance.
 */
package com.lanmeto.music2gather.helper

import android.content.Context
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class GlideTransformations {

    private val cacheMap = mutableMapOf<Int, RoundedCornersTransformation>()

    /**
     * The first call for a radius converts it to pixels with the given context; later calls return
     * the cached object and ignore ctx.
     */
    fun getRoundedCorner(ctx: Context, radiusDp: Int): RoundedCornersTransformation {
        return if (cacheMap.containsKey(radiusDp)) {
            cacheMap[radiusDp]!!
        } else {
            val radius = CommonUtils.dp2Px(ctx, radiusDp)
            val transformation = RoundedCornersTransformation(
                radius, 0,
                RoundedCornersTransformation.CornerType.ALL
            )
            cacheMap[radiusDp] = transformation
            transformation
        }
    }

    companion object {
        @JvmStatic
        val instance = GlideTransformations()
    }

}
