/*
 * Shared JSON fields and null-safe getters for products. Gson fills the fields by their serialized
 * names. The getters turn missing strings into "" and a missing publisher into a new empty
 * Publisher, so callers need no null checks. Subclasses supply the id and the ProductType.
 */
package com.lanmeto.music2gather.data.api.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.annimon.stream.Optional;
import com.lanmeto.music2gather.options.ProductType;
import com.google.gson.annotations.SerializedName;

/**
 * Abstract Product Class
 *
 * @see CourseDetail
 * @see ScoreDetail
 * @see Product
 */

public abstract class AbstractProduct {
    public abstract int getId();

    @NonNull
    public abstract ProductType getType();

    /**
     * Gson accepts either the "publisher" or the "user" key for this field.
     */
    @SerializedName(value = "publisher", alternate = "user")
    @Nullable
    @SuppressWarnings("unused")
    protected Publisher publisher;

    @SerializedName("title")
    protected String    title;

    @SerializedName("cover")
    private String      cover;

    @SerializedName("price")
    @SuppressWarnings("unused")
    private float       price;

    @SerializedName("views")
    protected int       views;

    @SerializedName("likes")
    protected int       likes;

    @SerializedName("comments")
    protected int       comments;

    @SerializedName("publish_date")
    protected String    publish_date;

    @SerializedName("is_free")
    private boolean     is_free;

    @SerializedName("is_charity")
    private boolean     is_charity;


    @NonNull
    public String   getTitle() { return Optional.ofNullable(title).orElse(""); }
    @NonNull
    public String   getCover() { return Optional.ofNullable(cover).orElse(""); }
    public void     setCover(@NonNull String cover) { this.cover = cover; }
    /**
     * Returns a new Publisher on every call when none was parsed, so changes made to that object
     * are not kept.
     */
    @NonNull
    public Publisher getPublisher() { return Optional.ofNullable(publisher).orElse(new Publisher()); }
    @NonNull
    public String getPublishDate() { return Optional.ofNullable(publish_date).orElse(""); }
    /**
     * Absent numeric and boolean keys keep Java defaults, so a product without a price reads 0 and
     * isFree is false.
     */
    public float    getPrice()      { return price;    }
    public int      getComments()   { return comments; }
    public int      getViews()      { return views;    }
    public int      getLikes()      { return likes;    }
    public boolean  isFree()        { return is_free;  }
    public boolean  isCharity()     { return is_charity; }
}
