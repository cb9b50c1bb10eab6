package com.lanmeto.music2gather.data.api.model;

import java.util.List;

public class NotificationResponse extends Response {
    private List<JSON.Notice> notices;
    private JSON.Pagination pagination;
    private boolean has_unseen;

    public PaginationItems<JSON.Notice> getPaginationItems() {
        return new PaginationItems<JSON.Notice>(pagination, notices);
    }

    /**
     * Comes from the has_unseen key. False when the key is absent.
     */
    public boolean hasUnread() {
        return has_unseen;
    }
}
