/*
 * Immutable point total over a time window, built from server seconds and passed between Android
 * components as a Parcelable; both window ends are held as Date objects in milliseconds.
 */
package com.lanmeto.music2gather.data.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.Date;

public class ReceivableSummary implements Parcelable {

    @NonNull
    public static final Creator<ReceivableSummary> CREATOR = new Creator<ReceivableSummary>() {
        @Override public ReceivableSummary createFromParcel(Parcel in) {
            return new ReceivableSummary(in);
        }

        @Override public ReceivableSummary[] newArray(int size) {
            return new ReceivableSummary[size];
        }
    };

    public final int points;
    @NonNull public final Date since;
    @NonNull public final Date until;

    /**
     * Takes epoch seconds; for example since = 1500 becomes a Date at 1,500,000 ms.
     */
    ReceivableSummary(int points, long since, long until) {
        this.points = points;
        this.since = new Date(since * 1000L);   // from seconds to millis
        this.until = new Date(until * 1000L);
    }

    /**
     * Reads back the millisecond values written by writeToParcel, in the same order, so no second
     * conversion is applied.
     */
    protected ReceivableSummary(Parcel parcel) {
        points = parcel.readInt();
        since = new Date(parcel.readLong());
        until = new Date(parcel.readLong());
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the parcel constructor.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(points);
        dest.writeLong(since.getTime());
        dest.writeLong(until.getTime());
    }
}
