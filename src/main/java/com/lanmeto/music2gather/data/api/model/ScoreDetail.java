/*
 * Full score record as parsed by Gson, adding lyrics, demo recordings, sheet slides, genre,
 * practice summary and a result block to Score. The list getters never return null, and the
 * accompaniment and lead links are found by scanning the demos for a type tag. The practice
 * summary can be replaced after parsing through its setter.
 */
package com.lanmeto.music2gather.data.api.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.annimon.stream.Optional;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class ScoreDetail extends Score {

    @SuppressWarnings("FieldCanBeLocal")
    @SerializedName("result") private Result result;
    @SerializedName("lyrics") private List<Subtitle> lyrics;
    @SerializedName("demo") private List<Demo> demos;
    @SerializedName("sheets") private List<Slide> sheets;
    @SerializedName("genre") private JSON.FilterItem genre;
    @SerializedName("practice_summary") private JSON.PracticeSummary practiceSummary;
    private boolean disable_practice;

    public void setPracticeSummary(JSON.PracticeSummary practiceSummary) {
        this.practiceSummary = practiceSummary;
    }

    @Nullable
    public JSON.FilterItem getGenre() {
        return genre;
    }

    @NonNull
    public List<Slide> getSheets() {
        // An absent list yields a new empty list on each call, so changes to it are not stored
        // back; the same holds for demos and lyrics.
        return Optional.ofNullable(sheets).orElse(new ArrayList<>());
    }

    @NonNull
    public List<Demo> getDemos() {
        return Optional.ofNullable(demos).orElse(new ArrayList<>());
    }

    @NonNull
    public List<Subtitle> getLyrics() {
        return Optional.ofNullable(lyrics).orElse(new ArrayList<>());
    }

    @NonNull
    public String getAccompanimentLink() {
        // Returns the link of the first demo typed "accompany", or "" when none matches; for demos
        // typed [lead, accompany], the second demo's link is used.
        for (Demo link : getDemos()) {
            if ("accompany".equals(link.getType())) {
                return link.getLink();
            }
        }
        return "";
    }

    @NonNull
    public String getLeadLink() {
        // Same scan for the "lead" type; a match whose link is null still returns "" through
        // getLink.
        for (Demo link : getDemos()) {
            if ("lead".equals(link.getType())) {
                return link.getLink();
            }
        }
        return "";
    }

    public Result getResult() {
        return result;
    }

    public JSON.PracticeSummary getPracticeSummary() {
        return practiceSummary;
    }

    public boolean isPracticeEnabled() {
        return !disable_practice;
    }

    public static final class Demo {

        @SerializedName("type") private String type;
        @SerializedName("url_link") private String link;
        @SerializedName("length") private int length;

        public int getLength() {
            return length;
        }

        public String getType() {
            return type;
        }

        /**
         * Replaces the parsed URL; getLink then returns this value.
         */
        public void setLink(@NonNull String link) {
            this.link = link;
        }

        @NonNull
        public String getLink() {
            return Optional.ofNullable(link).orElse("");
        }
    }

    private static final class Result {

        @SerializedName("first_time") private long firstTime;
        @SerializedName("total_practice_time") private String totalPracticeTime;
        @SerializedName("skill") private String skill;
        @SerializedName("emotion") private String emotion;
        @SerializedName("evaluate") private String evaluate;
        @SerializedName("pitch") private String pitch;
        @SerializedName("comparison") private String comparison;
        @SerializedName("likes") private int likes;
        @SerializedName("views") private int views;
        @SuppressWarnings({"FieldCanBeLocal", "unused"}) @SerializedName("comments") private int comments;
        @SerializedName("simulation_rate") private String simulation_rate;
    }
}
