/*
 * Unchecked exception carrying the message and numeric status of a failed API Response, with
 * constants for statuses the app checks.
 */
package com.lanmeto.music2gather.exception;

import android.support.annotation.NonNull;

import com.lanmeto.music2gather.data.api.model.Response;

public class ApiErrorException extends RuntimeException {
    public static final int UNAUTHORIZED_REQUEST = 401;
    public static final int CREDIT_INSUFFICIENT = 402;
    public static final int PERMISSION_DENIED = 403;
    public final int status;

    public ApiErrorException(@NonNull final Response response) {
        super(response.getMessage());
        this.status = response.getStatus();
    }

    /**
     * True only for status 401, while 402 and 403 answer false.
     */
    public boolean isUnauthorized() {
        return UNAUTHORIZED_REQUEST == status;
    }
}
