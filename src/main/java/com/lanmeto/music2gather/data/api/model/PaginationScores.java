/*
 * Pairs a list of scores with the pagination they came from; both are stored as given.
 */
package com.lanmeto.music2gather.data.api.model;

import java.util.List;

public class PaginationScores {
    public final List<Score> scores;
    public final JSON.Pagination pagination;

    public PaginationScores(List<Score> scores, JSON.Pagination pagination) {
        this.scores = scores;
        this.pagination = pagination;
    }
}
