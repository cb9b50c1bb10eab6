/*
 * Plain holder for an access token and an openid, filled from JSON keys with the same names.
 */
package com.lanmeto.music2gather.data.api.model;

public class WXAccessTokenResponse {    // POJO

    public String access_token;
    public String openid;
}
