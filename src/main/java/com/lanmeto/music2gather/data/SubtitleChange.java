/*
 * Immutable value pairing an index with a Subtitle. CLEAR_FOCUS is a sentinel built from index -1
 * and the dummy subtitle.
 */
package com.lanmeto.music2gather.data;

import android.support.annotation.NonNull;

import com.lanmeto.music2gather.data.api.model.Subtitle;

/**
 * Simple junk data class for Immutability
 *
 * @see Subtitle
 */

public final class SubtitleChange {
    @NonNull
    public static final SubtitleChange CLEAR_FOCUS = create(-1, Subtitle.DUMMY);

    public final int index;
    @NonNull
    public final Subtitle subtitle;

    @NonNull
    public static SubtitleChange
    create(int index, @NonNull Subtitle subtitle) {
        return new SubtitleChange(index, subtitle);
    }

    private SubtitleChange(int index, @NonNull Subtitle subtitle) {
        this.index = index;
        this.subtitle = subtitle;
    }

    @Override
    @NonNull
    public String toString() {
        return "index:" + index
                + " from:" + subtitle.getFrom()
                + " text:" + subtitle.getText();
    }

    /**
     * Two changes are equal when their indexes match and their subtitles' getFrom() values compare
     * equal with ==. The text is ignored, so two changes at index 3 with different text still
     * count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SubtitleChange) {
            if (obj == this)
                return true;

            SubtitleChange other = (SubtitleChange) obj;

            return other.index == index
                    && other.subtitle.getFrom() == subtitle.getFrom();
        }
        else
            return false;
    }

    /**
     * Uses the index alone. This stays consistent with equals, because equal objects always share
     * an index.
     */
    @Override
    public int hashCode() {
        return index;
    }
}
