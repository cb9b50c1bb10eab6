/*
 * Totals payables over a time range: start and end dates, an integer summary and a currency code.
 * It can cross component boundaries as a Parcelable. Dates are written to the Parcel as epoch
 * milliseconds and rebuilt from them.
 */
package com.lanmeto.music2gather.data.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class PayableSummary implements Parcelable {
    public final Date start;
    public final Date end;
    public final int summary;
    public String currencyCode;

    /**
     * start and end are epoch milliseconds; PayableSummaryResponse multiplies its second values by
     * 1000 before calling this.
     */
    public PayableSummary(long start, long end, int summary, String currencyCode) {
        this.start = new Date(start);
        this.end = new Date(end);
        this.summary = summary;
        this.currencyCode = currencyCode;
    }

    /**
     * Reads two longs, an int and a string, the exact order writeToParcel writes; any change must
     * be made on both sides.
     */
    protected PayableSummary(Parcel in) {
        start = new Date(in.readLong());
        end = new Date(in.readLong());
        summary = in.readInt();
        currencyCode = in.readString();
    }

    public static final Creator<PayableSummary> CREATOR = new Creator<PayableSummary>() {
        @Override
        public PayableSummary createFromParcel(Parcel in) {
            return new PayableSummary(in);
        }

        @Override
        public PayableSummary[] newArray(int size) {
            return new PayableSummary[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes start and end with getTime, so the copy rebuilt from the Parcel holds the same
        // instants.
        parcel.writeLong(start.getTime());
        parcel.writeLong(end.getTime());
        parcel.writeInt(summary);
        parcel.writeString(currencyCode);
    }
}
