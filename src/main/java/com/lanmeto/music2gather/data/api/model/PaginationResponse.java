package com.lanmeto.music2gather.data.api.model;

import android.support.annotation.NonNull;

import com.annimon.stream.Optional;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads one page of any list-style response: the pagination plus items under "scores" or one of
 * the alternate keys. getPaginationItems fills in defaults for absent parts.
 */
public class PaginationResponse<ItemTpe> extends Response {

    @SerializedName("pagination")
    private JSON.Pagination pagination;

    /**
     * Gson fills this list from "scores" or from any one of the alternate keys, so a single class
     * serves comments, courses, stores, followers and the other listed lists.
     */
    @SerializedName(alternate = {"comments", "courses", "editor_choices",
            "privileges", "products", "publications", "teachers", "stores",
            "followers"},
    value = "scores")
    private List<ItemTpe> items;


    @NonNull
    public PaginationItems<ItemTpe> getPaginationItems() {
        return new PaginationItems<ItemTpe>(
                Optional.ofNullable(pagination).orElse(new JSON.Pagination()),
            Optional.ofNullable(items).orElse(new ArrayList<ItemTpe>()));
    }

}
