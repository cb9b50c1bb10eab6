/*
 * View-count variant of ProductPropertyCount; its package-private constructor is reached through
 * createCourseViewCount.
 */
package com.lanmeto.music2gather.data.event;

import com.lanmeto.music2gather.options.ProductType;

public class ViewCount extends ProductPropertyCount {
    ViewCount(int productId, int newCount, ProductType type) {
        super(productId, newCount, type);
    }
}
