/*
 * Unwraps the "data" object into a Measure. getMeasure returns null when the key is missing, not
 * an empty value.
 */
package com.lanmeto.music2gather.data.api.model;

import com.google.gson.annotations.SerializedName;

public class GetMeasureResponse extends Response {
    @SerializedName("data")
    private Measure measure;

    public Measure getMeasure() {
        return measure;
    }
}
