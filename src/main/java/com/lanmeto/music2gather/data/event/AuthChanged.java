/*
 * Login state change event, with a check and an Rx filter that pass only LOGIN values.
 */
package com.lanmeto.music2gather.data.event;

import rx.functions.Func1;

public enum AuthChanged {
    LOGIN, LOGOUT;

    public boolean isLoggedIn() {
        return this == LOGIN;
    }

    public static Func1<AuthChanged, Boolean> isLoggedInFilter() {
        return authChanged -> authChanged == LOGIN;
    }
}
