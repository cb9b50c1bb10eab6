/*
 * Returns the single gym object carried by a QuizGymResponse, for use as an rx map function.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.QuizGymResponse
import rx.functions.Func1

internal object QuizGymMapper : Func1<QuizGymResponse, JSON.Gym> {

    override fun call(response: QuizGymResponse): JSON.Gym {
        return response.gym
    }
}
