/*
 * Pairs the quiz arenas with the user profile, which is null for guests.
 */
package com.lanmeto.music2gather.data

import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.User

data class QuizDashboard(val user: User?, val arenas: List<JSON.Arena>)
