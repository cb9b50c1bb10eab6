/*
 * Rx Func1 that extracts the friends list from a GetFriendsResponse; the follows list in the same
 * response is not read.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.GetFriendsResponse
import com.lanmeto.music2gather.data.api.model.User
import rx.functions.Func1

private object FriendsMapper : Func1<GetFriendsResponse, List<User>> {
    override fun call(getFriendsResponse: GetFriendsResponse): List<User> {
        return getFriendsResponse.friends
    }

}
