/*
 * Describes a piece of sheet music for playback: its bpm, time signature, image size and the array
 * of MeasureBlock areas placed on it. createEmpty and isNull use an id of -1 to mark a placeholder
 * measure. A parsed measure with id 0 or more counts as real.
 */
package com.lanmeto.music2gather.data.api.model;

import com.google.gson.annotations.SerializedName;

public class Measure {
    @SerializedName("id")
    private int id;

    @SerializedName("bpm")
    private int bpm;

    @SerializedName("timesignature")
    private int[] timeSignature;

    @SerializedName("pngSize")
    private PNGSize pngSize;

    /**
     * Width and height are read from pngSize, so both need the pngSize object from the JSON; an
     * empty measure from createEmpty has none.
     */
    public int getWidth() {
        return pngSize.getWidth();
    }

    public int getHeight() {
        return pngSize.getHeight();
    }

    @SerializedName("measures")
    private MeasureBlock[] blocks;

    public MeasureBlock[] getBlocks() {
        return blocks;
    }

    public final static class PNGSize {

        @SerializedName("width")
        private int width;

        /**
         * The JSON key is "high", not "height".
         */
        @SerializedName("high")
        private int height;

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }

    public boolean isNull() { return id < 0; }

    public static Measure createEmpty() {
        Measure measure = new Measure();
        measure.id = -1;
        return measure;
    }
}
