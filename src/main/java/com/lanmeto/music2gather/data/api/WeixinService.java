/*
 * Retrofit interface for the Weixin OAuth access-token exchange. It returns an RxJava 1
 * Observable, so it needs the legacy builder's call adapter.
 */
package com.lanmeto.music2gather.data.api;

import com.lanmeto.music2gather.data.api.model.WXAccessTokenResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface WeixinService {
    String ENDPOINT = "https://api.weixin.qq.com";

    /**
     * Sends appid, secret, code and grant_type as query parameters on a GET.
     */
    @GET("sns/oauth2/access_token")
    Observable<WXAccessTokenResponse> getAccessToken(
            @Query("appid") String appid,
            @Query("secret") String secret,
            @Query("code") String code,
            @Query("grant_type") String grantType);
}
