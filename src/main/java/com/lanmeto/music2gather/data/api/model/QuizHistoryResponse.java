/*
 * Gson response for one page of quiz history; getPaginationItems turns each parsed game, with its
 * nested win, lose and tie counts, into a flat JSON.QuizHistoryItem and pairs the list with the
 * parsed pagination.
 */
package com.lanmeto.music2gather.data.api.model;

import android.support.annotation.NonNull;

import com.annimon.stream.Optional;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class QuizHistoryResponse extends Response {

    @SerializedName("games") @Expose private List<Game> games;
    @SerializedName("pagination") @Expose private JSON.Pagination pagination;

    @NonNull
    public PaginationItems<JSON.QuizHistoryItem> getPaginationItems() {
        // An absent games array is replaced in place by an empty list, so the call yields an empty
        // page and later calls reuse that list.
        if (games == null) {
            games = new ArrayList<>();
        }
        List<JSON.QuizHistoryItem> transformed = new ArrayList<>();
        for (Game item : games) {
            // A missing title becomes "", the three counts come from the nested summary object,
            // and id, timestamp and result are copied as parsed.
            transformed.add(new JSON.QuizHistoryItem(item.id,
                    Optional.ofNullable(item.title).orElse(""),
                    item.timestamp,
                    item.summary.win,
                    item.summary.lose,
                    item.summary.tie,
                    item.result));
        }
        return new PaginationItems<>(pagination, transformed);
    }

    private class Game {

        @SerializedName("id") int id;
        @SerializedName("title") String title;
        @SerializedName("timestamp") long timestamp;
        @SerializedName("summary") Summary summary;
        @SerializedName("result") int result;
    }

    private class Summary {

        int win;
        int lose;
        int tie;
    }
}
