/*
 * Data-free marker event; the static Event instance can be posted instead of new ones.
 */
package com.lanmeto.music2gather.data.event;

public class ExpandB1Header {
    public static final ExpandB1Header Event = new ExpandB1Header();

    public ExpandB1Header() {
    }
}
