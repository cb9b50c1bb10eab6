/*
 * Rx Func1 returning the friends list of a GetFriendsResponse; it reads the same field as
 * FriendsMapper and ignores follows.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.GetFriendsResponse
import com.lanmeto.music2gather.data.api.model.User
import rx.functions.Func1

private object GetContentAccessibleFriendsMapper : Func1<GetFriendsResponse, List<User>> {
    override fun call(getFriendsResponse: GetFriendsResponse): List<User> {
        return getFriendsResponse.friends
    }
}
