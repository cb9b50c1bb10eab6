/*
 * Rx Func1 that picks the follows list out of a GetFriendsResponse and returns it as List<User>
 * without filtering.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.GetFriendsResponse
import com.lanmeto.music2gather.data.api.model.User
import rx.functions.Func1

private object FollowsMapper : Func1<GetFriendsResponse, List<User>> {
    override fun call(getFriendsResponse: GetFriendsResponse): List<User> {
        return getFriendsResponse.follows
    }
}
