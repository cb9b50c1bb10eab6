/*
 * Response that also carries the practice summary parsed from "practice_summary". The getter
 * returns null when the key is missing.
 */
package com.lanmeto.music2gather.data.api.model;

import com.google.gson.annotations.SerializedName;

public class AddPracticeResponse extends Response {
    @SuppressWarnings("unused")
    @SerializedName("practice_summary")
    private JSON.PracticeSummary practiceSummary;


    public JSON.PracticeSummary getPracticeSummary() { return practiceSummary; }
}
