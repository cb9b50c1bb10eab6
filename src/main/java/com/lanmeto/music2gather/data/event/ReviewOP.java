/*
 * Operation event whose type is CHECK (0) or NEXT (1), with shared OP_CHECK and OP_NEXT instances;
 * the public constructor accepts any int.
 */
package com.lanmeto.music2gather.data.event;

public final class ReviewOP {
    public static final int CHECK = 0;
    public static final int NEXT = 1;

    public static final ReviewOP OP_CHECK = new ReviewOP(CHECK);
    public static final ReviewOP OP_NEXT = new ReviewOP(NEXT);

    public final int type;

    public ReviewOP(int type) {
        this.type = type;
    }
}
