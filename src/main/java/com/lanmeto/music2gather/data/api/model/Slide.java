/*
 * Time span with a link, used for the sheets of a score detail and made parcelable so it can pass
 * between Android components; contains tells whether a time falls inside the span.
 */
package com.lanmeto.music2gather.data.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.annimon.stream.Optional;

public class Slide implements Parcelable {

    @NonNull
    public static final Parcelable.Creator<Slide> CREATOR = new Parcelable.Creator<Slide>() {
        @Override
        @NonNull
        public Slide createFromParcel(@NonNull Parcel in) {
            return new Slide(in);
        }

        @Override
        @NonNull
        public Slide[] newArray(int size) {
            return new Slide[size];
        }
    };

    private int from;
    private int to;
    private String url_link;

    /**
     * Reads from, to and the link in the same order writeToParcel writes them.
     */
    protected Slide(@NonNull Parcel parcel) {
        from = parcel.readInt();
        to = parcel.readInt();
        url_link = parcel.readString();
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }

    public void setLink(@NonNull String link) {
        url_link = link;
    }

    @NonNull
    public String getLink() {
        return Optional.ofNullable(url_link).orElse("");
    }

    /**
     * Both ends are inclusive, and a slide whose bounds are both 0 counts as unset and contains
     * nothing. For from 10 and to 20, times 10 and 20 match but 21 does not; for 0 and 0, even
     * time 0 fails.
     */
    public boolean contains(int time) {
        return (from != 0 || to != 0) && from <= time && to >= time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(from);
        dest.writeInt(to);
        dest.writeString(url_link);
    }
}
