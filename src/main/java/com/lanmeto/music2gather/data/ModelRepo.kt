/*
 * Acts as the single entry point that screens call for product search, dashboards, quizzes,
 * following and shops, delegating most calls to apiManager. Some methods return RxJava 1
 * Observables and others RxJava 2 Singles; getQuizDashboard bridges the two with RxJavaInterop.
 * The reward endpoints call m2GService directly with the stored token and current language, and
 * checkResponse turns unsuccessful bodies into errors. Both checkResponse and onError log the user
 * out through userCenter on unauthorized failures.
 */
package com.lanmeto.music2gather.data

import com.lanmeto.music2gather.data.api.ApiManager
import com.lanmeto.music2gather.data.api.Language
import com.lanmeto.music2gather.data.api.M2GService
import com.lanmeto.music2gather.data.api.model.Dashboard
import com.lanmeto.music2gather.data.api.model.InShop
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.PaginationItems
import com.lanmeto.music2gather.data.api.model.PurchaseResponse
import com.lanmeto.music2gather.data.api.model.QuizChallengeResponse
import com.lanmeto.music2gather.data.api.model.QuizRewardMapResponse
import com.lanmeto.music2gather.data.api.model.Response
import com.lanmeto.music2gather.data.api.model.Sorting
import com.lanmeto.music2gather.exception.ApiErrorException
import com.lanmeto.music2gather.helper.PrefsHelper
import com.lanmeto.music2gather.rx.RxUserCenter

import hu.akarnokd.rxjava.interop.RxJavaInterop

import io.reactivex.Single

import javax.inject.Inject
import javax.inject.Singleton

import rx.Observable
import rx.functions.Func2

/**
 * One shared instance, so every caller sees the same userCenter and prefsHelper state.
 */
@Singleton
class ModelRepo @Inject constructor(
    private val m2GService: M2GService,
    private val userCenter: RxUserCenter,
    private val apiManager: ApiManager,
    private val prefsHelper: PrefsHelper
) {

    fun search(
        keyword: String,
        motivationId: Int,
        instrumentId: Int,
        genreId: Int,
        sorting: Sorting,
        isSheet: List<Int>?,
        titleOnly: Int?,
        levels: List<Int>?,
        isFree: Int?,
        storeId: Int?,
        page: Int?
    ): Single<PaginationItems<JSON.Product>> = apiManager.search(
        keyword,
        motivationId,
        instrumentId,
        genreId,
        sorting,
        isSheet,
        titleOnly,
        levels,
        isFree,
        storeId,
        page
    )

    fun getDashboard(): Single<Dashboard> {
        return apiManager.dashboard
    }

    /**
     * Errors still reach the subscriber after onError runs, and only the follower count and flag
     * are kept from the response.
     */
    fun toggleFollow(uid: Int): Observable<ToggleFollowResult> {
        return apiManager.toggleFollow(uid).doOnError(::onError)
            .map { ToggleFollowResult(it.followers, it.isFollowed) }
    }

    /**
     * combineLatest emits only after both the user fetch and the arenas have emitted, pairing the
     * latest of each.
     */
    fun getQuizDashboard(): Single<QuizDashboard> {
        // Logged-in users get their profile combined with the arenas; guests get arenas only
        val ob = if (userCenter.isLoggedIn) Observable.combineLatest(
            userCenter.fetchUser(),
            apiManager.quizDashboard,
            Func2(::QuizDashboard)
        ) else apiManager.quizDashboard.map { QuizDashboard(null, it) }
        // toSingle fails if the combined stream completes without emitting or emits more than
        // once.
        val s = ob.doOnError(::onError).toSingle()
        return RxJavaInterop.toV2Single(s)
    }

    fun getQuizGym(gid: Int): Observable<JSON.Gym> {
        return apiManager.getQuizGym(gid).doOnError(::onError)
    }

    fun getQuizChallenge(gid: Int, uid: Int?): Observable<QuizChallengeResponse> {
        return apiManager.getQuizChallenge(gid, uid).doOnError(::onError)
    }

    fun getInShop(id: Int) = apiManager.getInShop(id)

    fun getInShops(page: Int): Single<PaginationItems<InShop>> {
        return apiManager.getInShops(page)
    }

    fun toggleShopLike(id: Int) = apiManager.toggleLikeStore(id)

    fun getRewardMap(): Single<QuizRewardMapResponse> {
        // The token is read fresh on each call.
        return m2GService.getRewardMap(token, Language.current()).flatMap { checkResponse(it) }
    }

    /**
     * Points are stored only after checkResponse passes, so a failed redemption leaves the saved
     * balance unchanged.
     */
    fun redeemQuizAward(): Single<PurchaseResponse> {
        return m2GService.redeemQuizAward(token, Language.current())
            .flatMap { checkResponse(it) }
            .doOnSuccess { prefsHelper.setUserPoints(it.points) }
    }

    /**
     * Unlike redeemQuizAward, the returned points are not written to prefsHelper.
     */
    fun revokeQuizAwards(): Single<PurchaseResponse> {
        return m2GService.revokeQuizAwards(token, Language.current())
            .flatMap { checkResponse(it) }
    }

    /**
     * Generic over Response subtypes, so callers keep their concrete response type on success.
     */
    private fun <E : Response> checkResponse(response: E): Single<E> {
        return if (response.isSuccess) Single.just(response) else {
            if (response.status == ApiErrorException.UNAUTHORIZED_REQUEST) userCenter.logout()
            Single.error(ApiErrorException(response))
        }
    }

    /**
     * The getter runs on every access, so each request picks up the currently saved token.
     */
    private inline val token get() = prefsHelper.getToken() ?: ""

    /**
     * Only a side effect; it does not consume the error.
     */
    private fun onError(t: Throwable) {
        if (t is ApiErrorException && t.isUnauthorized) userCenter.logout()
    }

}
