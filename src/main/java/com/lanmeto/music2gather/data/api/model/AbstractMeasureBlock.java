/*
 * Base for a rectangular block on a score page. Subclasses supply position and size, while the
 * page index and a timestamp in seconds live here. resetTimestamp sets that time back to zero.
 */
package com.lanmeto.music2gather.data.api.model;

public abstract class AbstractMeasureBlock {
    /** Page index of measure block belongs to */
    protected int page;
    /** sec */
    protected float timestamp;

    public abstract float getX();

    public abstract float getY();

    public abstract float getW();

    public abstract float getH();

    public void resetTimestamp() {
        timestamp = 0f;
    }

    public int getPage() { return page; }

    public float getTimestamp() { return timestamp; }
}
