/*
 * RxJava 1 Func1 that reduces a user search response to the single User held in its data field.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.SearchUserResponse
import com.lanmeto.music2gather.data.api.model.User

import rx.functions.Func1

internal object SearchUserMapper : Func1<SearchUserResponse, User> {
    override fun call(response: SearchUserResponse) = response.data
}
