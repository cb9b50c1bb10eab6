/*
 * Event saying whether hiding is delayed: EVENT holds true, IMMEDIATELY false, and the private
 * constructor allows no others.
 */
package com.lanmeto.music2gather.data.event;

public class HideB1Header {
    public final boolean delayed;

    public static final HideB1Header EVENT = new HideB1Header(true);
    public static final HideB1Header IMMEDIATELY = new HideB1Header(false);

    private HideB1Header(boolean delayed) {
        this.delayed = delayed;
    }
}
