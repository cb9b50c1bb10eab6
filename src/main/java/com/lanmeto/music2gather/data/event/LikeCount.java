/*
 * Like-count variant of ProductPropertyCount; its package-private constructor is reached through
 * createCourseLikeCount.
 */
package com.lanmeto.music2gather.data.event;

import com.lanmeto.music2gather.options.ProductType;

public class LikeCount extends ProductPropertyCount {
    LikeCount(int productId, int newCount, ProductType type) {
        super(productId, newCount, type);
    }
}
