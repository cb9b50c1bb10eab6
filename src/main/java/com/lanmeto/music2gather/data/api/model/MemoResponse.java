/*
 * Holds the single memo returned in a response.
 */
package com.lanmeto.music2gather.data.api.model;

public class MemoResponse extends Response {
    private JSON.Memo memo;

    public JSON.Memo getMemo() {
        return memo;
    }
}
