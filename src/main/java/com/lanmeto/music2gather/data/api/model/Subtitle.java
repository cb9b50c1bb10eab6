/*
 * Timed lyric line with start, end and text, parsed by Gson.
 */
package com.lanmeto.music2gather.data.api.model;

import android.support.annotation.NonNull;

import com.annimon.stream.Optional;

@SuppressWarnings("unused")
public class Subtitle {

    // make a sentinel for invalid subtitle
    @NonNull
    public static final Subtitle DUMMY = new Subtitle();

    private int from;
    private int to;
    private String text;

    {   /* default values */
        // Gson uses the implicit no-arg constructor, so these defaults hold for keys missing from
        // the JSON and for DUMMY.
        from = to = 0;
        text = "";
    }

    @NonNull
    public String getText() {
        return Optional.ofNullable(text).orElse("");
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }
}
