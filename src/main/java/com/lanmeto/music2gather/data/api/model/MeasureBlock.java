/*
 * One measure area on a page of sheet music, read from the measure_x, measure_y, measure_w and
 * measure_h JSON fields and served through the getters AbstractMeasureBlock declares.
 */
package com.lanmeto.music2gather.data.api.model;

import com.google.gson.annotations.SerializedName;

public class MeasureBlock extends AbstractMeasureBlock {

    @SerializedName("measure_x")
    private float measure_x;

    @SerializedName("measure_y")
    private float measure_y;

    @SerializedName("measure_w")
    private float measure_w;

    @SerializedName("measure_h")
    private float measure_h;

    @Override
    public float getX() {
        return measure_x;
    }

    @Override
    public float getY() {
        return measure_y;
    }

    @Override
    public float getW() {
        return measure_w;
    }

    @Override
    public float getH() {
        return measure_h;
    }

    @Override
    public String toString() {
        // Prints the page, the four bounds at default float precision and the timestamp to four
        // decimals, for example "measure, page:2 (10.000000 …) 1.2500".
        return String.format("measure, page:%d (%f %f %f %f) %.4f", page, getX(), getY(), getW(), getH(), getTimestamp());
    }
}
