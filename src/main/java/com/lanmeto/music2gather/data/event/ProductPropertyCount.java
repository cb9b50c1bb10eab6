/*
 * Event carrying a product's id, type and new count; the subclass type tells which count changed.
 * The static factories build view and like counts for courses only and comment counts for any
 * type.
 */
package com.lanmeto.music2gather.data.event;

import android.support.annotation.NonNull;

import com.lanmeto.music2gather.data.api.model.JSON;
import com.lanmeto.music2gather.options.ProductType;

public class ProductPropertyCount {
    public final int id;
    public final int count;
    public final @NonNull ProductType productType;

    ProductPropertyCount(int newId, int newCount, @NonNull ProductType newType) {
        id = newId;
        count = newCount;
        productType = newType;
    }

    /**
     * Matches only when both type and id agree, so a score and a course that share id 5 do not
     * match each other.
     */
    public boolean isEqualTo(@NonNull JSON.Product item) {
        if (item.getType() != productType) {
            return false;
        }
        return item.getId() == id;
    }

    @NonNull
    public static ViewCount createCourseViewCount(int courseId, int newCount) {
        return new ViewCount(courseId, newCount, ProductType.COURSE);
    }

    @NonNull
    public static LikeCount createCourseLikeCount(int courseId, int newCount) {
        return new LikeCount(courseId, newCount, ProductType.COURSE);
    }

    public static CommentCount createCommentCount(int id, int newCount, ProductType type) {
        return new CommentCount(id, newCount, type);
    }
}
