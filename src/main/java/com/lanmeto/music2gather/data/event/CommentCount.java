/*
 * Comment-count variant of ProductPropertyCount; its package-private constructor is reached
 * through createCommentCount.
 */
package com.lanmeto.music2gather.data.event;

import com.lanmeto.music2gather.options.ProductType;

public class CommentCount extends ProductPropertyCount {
    CommentCount(int productId, int newCount, ProductType type) {
        super(productId, newCount, type);
    }
}
