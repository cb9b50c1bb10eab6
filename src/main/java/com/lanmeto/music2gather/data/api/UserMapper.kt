/*
 * Extracts the User carried in a UserResponse's user field, as a stateless rx map function.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.User
import com.lanmeto.music2gather.data.api.model.UserResponse
import rx.functions.Func1

internal object UserMapper : Func1<UserResponse, User> {
    override fun call(response: UserResponse): User {
        return response.user
    }
}
