/*
 * Flat JSON model of a course listing entry. Unlike AbstractProduct, its getters mostly return raw
 * fields, so title, publisher and publish date may be null.
 */
package com.lanmeto.music2gather.data.api.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class Course{
    @SuppressWarnings("unused")
    @SerializedName("publisher")
    private Publisher publisher;

    @SuppressWarnings("unused")
    @SerializedName("title")
    private String title;

    @SuppressWarnings("unused")
    @SerializedName("cover")
    private String cover;

    @SuppressWarnings("unused")
    @SerializedName("views")
    private int views;

    @SuppressWarnings("unused")
    @SerializedName("publish_date")
    private String publish_date;

    @SuppressWarnings("unused")
    @SerializedName("likes")
    private int likes;

    @SuppressWarnings("unused")
    @SerializedName("comments")
    private int comments;

    @SuppressWarnings("unused")
    @SerializedName("id")
    private int id;

    @SuppressWarnings({"unused","Deprecated"})
    @SerializedName("is_sheet")
    private boolean is_sheet;

    @SuppressWarnings("unused")
    @SerializedName("is_charity")
    private boolean is_charity;

    /**
     * Has no serialized-name annotation, so Gson reads it from the key "buyable". No getter
     * exposes it.
     */
    @SuppressWarnings("unused")
    private boolean buyable;

    public int getId() { return id; }
    public String getTitle() { return title; }
    @NonNull
    public String getCover() { return cover == null ? (cover = "") : cover; }
    public int getViews() { return views; }
    public Publisher getPublisher() { return publisher; }
    public String getPublishDate() { return publish_date; }
    public int getLikes() { return likes; }
    public int getComments() { return comments; }
    public boolean isSheet() { return is_sheet; }
    public boolean isCharity() { return is_charity; }

    /**
     * Keeps Object's default class-name-and-hash form.
     */
    @NonNull
    @Override
    public String toString() { return super.toString(); }
}
