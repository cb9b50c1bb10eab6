/*
 * Holds a publisher's id, name and avatar, either from JSON or copied from a stored offline
 * product. Name and avatar read as "" when missing.
 */
package com.lanmeto.music2gather.data.api.model;

import android.support.annotation.NonNull;

import com.annimon.stream.Optional;
import com.lanmeto.music2gather.data.store.OfflineProduct;

public class Publisher {
    private int id;
    private String name;
    private String avatar;

    /**
     * Builds a publisher from the publisher fields saved on an OfflineProduct, so it can be shown
     * without a network response.
     */
    public static Publisher valueOf(@NonNull OfflineProduct product) {
        Publisher publisher = new Publisher();
        publisher.avatar = product.publisherAvatar;
        publisher.id = product.publisherId;
        publisher.name = product.publisherName;
        return publisher;
    }

    public int getUid() { return id; }

    @NonNull
    public String getName() { return Optional.ofNullable(name).orElse(""); }

    public void setAvatar(@NonNull String avatar) { this.avatar = avatar; }

    @NonNull
    public String getAvatar() { return Optional.ofNullable(avatar).orElse(""); }
}
