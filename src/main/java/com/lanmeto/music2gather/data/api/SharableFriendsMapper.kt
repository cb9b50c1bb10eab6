/*
 * Reduces a GetFriendsResponse to its friends list of User records, as a stateless rx Func1
 * object.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.GetFriendsResponse
import com.lanmeto.music2gather.data.api.model.User
import rx.functions.Func1

internal object SharableFriendsMapper : Func1<GetFriendsResponse, List<User>> {

    override fun call(response: GetFriendsResponse): List<User> {
        return response.friends
    }
}
