/*
 * Reads the "point" number, matched by field name. getPoints yields 0 when the key is absent.
 */
package com.lanmeto.music2gather.data.api.model;

public class GetPointsResponse extends Response {
    private int point;

    public int getPoints() {
        return point;
    }
}
