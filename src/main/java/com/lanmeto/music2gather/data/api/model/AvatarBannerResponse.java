/*
 * Response carrying a url, read from the "url" key by field name and returned as "" when absent.
 */
package com.lanmeto.music2gather.data.api.model;

import android.support.annotation.NonNull;

import com.annimon.stream.Optional;

public class AvatarBannerResponse extends Response {
    private String url;

    @NonNull
    public String getUrl() { return Optional.ofNullable(url).orElse(""); }
}
