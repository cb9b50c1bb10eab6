/*
 * Reads the quiz dashboard. Arenas are its current content, returned with an empty list when
 * absent. The deprecated hots, artists and genres lists of gyms are still read and grouped into a
 * Data value. Data replaces missing lists with empty ones.
 */
package com.lanmeto.music2gather.data.api.model;

import android.support.annotation.NonNull;

import com.annimon.stream.Optional;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class QuizDashboardResponse extends Response {

    @Deprecated
    private List<JSON.Gym> hots;

    @Deprecated
    private List<JSON.Gym> artists;

    @Deprecated
    private List<JSON.Gym> genres;

    @SerializedName("arenas")
    private List<JSON.Arena> arenas;

    @Deprecated
    @NonNull
    public Data getData() {
        // Builds a new Data on each call from the raw lists, which may be null.
        return new Data(hots, artists, genres);
    }

    @NonNull
    public List<JSON.Arena> getArenas() {
        return Optional.ofNullable(arenas)
                .orElse(new ArrayList<>());
    }

    @Deprecated
    public static final class Data {
        public final List<JSON.Gym> hots;
        public final List<JSON.Gym> artists;
        public final List<JSON.Gym> genres;

        private Data(List<JSON.Gym> hots, List<JSON.Gym> artists, List<JSON.Gym> genres) {
            // This one empty list stands in for every missing category, so when two are absent
            // they share the same instance.
            List<JSON.Gym> list = new ArrayList<>();
            this.hots = Optional.ofNullable(hots).orElse(list);
            this.artists = Optional.ofNullable(artists).orElse(list);
            this.genres = Optional.ofNullable(genres).orElse(list);
        }
    }
}
