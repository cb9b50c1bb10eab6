/*
 * Declares Retrofit endpoints for quiz rewards: each call sends the caller's api token and a
 * language as query parameters and returns an RxJava 2 Single that emits the parsed response
 * object once or fails. Nothing here keeps the token, so callers supply it on every request.
 */
package com.lanmeto.music2gather.data.api

import com.lanmeto.music2gather.data.api.model.ItemsResponse
import com.lanmeto.music2gather.data.api.model.PurchaseResponse
import com.lanmeto.music2gather.data.api.model.QuizAward
import com.lanmeto.music2gather.data.api.model.QuizRewardMapResponse

import io.reactivex.Single

import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Redeem and revoke share one path and differ only by HTTP method, POST versus DELETE, so both
 * must keep the same URL.
 */
interface M2GService {

    /**
     * Query parameter names used in annotations, so they must be compile-time constants, which
     * const val guarantees.
     */
    companion object {
        const val TOKEN = "api_token"
        const val LANG = "lang"
        const val UID = "uid"
        const val PAGE = "page"
        const val PER_PAGE = "per_page"
        const val PERMISSION_TYPE = "permission_type"
        const val SCORE_ID = "score_id"
        const val PERIOD = "period"
        const val GID = "gid"

        const val API_DEPOSIT = "api/v1/users/{uid}/deposit"
    }

    /**
     * Get quiz reward map
     */
    @GET("api/v1/quiz/map")
    fun getRewardMap(@Query(TOKEN) token: String,
                     @Query(LANG) language: Language): Single<QuizRewardMapResponse>

    /**
     * Redeem quiz award
     */
    @POST("api/v1/quiz/redeem")
    fun redeemQuizAward(@Query(TOKEN) token: String,
                        @Query(LANG) language: Language): Single<PurchaseResponse>

    /**
     * Revoke quiz award
     */
    @DELETE("api/v1/quiz/redeem")
    fun revokeQuizAwards(@Query(TOKEN) token: String,
                         @Query(LANG) language: Language): Single<PurchaseResponse>

    /**
     * Get quiz awards
     */
    @GET("api/v1/quiz/awards")
    fun getQuizAwards(@Query(TOKEN) token: String,
                      @Query(LANG) language: Language): Single<ItemsResponse<QuizAward>>
}
