package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.User
import com.lanmeto.music2gather.data.api.model.UserResponse

import rx.functions.Func1

internal object UserMapper: Func1<UserResponse, User> {
    /**
     * Unwraps the user so subscribers get it without the response wrapper.
     */
    override fun call(response: UserResponse): User {
        return response.user
    }
}
