/*
 * Pairs friendship states with integer values and turns an integer back into a state by a linear
 * search over values().
 */
package com.lanmeto.music2gather.options;

import android.support.annotation.NonNull;

public enum Friendship {
    NONE(-1),
    INVITED(0),
    FRIEND(1),
    DENIED(2),
    BLOCKED(3),
    ME(10),
    ;

    public final int intValue;

    Friendship(int intVal) {
        this.intValue = intVal;
    }

    @NonNull
    public static Friendship fromInt(int value) {
        for (Friendship friendship : values()) {
            if (friendship.intValue == value) {
                return friendship;
            }
        }
        // Values with no match, such as 4 or -5, map to NONE, the same constant that -1 gives.
        return NONE;
    }
}
