/*
 * Wraps the app's calls to M2GServiceLegacy in one injectable singleton. Most methods fill in the
 * stored token, user id and current language, call the matching service method, then pass the
 * reply through checkResponse before mapping out the field the caller needs. Server-reported
 * failures therefore arrive as ApiErrorException errors in the stream, and an unauthorized status
 * also clears the stored token. Several calls write back into PrefsHelper (points, token,
 * membership flags) or into the Realm product cache, but only when the returned stream is
 * subscribed and the reply succeeds. Most methods return RxJava 1 Observables, and a few are
 * converted to RxJava 2 Single through RxJavaInterop.
 */
package com.lanmeto.music2gather.data.api

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Build

import com.lanmeto.music2gather.data.api.Language.current
import com.lanmeto.music2gather.data.api.model.AbstractProduct
import com.lanmeto.music2gather.data.api.model.AvatarBannerResponse
import com.lanmeto.music2gather.data.api.model.CategoryResponse
import com.lanmeto.music2gather.data.api.model.CourseDetail
import com.lanmeto.music2gather.data.api.model.CoursesResponse
import com.lanmeto.music2gather.data.api.model.Dashboard
import com.lanmeto.music2gather.data.api.model.GetProductsResponse
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.LoginResponse
import com.lanmeto.music2gather.data.api.model.PaginationItems
import com.lanmeto.music2gather.data.api.model.PayableSummary
import com.lanmeto.music2gather.data.api.model.Permission
import com.lanmeto.music2gather.data.api.model.QuizAward
import com.lanmeto.music2gather.data.api.model.QuizCategoryResponse
import com.lanmeto.music2gather.data.api.model.QuizChallengeResponse
import com.lanmeto.music2gather.data.api.model.QuizResultResponse
import com.lanmeto.music2gather.data.api.model.ReceivableSummary
import com.lanmeto.music2gather.data.api.model.RedeemCodeHistoryResponse
import com.lanmeto.music2gather.data.api.model.RedeemCodeMeta
import com.lanmeto.music2gather.data.api.model.Score
import com.lanmeto.music2gather.data.api.model.ScoreDetail
import com.lanmeto.music2gather.data.api.model.Sorting
import com.lanmeto.music2gather.data.api.model.ToggleFollowResponse
import com.lanmeto.music2gather.data.api.model.User
import com.lanmeto.music2gather.exception.ApiErrorException
import com.lanmeto.music2gather.helper.CommonUtils
import com.lanmeto.music2gather.helper.PrefsHelper
import com.lanmeto.music2gather.options.Gender
import com.lanmeto.music2gather.options.LoginBy
import com.lanmeto.music2gather.options.PayablePeriod
import com.lanmeto.music2gather.options.ProductType
import com.lanmeto.music2gather.options.SortType
import com.lanmeto.music2gather.options.TeacherType
import com.google.gson.Gson

import hu.akarnokd.rxjava.interop.RxJavaInterop

import io.reactivex.Single
import io.realm.Realm

import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.Currency
import java.util.Date
import java.util.Locale

import javax.inject.Inject
import javax.inject.Singleton

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.apache.commons.io.FileUtils

import rx.Observable

import timber.log.Timber

/**
 * One instance is provided by injection. It keeps no session state of its own: token and uid live
 * in PrefsHelper and are read afresh on each call, so a new login takes effect without recreating
 * this class.
 */
@Singleton
class ApiManager @Inject constructor(private val m2GServiceLegacy: M2GServiceLegacy, private
        val prefsHelper: PrefsHelper) {

    /**
     * Only the language is sent, with no token. toSingle makes the RxJava 1 stream fail if it
     * completes without an item or emits more than one, and RxJavaInterop then exposes it as an
     * RxJava 2 Single.
     */
    fun getCategories(): Single<CategoryResponse> = RxJavaInterop.toV2Single(m2GServiceLegacy.getCategories(current())
            .flatMap { this.checkResponse(it) }
            .toSingle())

    /**
     * Fetches the signed-in user by the stored uid, widened from Int to Long for the service.
     * Unlike getUser(uid), this overload also caches fields into PrefsHelper.
     */
    fun getUser(): Observable<User> = m2GServiceLegacy.getUser(uid.toLong(), token, current())
            .flatMap { this.checkResponse(it) }
            .map<User> { it.user }
            .doOnNext { user ->
                prefsHelper.setUserPoints(user.point)
                // These writes run in doOnNext after checkResponse has passed the reply, so a
                // failed request leaves the cached points, download flag and membership level
                // untouched.
                prefsHelper.setDownloadable(user.isDownloadable)
                prefsHelper.setMembershipLevel(user.membershipLevel)
            }

    /**
     * Uses the stored uid. An error status ends the stream before the friends list is mapped, so
     * subscribers never see a partial list.
     */
    fun getFriends(): Observable<List<User>> = m2GServiceLegacy.getFriends(uid.toLong(), token, current())
            .flatMap { this.checkResponse(it) }
            .map<List<User>> { it.friends }

    fun getFollows(): Observable<List<User>> = m2GServiceLegacy.getFollows(uid.toLong(), token, current())
            .flatMap { this.checkResponse(it) }
            .map<List<User>> { it.follows }

    /**
     * Passes uid as an Int here, while getUser and getFriends widen it to Long, because the
     * service signatures differ.
     */
    fun getFriendPermissions(): Observable<Permission> = m2GServiceLegacy
            .getFriendPermissions(uid, token, current())
            .flatMap { this.checkResponse(it) }
            .map<Permission> { it.data }

    /**
     * The reply is not passed through checkResponse, so a failure status is not turned into an
     * error and does not clear the token. The tags field is mapped directly.
     */
    fun getSearchTags(): Observable<List<String>> = m2GServiceLegacy.getSearchTags(current())
            .map<List<String>> { it.tags }

    /**
     * The currency is fixed to CNY. The product list replaces the Realm cache in doOnNext, on the
     * thread that delivers the reply. The stream then emits only how many products were cached,
     * for example 12 products give 12.
     */
    fun getProducts(): Observable<Int> = m2GServiceLegacy
            .getProducts(token, current(), "CNY")
            .flatMap { this.checkResponse(it) }
            .map<List<GetProductsResponse.Product>> { it.products }
            .doOnNext { this.updateProductCache(it) }
            .map<Int> { it.size }

    /**
     * Properties like this build a new request chain on every read; nothing is cached on the
     * property itself.
     */
    val redeemCodeHistory: Observable<List<RedeemCodeHistoryResponse.Record>>
        get() = m2GServiceLegacy.getRedeemCodeHistory(uid, token)
                .flatMap { this.checkResponse(it) }
                .map<List<RedeemCodeHistoryResponse.Record>> { it.records }

    val privileges: Observable<List<JSON.PrivilegedItem>>
        get() = m2GServiceLegacy.getPrivileges(uid, token, current())
                .flatMap { this.checkResponse(it) }
                .map<List<JSON.PrivilegedItem>> { it.privileges }

    /**
     * The payable and receivable summaries send only the token and language, not the uid.
     */
    val payableSummary: Observable<PayableSummary>
        get() = m2GServiceLegacy.getPayableSummary(token, current())
                .flatMap { this.checkResponse(it) }
                .map<PayableSummary> { it.summary }

    val receivableSummary: Observable<ReceivableSummary>
        get() = m2GServiceLegacy.getReceivableSummary(token, current())
                .flatMap { this.checkResponse(it) }
                .map<ReceivableSummary> { it.summary }

    val dashboard: Single<Dashboard>
        get() = RxJavaInterop.toV2Single(m2GServiceLegacy.getDashboard(token, current())
                .flatMap { this.checkResponse(it) }
                .map<Dashboard> { it.dashboard }
                .toSingle())

    /**
     * Requests page 1 with one item per page, because only the unread flag of the reply is used,
     * not the notices themselves.
     */
    val notices: Observable<Boolean>
        get() = m2GServiceLegacy.getNotices(token, current(), 1, 1)
                .flatMap { this.checkResponse(it) }
                .map<Boolean> { it.hasUnread() }

    val memberships: Observable<List<JSON.Membership>>
        get() = m2GServiceLegacy.getMemberships(token, current())
                .flatMap { this.checkResponse(it) }
                .map<List<JSON.Membership>> { it.memberships }

    val quizDashboard: Observable<List<JSON.Arena>>
        get() = m2GServiceLegacy.getQuizDashboard(token, current())
                .flatMap { this.checkResponse(it) }
                .map<List<JSON.Arena>> { it.arenas }

    /**
     * Returned without checkResponse, so callers get the raw response with its status unchecked.
     */
    val quizCategories: Observable<QuizCategoryResponse>
        get() = m2GServiceLegacy.getQuizCategories(current())

    val quizAwards: Single<List<QuizAward>>
        get() = RxJavaInterop.toV2Single(m2GServiceLegacy.getQuizAwards(token, current())
                .flatMap { this.checkResponse(it) }
                .map<List<QuizAward>> { it.items }
                .toSingle())

    /**
     * A missing token becomes the empty string, so calls made after checkResponse has cleared it
     * still send a value.
     */
    private val token: String
        get() = prefsHelper.getToken() ?: ""

    /**
     * Read from PrefsHelper on each access, so the uid saved by a login method is used by the very
     * next call.
     */
    private val uid: Int
        get() = prefsHelper.getUid()

    /**
     * Emits the whole response once its status is successful. No token is needed for this request.
     */
    fun resetPassword(email: String): Single<com.lanmeto.music2gather.data.api.model.Response> {
        return RxJavaInterop.toV2Single(m2GServiceLegacy.resetPassword(email, current())
                .flatMap { this.checkResponse(it) }
                .toSingle())
    }

    /**
     * Emits only the score field of the checked reply; scoreId is already a Long here.
     */
    fun getScoreDetail(scoreId: Long): Observable<ScoreDetail> = m2GServiceLegacy
            .getScoreDetail(scoreId, token, current())
            .flatMap { this.checkResponse(it) }
            .map<ScoreDetail> { it.score }

    /**
     * Takes Int ids and widens both to Long for the service.
     */
    fun getCourseDetail(scoreId: Int, courseId: Int): Observable<CourseDetail> = m2GServiceLegacy
            .getCourseDetail(scoreId.toLong(), courseId.toLong(), token, current())
            .flatMap { this.checkResponse(it) }
            .map<CourseDetail> { it.course }

    /**
     * Negative filter ids are replaced by null, so -1 works as no filter: genreId -1 sends null,
     * genreId 4 sends 4, and a null id stays null. Page size is fixed at 50, and this call skips
     * checkResponse.
     */
    fun getCoursesOfScore(scoreId: Int,
                          motivationId: Int?,
                          genreId: Int?,
                          instrumentId: Int?,
                          sorting: String,
                          page: Int?): Observable<CoursesResponse> = m2GServiceLegacy
            .getCoursesOfScore(scoreId,
                    token,
                    current(),
                    if (motivationId != null && motivationId >= 0) motivationId else null,
                    if (genreId != null && genreId >= 0) genreId else null,
                    if (instrumentId != null && instrumentId >= 0) instrumentId else null,
                    page,
                    50,
                    sorting)

    /**
     * Registration emits the checked response and stores nothing locally; only the login methods
     * save a uid and token.
     */
    fun register(email: String, password: String): Observable<com.lanmeto.music2gather.data.api.model.Response> {
        return m2GServiceLegacy.register(email, password, current())
                .flatMap { this.checkResponse(it) }
    }

    /**
     * The third argument, the login channel, is null for plain email login. The Facebook and
     * Weixin variants pass their LoginBy raw values instead.
     */
    fun loginWithEmailAndPassword(email: String, password: String): Observable<LoginResponse> {
        return m2GServiceLegacy.login(email, password, null, prefsHelper.getDeviceId(), current())
                .flatMap { this.checkResponse(it) }
                .doOnNext { response ->
                    prefsHelper.setUId(response.uid)
                    // uid and token are saved only after checkResponse succeeds. Every later call
                    // reads them back through the uid and token properties.
                    prefsHelper.setToken(response.token)
                }
    }

    fun loginWithFacebook(email: String, fbAccessToken: String): Observable<LoginResponse> {
        // The Facebook access token is sent in the password slot of the same login endpoint used
        // for email login.
        return m2GServiceLegacy.login(email, fbAccessToken, LoginBy.FACEBOOK.rawValue, prefsHelper.getDeviceId(), current())
                .flatMap { this.checkResponse(it) }
                .doOnNext { response ->
                    prefsHelper.setUId(response.uid)
                    prefsHelper.setToken(response.token)
                }
    }

    fun loginWithWeixin(token: String, openId: String): Observable<LoginResponse> {
        // Uses a separate endpoint. The email is sent as an empty string, and the Weixin open id
        // is passed along with its token.
        return m2GServiceLegacy.loginWeixin("", token, LoginBy.WEIXIN.rawValue, openId, current())
                .flatMap { this.checkResponse(it) }
                .doOnNext { response ->
                    prefsHelper.setUId(response.uid)
                    prefsHelper.setToken(response.token)
                }
    }

    /**
     * Ends the session on the server and emits the checked response.
     */
    fun logout(): Observable<com.lanmeto.music2gather.data.api.model.Response> {
        return m2GServiceLegacy.logout(prefsHelper.getToken(), current())
                .flatMap { this.checkResponse(it) }
    }

    /**
     * Looks up any user by id without touching PrefsHelper, unlike the no-argument getUser.
     */
    fun getUser(uid: Int): Observable<User> {
        return m2GServiceLegacy.getUser(uid.toLong(), token, current())
                .flatMap { this.checkResponse(it) }
                .map { it.user }
    }

    /**
     * The profile setters share one shape: the stored uid and token identify the caller, and the
     * result is the base response after checkResponse.
     */
    fun setUserName(name: String): Observable<com.lanmeto.music2gather.data.api.model.Response>
            = m2GServiceLegacy.setUserName(uid.toLong(), token, current(), name)
            .flatMap { checkResponse(it) }


    fun setUserEmail(email: String): Observable<com.lanmeto.music2gather.data.api.model.Response>
            = m2GServiceLegacy.setUserEmail(uid.toLong(), token, current(), email)
            .flatMap { checkResponse(it) }

    /**
     * The contact email goes to its own endpoint, separate from the account email set by
     * setUserEmail.
     */
    fun setUserContactEmail(contactEmail: String): Observable<com.lanmeto.music2gather.data.api.model.Response> {
        return m2GServiceLegacy.setContactEmail(uid.toLong(), token, current(), contactEmail)
                .flatMap { this.checkResponse(it) }
    }

    fun setUserBirthday(date: Date): Observable<com.lanmeto.music2gather.data.api.model.Response> {
        // Calendar.getInstance uses the default time zone, so the date fields are read in the
        // device's zone.
        val calendar = Calendar.getInstance()
        calendar.time = date

        val year = calendar.get(Calendar.YEAR).toString()
        // Calendar.MONTH is zero-based, so 1 is added: March reads as 2 and is sent as "3".
        val month = (calendar.get(Calendar.MONTH) + 1).toString()
        val day = calendar.get(Calendar.DAY_OF_MONTH).toString()

        // Year, month and day go as separate strings with no leading zeros, for example month 7
        // and day 9 become "7" and "9".
        return m2GServiceLegacy.setUserBirthday(uid.toLong(), token, current(), year, month, day)
                .flatMap { this.checkResponse(it) }
    }

    fun setUserLocation(country: String, city: String): Observable<com.lanmeto.music2gather.data.api.model.Response> {
        return m2GServiceLegacy.setUserLocation(uid.toLong(), token, current(), country, city)
                .flatMap { this.checkResponse(it) }
    }

    fun setUserGender(gender: Gender): Observable<com.lanmeto.music2gather.data.api.model.Response> {
        // Only Gender.GIRL maps to "female"; every other Gender value is sent as "male".
        val genderString = if (Gender.GIRL == gender) "female" else "male"
        return m2GServiceLegacy.setUserGender(uid.toLong(), token, current(), genderString)
                .flatMap { this.checkResponse(it) }
    }

    /**
     * The old password is sent alongside the new one. A rejection by the server surfaces as an
     * ApiErrorException from checkResponse.
     */
    fun setUserPassword(oldPassword: String, password: String): Observable<com.lanmeto.music2gather.data.api.model.Response> {
        return m2GServiceLegacy.setUserPassword(uid.toLong(), token, current(), oldPassword, password)
                .flatMap { this.checkResponse(it) }
    }

    fun setUserAboutMe(aboutMe: String): Observable<com.lanmeto.music2gather.data.api.model.Response> {
        return m2GServiceLegacy.setUserAboutMe(uid.toLong(), token, current(), aboutMe)
                .flatMap { this.checkResponse(it) }
    }

    fun setUserWebsite(website: String): Observable<com.lanmeto.music2gather.data.api.model.Response> {
        return m2GServiceLegacy.setUserWebsite(uid.toLong(), token, current(), website)
                .flatMap { this.checkResponse(it) }
    }

    fun setUserAvatar(file: File): Observable<AvatarBannerResponse> {
        // The file is declared as JPEG whatever its actual content. RequestBody.create reads the
        // file only when the request body is written.
        @SuppressLint("Recycle")
        val body = RequestBody.create(MediaType.parse(MIME_JPEG), file)
        return m2GServiceLegacy.setUserAvatar(uid.toLong(), token, current(), body)
                .flatMap { this.checkResponse(it) }
    }

    fun setUserBanner(file: File): Observable<AvatarBannerResponse> {
        // Same upload shape as setUserAvatar, sent to the banner endpoint.
        @SuppressLint("Recycle")
        val body = RequestBody.create(MediaType.parse(MIME_JPEG), file)
        return m2GServiceLegacy.setUserBanner(uid.toLong(), token, current(), body)
                .flatMap { this.checkResponse(it) }
    }

    /**
     * The type and the filter ids reach the service as given. They skip the negative-to-null
     * mapping that getCoursesOfScore and search apply.
     */
    fun getScores(type: String,
                  motivationId: Int?,
                  genreId: Int?,
                  instrumentId: Int?,
                  page: Int,
                  sortType: SortType,
                  isCharity: Boolean): Observable<PaginationItems<Score>> {

        // ASCENDING sorts by publish_date, and DESCENDING by the same field prefixed with a minus.
        // Any other SortType sends no sort.
        val sort: String? = when (sortType) {
            SortType.ASCENDING -> "publish_date"
            SortType.DESCENDING -> "-publish_date"
            else -> null
        }
        // The charity filter is sent as 1 when requested and as null otherwise, never as 0.
        val only = if (isCharity) 1 else null

        // Fifty items per page; only the paginationItems field is emitted.
        return m2GServiceLegacy.getScores(token, current(), type, motivationId, genreId,
                instrumentId, page, 50, sort, only)
                .flatMap { this.checkResponse(it) }
                .map<PaginationItems<Score>> { it.paginationItems }
    }

    /**
     * Uses the stored uid. pages is the page number, with 50 items per page.
     */
    fun getFolloweds(pages: Int): Observable<PaginationItems<User>> = m2GServiceLegacy
            .getFolloweds(uid, token, current(), pages, 50)
            .flatMap { checkResponse(it) }
            .map { it.paginationItems }

    /**
     * The uid parameter shadows the uid property, so the target user's id is sent, not the
     * caller's.
     */
    fun toggleFollow(uid: Int): Observable<ToggleFollowResponse> = m2GServiceLegacy
            .toggleFollow(uid, token, current())
            .flatMap { checkResponse(it) }


    /**
     * The text is sent unchanged in one parameter, whether it holds an email or a uid, and the
     * data field of the reply is emitted as the user.
     */
    fun searchUser(mailOrUid: String): Observable<User> = m2GServiceLegacy
            .searchUser(token, current(), mailOrUid)
            .flatMap { checkResponse(it) }
            .map { it.data }

    /**
     * The friendship actions differ only in the action string taken from the companion constants.
     * Each acts on one friendId for the stored uid.
     */
    fun sendInvitation(friendId: Int): Observable<com.lanmeto.music2gather.data.api.model.Response> = m2GServiceLegacy
            .setFriendship(uid, token, current(), BEFRIEND, friendId)
            .flatMap { checkResponse(it) }

    fun blockFriend(friendId: Int): Observable<com.lanmeto.music2gather.data.api.model.Response> = m2GServiceLegacy
            .setFriendship(uid, token, current(), BLOCK, friendId)
            .flatMap { checkResponse(it) }

    fun unblockFriend(friendId: Int): Observable<com.lanmeto.music2gather.data.api.model.Response> = m2GServiceLegacy
            .setFriendship(uid, token, current(), UNBLOCK, friendId)
            .flatMap { checkResponse(it) }

    fun acceptInvitation(friendId: Int): Observable<com.lanmeto.music2gather.data.api.model.Response> = m2GServiceLegacy
            .setFriendship(uid, token, current(), ACCEPT, friendId)
            .flatMap { checkResponse(it) }

    fun rejectInvitation(friendId: Int): Observable<com.lanmeto.music2gather.data.api.model.Response> = m2GServiceLegacy
            .setFriendship(uid, token, current(), DENY, friendId)
            .flatMap { checkResponse(it) }

    /**
     * The set is copied into an ArrayList because the service takes a list. Order follows the
     * set's iteration order, and an empty set sends an empty list.
     */
    fun breakUp(uids: Set<Int>): Observable<com.lanmeto.music2gather.data.api.model.Response> {
        val ids = ArrayList<Int>()
        ids.addAll(uids)
        return m2GServiceLegacy.setFriendships(uid, token, current(), UNFRIEND, ids)
                .flatMap { checkResponse(it) }
    }

    /**
     * Both enums contribute their value field to the request.
     */
    fun setPermission(permissionType: PermissionType, permissionValue: PermissionValue): Observable<com.lanmeto.music2gather.data.api.model.Response> {
        return m2GServiceLegacy.setPermission(uid, token, current(), permissionType.value, permissionValue.value)
                .flatMap { this.checkResponse(it) }
    }

    /**
     * Requests page 1 with a page size of 9999, so one call returns up to 9999 granted user ids as
     * a set.
     */
    fun getPermissionGrantedUsers(permissionType: PermissionType): Observable<Set<Int>> = m2GServiceLegacy
            .getGrantedPermissionUsers(uid, token, current(), permissionType.value, 1, 9999)
            .flatMap { this.checkResponse(it) }
            .map { it.uids }

    /**
     * Emits the total from the reply rather than the response itself.
     */
    fun setUserPermission(permissionType: PermissionType, friendId: Int, allow: Boolean): Observable<Int> = m2GServiceLegacy
            .setUserPermission(uid, token, current(), permissionType.value, friendId, allow)
            .flatMap { checkResponse(it) }
            .map { it.total }

    /**
     * The service takes genre, instrument and motivation in that order, which differs from this
     * method's parameter order. Negative ids become null here. Sorting is sent as its toString
     * value and the page size is 50. The reply skips checkResponse, and only paginationResults is
     * exposed, as an RxJava 2 Single.
     */
    fun search(keyword: String,
               motivationId: Int,
               instrumentId: Int,
               genreId: Int,
               sorting: Sorting,
               isSheet: List<Int>?,
               titleOnly: Int?,
               levels: List<Int>?,
               isFree: Int?,
               storeId: Int?,
               page: Int?) = RxJavaInterop.toV2Single(m2GServiceLegacy.search(keyword, token,
            if (genreId >= 0) genreId else null,
            if (instrumentId >= 0) instrumentId else null,
            if (motivationId >= 0) motivationId else null,
            sorting.toString(),
            isSheet,
            Language.current(),
            titleOnly,
            levels,
            isFree,
            storeId,
            page, 50)
            .map { it.paginationResults }
            .toSingle())

    fun getRedeemCode(productId: Int): Observable<RedeemCodeMeta> = m2GServiceLegacy
            .getRedeemCode(uid, token, current(), productId)
            .flatMap { checkResponse(it) }
            .map { it.redeemMeta }

    /**
     * The channel string "qr_code" and a null fourth argument are sent with the code. The new
     * point balance from the reply is written to PrefsHelper and then emitted.
     */
    fun depositByQRCode(code: String): Observable<Int> = m2GServiceLegacy
            .deposit(uid, token, current(), null, "qr_code", code)
            .flatMap { checkResponse(it) }
            .map { it.points }
            .doOnNext { integer -> prefsHelper.setUserPoints(integer) }

    /**
     * Sends the in-app billing purchase details as given. The resulting balance replaces the
     * cached points in PrefsHelper.
     */
    fun depositByIab(sku: String,
                     purchaseToken: String,
                     orderId: String,
                     price: Float,
                     currencyCode: String): Observable<Int> = m2GServiceLegacy
            .depositWithIab(uid, token, current(), "iab",
                    sku, purchaseToken, orderId, price, currencyCode)
            .flatMap { checkResponse(it) }
            .map { it.points }
            .doOnNext { integer -> prefsHelper.setUserPoints(integer) }

    /**
     * Dispatches on the product type: ProductType.SCORE goes to purchaseScore, and every other
     * type goes to purchaseCourse. Both emit the new point balance and cache it.
     */
    fun purchaseProduct(product: AbstractProduct, storeId: Int?): Observable<Int> {
        return if (product.type == ProductType.SCORE) {
            purchaseScore(product.id, storeId)
        } else {
            purchaseCourse(product.id, storeId)
        }
    }

    private fun purchaseScore(scoreId: Int, storeId: Int?): Observable<Int> = m2GServiceLegacy
            .purchase(token, current(), SCORE, scoreId, storeId)
            .flatMap { checkResponse(it) }
            .map { it.points }
            .doOnNext { integer -> prefsHelper.setUserPoints(integer) }

    /**
     * Public, unlike purchaseScore, so a course can be bought by id without an AbstractProduct.
     */
    fun purchaseCourse(courseId: Int, storeId: Int?): Observable<Int> {
        return m2GServiceLegacy.purchase(token, current(), COURSE, courseId, storeId)
                .flatMap { checkResponse(it) }
                .map { it.points }
                .doOnNext { integer -> prefsHelper.setUserPoints(integer) }
    }

    /**
     * Memberships are bought through the same purchase endpoint with no store id. On success the
     * downloadable flag is set to true locally before the new balance is cached, without waiting
     * for getUser to refresh it.
     */
    fun purchaseMembership(membershipId: Int): Observable<Int> = m2GServiceLegacy
            .purchase(token, current(), MEMBERSHIP, membershipId, null)
            .flatMap { checkResponse(it) }
            .map { it.points }
            .doOnNext { integer ->
                prefsHelper.setDownloadable(true)
                prefsHelper.setUserPoints(integer)
            }

    /**
     * Takes an explicit uid, so it can list another user's learning products.
     */
    fun getLearningProducts(uid: Int,
                            privilegeSort: SortType,
                            viewSort: SortType,
                            page: Int): Observable<PaginationItems<JSON.Product>> {

        // Each sort maps to 1 for ascending, -1 for descending and null for any other SortType.
        // The two sorts are mapped independently.
        val orderTypeInteger = if (privilegeSort === SortType.ASCENDING) 1 else if (privilegeSort === SortType.DESCENDING) -1 else null

        val sortTypeInteger = if (viewSort === SortType.ASCENDING) 1 else if (viewSort === SortType.DESCENDING) -1 else null

        return m2GServiceLegacy.getLearningProducts(uid, token, current(), orderTypeInteger, sortTypeInteger, page, 50)
                .flatMap { checkResponse(it) }
                .map { it.paginationItems }
    }

    /**
     * Lists entries for the stored uid, 50 per page.
     */
    fun getFriendPrivileges(page: Int): Observable<PaginationItems<JSON.Product>> {
        return m2GServiceLegacy.getFriendPrivileges(uid, token, current(), -1, page, 50)
                .flatMap { checkResponse(it) }
                .map { it.paginationItems }
    }

    /**
     * Takes an explicit uid, while getFriendPublications uses the stored one.
     */
    fun getPublications(uid: Int, page: Int): Observable<PaginationItems<JSON.Product>> {
        return m2GServiceLegacy.getPublications(uid, token, current(), page, 50)
                .flatMap { checkResponse(it) }
                .map { it.paginationItems }
    }

    fun getFriendPublications(page: Int): Observable<PaginationItems<JSON.Product>> {
        return m2GServiceLegacy.getFriendPublications(uid, token, current(), page, 50)
                .flatMap { checkResponse(it) }
                .map { it.paginationItems }
    }

    /**
     * Looks up points by serial number without the stored uid, and emits the count without caching
     * it.
     */
    fun getPoints(serialNo: String): Observable<Int> = m2GServiceLegacy
            .getPoints(token, current(), serialNo)
            .flatMap { checkResponse(it) }
            .map { it.points }

    /**
     * The like toggles share one endpoint keyed by a type string: "score", COURSE, "gym", STORE or
     * GYM_SUMMARY. Each emits only the like result.
     */
    fun toggleLikeScore(id: Int): Observable<JSON.LikeResult> = m2GServiceLegacy
            .toggleLike(token, current(), "score", id)
            .flatMap { checkResponse(it) }
            .map { it.like }

    fun toggleLikeCourse(id: Int): Observable<JSON.LikeResult> = m2GServiceLegacy
            .toggleLike(token, current(), COURSE, id)
            .flatMap { checkResponse(it) }
            .map { it.like }

    fun toggleLikeGym(gid: Int): Observable<JSON.LikeResult> = m2GServiceLegacy
            .toggleLike(token, current(), "gym", gid)
            .flatMap { checkResponse(it) }
            .map { it.like }

    /**
     * Among the like toggles, only this one returns an RxJava 2 Single.
     */
    fun toggleLikeStore(id: Int): Single<JSON.LikeResult> = RxJavaInterop.toV2Single(m2GServiceLegacy
            .toggleLike(token, current(), STORE, id)
            .flatMap { checkResponse(it) }
            .map { it.like }
            .toSingle())

    fun toggleLikeGymSummary(summaryId: Int): Observable<JSON.LikeResult> = m2GServiceLegacy
            .toggleLike(token, current(), GYM_SUMMARY, summaryId)
            .flatMap { checkResponse(it) }
            .map { it.like }

    /**
     * Builds a multipart form with a title and comment, each image as an images[] part, and an
     * optional voice file as record. On success it emits the local files it attached, images first
     * and then the voice file, rather than anything from the reply.
     */
    fun addMemo(type: ProductType,
                id: Int,
                title: String,
                comment: String,
                imageFiles: List<File>?,
                voiceFile: File?): Observable<List<File>> {

        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        builder.addFormDataPart("title", title)
        builder.addFormDataPart("comment", comment)

        val files = ArrayList<File>()
        // A null image list adds no image parts, and neither does an empty list.
        if (imageFiles != null) {
            files.addAll(imageFiles)
            for (file in imageFiles) {
                // The repeated images[] name sends all images under one array-style field, each
                // with its own file name.
                builder.addFormDataPart("images[]",
                        file.name,
                        RequestBody.create(MediaType.parse(MIME_JPEG), file))
            }
        }

        voiceFile?.let {
            // Declared as audio/m4a regardless of the file's actual format.
            files.add(it)
            builder.addFormDataPart("record",
                    it.name,
                    RequestBody.create(MediaType.parse("audio/m4a"), it))
        }

        return m2GServiceLegacy.addMemo(type, id, prefsHelper.getToken(), current(), builder.build())
                .flatMap { this.checkResponse(it) }
                .map { files }
    }

    /**
     * Same form layout as addMemo, sent to the update endpoint for memo mid on product pid. It
     * emits the memo returned in the reply.
     */
    fun updateMemo(type: ProductType,
                   pid: Int,
                   mid: Int,
                   title: String,
                   comment: String,
                   imageFiles: List<File>?,
                   voiceFile: File?): Observable<JSON.Memo> {

        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        builder.addFormDataPart("title", title)
        builder.addFormDataPart("comment", comment)

        val files = ArrayList<File>()
        if (imageFiles != null) {
            files.addAll(imageFiles)
            for (file in imageFiles) {
                builder.addFormDataPart("images[]",
                        file.name,
                        RequestBody.create(MediaType.parse(MIME_JPEG), file))
            }
        }

        voiceFile?.let {
            files.add(it)
            builder.addFormDataPart("record",
                    it.name,
                    RequestBody.create(MediaType.parse("audio/m4a"), it))
        }

        return m2GServiceLegacy.updateMemo(type, pid, mid, token, current(), builder.build())
                .flatMap { this.checkResponse(it) }
                .map { response -> response.memo }
    }

    /**
     * A null page is passed through to the service as is, with 50 items per page.
     */
    fun getMemos(type: ProductType,
                 pid: Int,
                 page: Int?): Observable<PaginationItems<JSON.Memo>> {
        return m2GServiceLegacy.getMemos(type, pid, token, current(), null, page, 50)
                .flatMap { this.checkResponse(it) }
                .map { response -> response.paginationItems }
    }

    fun getMemo(type: ProductType, pid: Int, memoId: Int): Observable<JSON.Memo> {
        return m2GServiceLegacy.getMemo(type, pid, memoId, token, current())
                .flatMap { this.checkResponse(it) }
                .map { response -> response.memo }
    }

    /**
     * Deletes one memo by wrapping its id in a list and reusing the batch call.
     */
    fun deleteMemo(type: ProductType,
                   pid: Int,
                   mid: Int
    ) = deleteMemos(type, pid, arrayListOf(mid))

    /**
     * All ids go in one request, and the checked response is emitted.
     */
    fun deleteMemos(type: ProductType,
                    pid: Int,
                    ids: List<Int>) = m2GServiceLegacy
            .deleteMemos(type, pid, token, current(), ids)
            .flatMap { this.checkResponse(it) }

    /**
     * Voice and image detachments share memoDetach, told apart by the "record" or "image" kind and
     * the given path.
     */
    fun detachVoiceMemo(type: ProductType,
                        pid: Int,
                        mid: Int,
                        path: String) = m2GServiceLegacy
            .memoDetach(type, pid, mid, token, current(), "record", path)
            .flatMap { this.checkResponse(it) }

    fun detachImageMemo(type: ProductType,
                        pid: Int,
                        mid: Int,
                        path: String) = m2GServiceLegacy
            .memoDetach(type, pid, mid, token, current(), "image", path)
            .flatMap { this.checkResponse(it) }

    // region Practice

    fun addPractice(type: ProductType,
                    pid: Int,
                    file: File?): Observable<JSON.PracticeSummary> {
        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        // A fixed text part is always added, so the form has at least one part even when no
        // recording exists. OkHttp's MultipartBody.Builder.build throws on a form with no parts.
        builder.addFormDataPart("kkk", "kkk")

        // The recording is attached only if the file is non-null and exists on disk. Otherwise the
        // practice is added without audio.
        file?.takeIf { it.exists() }
                ?.let {
                    builder.addFormDataPart("record",
                            it.name,
                            RequestBody.create(MediaType.parse("audio/m4a"), it))
                }

        // Practice endpoints take the type's apiName, while the memo endpoints take the
        // ProductType itself.
        return m2GServiceLegacy
                .addPractice(type.apiName, pid, token, current(), builder.build())
                .flatMap { this.checkResponse(it) }
                .map { it.practiceSummary }
    }

    /**
     * ASCENDING sorts by "created"; every other SortType, including DESCENDING, sends "-created".
     */
    fun getPracticeRecords(type: ProductType,
                           pid: Int,
                           filterId: Int,
                           sortType: SortType,
                           page: Int) = m2GServiceLegacy
            .getPracticeRecords(type.apiName, pid, token, current(),
                    filterId,
                    if (sortType === SortType.ASCENDING) "created" else "-created",
                    page,
                    50)
            .flatMap { this.checkResponse(it) }
            .map { it.paginationItems }

    /**
     * Deletes several practice records in one request.
     */
    fun deletePractices(type: ProductType,
                        pid: Int,
                        ids: List<Int>) = m2GServiceLegacy
            .deletePractices(type.apiName, pid, token, current(), ids)
            .flatMap { this.checkResponse(it) }

    /**
     * Calls the practice-audio deletion endpoint for one record id.
     */
    fun deletePracticeAudio(type: ProductType,
                            pid: Int,
                            id: Int) = m2GServiceLegacy
            .deletePracticeAudio(type.apiName, pid, id, token, current())
            .flatMap { this.checkResponse(it) }

    // endregion Practice

    fun sendPaidNotice() = m2GServiceLegacy.sendPaidNotice(token, current())
            .flatMap { this.checkResponse(it) }

    /**
     * Like sendPaidNotice, this sends only the token and language and emits the checked response.
     */
    fun sendTransferOutRequest() = m2GServiceLegacy.sendTransferOutRequest(token, current())
            .flatMap { this.checkResponse(it) }

    /**
     * The period enum contributes its apiName, and the reply's paginationPayables field is
     * emitted.
     */
    fun getPayableRecords(period: PayablePeriod,
                          page: Int) = m2GServiceLegacy
            .getPayableRecords(token, current(), period.apiName, page, 50)
            .flatMap { this.checkResponse(it) }
            .map { it.paginationPayables }

    fun getMonthyPayables(page: Int) =
            m2GServiceLegacy.getMonthyPayables(token, current(), page, 50)
                    .flatMap { this.checkResponse(it) }
                    .map { it.paginationItems }

    fun getMonthyTransferOuts(page: Int) = m2GServiceLegacy
            .getMonthyTransferOuts(token, current(), page, 50)
            .flatMap { this.checkResponse(it) }
            .map { it.paginationItems }

    fun getReceivables(page: Int) = m2GServiceLegacy.getReceivables(token, current(), page, 50)
            .flatMap { this.checkResponse(it) }
            .map { it.receivables }

    // region Share to Friend

    fun getSharableFriends(type: ProductType, pid: Int) = m2GServiceLegacy
            .getSharableFriends(type.apiName, pid, token, current())
            .flatMap { this.checkResponse(it) }
            .map { it.friends }

    /**
     * The id set is copied into an ArrayList for the service. The emitted value is the shares list
     * from the reply.
     */
    fun shareWithFriends(
            type: ProductType,
            pid: Int,
            ids: Set<Int>) = m2GServiceLegacy
            .shareWithFriends(type.apiName, pid, token, current(), ArrayList(ids))
            .flatMap { this.checkResponse(it) }
            .map { it.shares }

    // endregion Share to Friend

    // region Comment

    fun addComment(type: ProductType,
                   pid: Int,
                   comment: String) = m2GServiceLegacy
            .addComment(type.apiName, pid, token, current(), comment)
            .flatMap { this.checkResponse(it) }
            .map { it.comments }

    fun getComments(type: ProductType, pid: Int, page: Int) =
            m2GServiceLegacy.getComments(type.apiName, pid, token, current(), page, 50)
                    .flatMap { this.checkResponse(it) }
                    .map { it.paginationItems }

    /**
     * Deleting a comment emits the comments field of the reply, as addComment does.
     */
    fun deleteComment(type: ProductType,
                      pid: Int,
                      id: Int) = m2GServiceLegacy
            .deleteComment(type.apiName, pid, id, token, current())
            .flatMap { this.checkResponse(it) }
            .map { it.comments }

    // endregion Comment

    // region Notice

    fun getNotices(page: Int) = m2GServiceLegacy.getNotices(token, current(), page, 50)
            .flatMap { this.checkResponse(it) }
            .map { it.paginationItems }

    /**
     * The notice's type is sent through toString, together with its id. The checked reply is
     * replaced by null, so subscribers only learn that the call succeeded.
     */
    fun setReadNotification(notice: JSON.Notice) = m2GServiceLegacy
            .setReadNotification(notice.type.toString(), notice.id, token, current())
            .flatMap { checkResponse(it) }
            .map { null }

    // endregion Notice

    fun setContentPermission(type: ProductType,
                             pid: Int,
                             permission: Int) = m2GServiceLegacy
            .setContentPermission(type, pid, token, current(), permission)
            .flatMap { this.checkResponse(it) }

    /**
     * Unlike the practice and comment calls, the content-permission calls pass the ProductType
     * itself rather than its apiName.
     */
    fun getContentAccessibleFriends(type: ProductType, pid: Int) = m2GServiceLegacy
            .getContentAccessableFriends(type, pid, token, current())
            .flatMap { this.checkResponse(it) }
            .map { it.friends }

    fun setContentAccessibleFriend(type: ProductType,
                                   pid: Int,
                                   friendId: Int,
                                   accessible: Boolean) = m2GServiceLegacy
            .setContentAccessableFriend(type, pid, token, current(), friendId, accessible)
            .flatMap { this.checkResponse(it) }

    /**
     * keyword may be null. No token is sent, only the teacher type value, the language and paging.
     */
    fun getPublishers(type: TeacherType,
                      keyword: String?,
                      page: Int) = m2GServiceLegacy
            .getPublishers(type.value, keyword, current(), page, 50)
            .flatMap { this.checkResponse(it) }
            .map { it.paginationItems }


    // region Payment

    fun getWeixinPrepayment(pid: Int) = m2GServiceLegacy
            .getWeixinPrepayment(uid, token, current(), pid)
            .flatMap { checkResponse(it) }

    /**
     * Checks a Weixin order by number and, on success, caches and emits the new point balance.
     */
    fun checkWeixinPayment(orderNo: String) = m2GServiceLegacy
            .checkWeixinPayment(uid, token, current(), orderNo)
            .flatMap { checkResponse(it) }
            .map { it.points }
            .doOnNext { integer -> prefsHelper.setUserPoints(integer) }

    // endregion Payment

    // region Registration

    fun appLog(apiPath: String, content: String, timestamp: Long) = m2GServiceLegacy
            .appLog(
                    token,
                    uid,
                    apiPath,
                    "Android_${CommonUtils.getOSVersion()}",
                    "1.14.11",
                    CommonUtils.getDeviceModel(),
                    content,
                    timestamp
            )

    /**
     * The device model is built as the manufacturer and device name separated by a space, then
     * logged at debug level. run makes that string the receiver, so it is sent with platform
     * "Android" and the device id.
     */
    fun registerDeviceId(deviceId: String) =
            "${Build.MANUFACTURER} ${Build.DEVICE}".run {
                Timber.d("registerDeviceId:\nDEVICE MODEL:%s", this)
                m2GServiceLegacy.registerDeviceId(token, current(), "Android", deviceId, this)
            }.flatMap { checkResponse(it) }

    // endregion Registration

    // region Download

    fun getProductDownloadData(type: ProductType, pid: Int) = m2GServiceLegacy
            .getProductDownloadInfo(type.apiName, pid, token, current())
            .flatMap { checkResponse(it) }
            .map { response -> response.getData(type, pid) }

    /**
     * Returns the raw reply with no status check. download(uri, dirPath) uses the same service
     * call.
     */
    fun download(url: String) = m2GServiceLegacy.download(url)

    // endregion Download

    // region Quiz

    fun getQuizGym(gid: Int) = m2GServiceLegacy
            .getGym(gid, token, current())
            .flatMap { checkResponse(it) }
            .map { response -> response.gym }

    /**
     * Negative genre and musician ids become null, isPopular sends 1 or null, and a null sortType
     * sends no sort. arenaId is passed as given.
     */
    fun getGyms(page: Int,
                arenaId: Int,
                genreId: Int,
                musicianId: Int,
                isPopular: Boolean,
                sortType: SortType?) = m2GServiceLegacy
            .getGyms(
                    token,
                    current(),
                    arenaId,
                    if (genreId < 0) null else genreId,
                    if (musicianId < 0) null else musicianId,
                    if (isPopular) 1 else null,
                    sortType?.run {
                        // Same publish_date mapping as getScores; any other SortType gives null.
                        when (this) {
                            SortType.ASCENDING -> "publish_date"
                            SortType.DESCENDING -> "-publish_date"
                            else -> null
                        }
                    },
                    page,
                    50
            )
            .flatMap { checkResponse(it) }
            .map { it.paginationItems }

    fun getQuizHistory(uid: Int, page: Int) = m2GServiceLegacy
            .getQuizHistory(uid, token, current(), page, 50)
            .flatMap { checkResponse(it) }
            .map { it.paginationItems }

    /**
     * type is passed through as a raw Int with 50 items per page.
     */
    fun getGymUsers(gid: Int, type: Int, page: Int) = m2GServiceLegacy
            .getGymUsers(gid, token, current(), type, page, 50)
            .flatMap { checkResponse(it) }
            .map { it.paginationItems }

    /**
     * uid is optional. Its presence is only logged here, and the value is forwarded as given.
     */
    fun getQuizChallenge(gid: Int, uid: Int?): Observable<QuizChallengeResponse> {

        uid?.let {
            Timber.d("getQuizChallenge...uid = %d", it)
        } ?: Timber.d("getQuizChallenge...uid = null")

        // Both debug switches are read from PrefsHelper on each call and sent as 1 or 0, never
        // null.
        val debug = if (prefsHelper.isDebugMode()) 1 else 0
        val adv = if (prefsHelper.isDebugQuizKingAVOnly()) 1 else 0

        return m2GServiceLegacy.getQuizChallenge(gid, token, current(), uid, adv, debug)
                .flatMap { this.checkResponse(it) }
    }

    /**
     * The quiz result is serialized to JSON with a new Gson instance and sent as an
     * application/json body.
     */
    fun setQuizResult(gid: Int, result: JSON.QuizResult): Observable<QuizResultResponse> {

        @SuppressLint("Recycle")
        val body = RequestBody
                .create(MediaType.parse("application/json"), Gson().run {
                    // The JSON is logged at debug level before the same result is serialized again
                    // for the body.
                    Timber.d(toJson(result))
                    toJson(result)
                })

        return m2GServiceLegacy.setQuizResult(gid, body, token, current()).flatMap { checkResponse(it) }
    }

    // endregion Quiz

    fun download(uri: Uri, dirPath: String): Observable<File> {
        // Downloads the URI and writes the body into dirPath under the URI's last path segment.
        // FileUtils.copyInputStreamToFile creates missing parent directories and overwrites an
        // existing file. The stream emits that file on success, or the caught exception as an
        // error.
        return m2GServiceLegacy.download(uri.toString())
                .flatMap { body ->
                    try {
                        // A URI with no path segment yields a null name, which the File
                        // constructor rejects with an exception, so the stream ends in error.
                        val file = File(dirPath, uri.lastPathSegment)
                        FileUtils.copyInputStreamToFile(body.byteStream(), file)
                        m2GServiceLegacy
                                .download(uri.toString())
                                .flatMap { Observable.just(file) }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        m2GServiceLegacy
                                .download(uri.toString())
                                .flatMap { Observable.error<File>(e) }
                    }
                }
    }

    fun getEditorChoices(page: Int) = m2GServiceLegacy
            .getEditorChoices(token, current(), page, 50)
            .flatMap { checkResponse(it) }
            .map { it.paginationItems }

    fun getEditorChoiceProducts(id: Int, page: Int) = m2GServiceLegacy
            .getEditorChoiceProducts(id, token, current(), page, 50)
            .flatMap { checkResponse(it) }
            .map { it.paginationItems }

    fun getRecommendations(scoreId: Int,
                           courseId: Int,
                           page: Int) = m2GServiceLegacy
            .getRecommendations(scoreId, courseId, token, current(), page, 50)
            .flatMap { checkResponse(it) }
            .map { it.paginationItems }

    /**
     * The shop lookups are exposed as RxJava 2 Singles. getInShop emits the whole checked
     * response.
     */
    fun getInShop(id: Int) = RxJavaInterop.toV2Single(m2GServiceLegacy
            .getInShop(id, token, current())
            .flatMap { checkResponse(it) }
            .toSingle())

    fun getInShops(page: Int) = RxJavaInterop.toV2Single(m2GServiceLegacy
            .getInShops(token, current(), page, 50)
            .flatMap { checkResponse(it) }
            .map { it.paginationItems }
            .toSingle())

    /**
     * Emits only the measure field for the given product id.
     */
    fun getMeasureMeta(productId: Int) =
            m2GServiceLegacy.getMeasure(productId, token, current())
                    .flatMap { checkResponse(it) }
                    .map { it.measure }

    /**
     * Central status check used by most calls here. A successful response passes through
     * unchanged; anything else becomes an ApiErrorException error carrying the response.
     */
    private fun <E : com.lanmeto.music2gather.data.api.model.Response> checkResponse(response: E): Observable<E> {
        return when {
            response.isSuccess -> Observable.just(response)
            else -> {
                // An unauthorized status also clears the stored token. The token property then
                // yields an empty string on following calls until a login stores a new one.
                if (response.status == ApiErrorException.UNAUTHORIZED_REQUEST) {
                    prefsHelper.setToken(null)
                }
                // The error goes downstream instead of being thrown, so doOnNext side effects
                // after this step never run for failed replies.
                Observable.error(ApiErrorException(response))
            }
        }
    }

    /**
     * The Realm instance is closed by use once the transaction finishes, even when it throws.
     */
    private fun updateProductCache(products: List<GetProductsResponse.Product>) {
        // Replaces the cached products with the given ones.
        // The transaction runs on whichever thread delivers the response.
        Realm.getDefaultInstance().use { it.executeTransaction(ProductCacheTransaction(products)) }
    }

    /**
     * Request strings shared by several calls; changing one changes what every call using it
     * sends.
     */
    companion object {

        private const val MIME_JPEG = "image/jpeg"
        /**
         * SCORE is used for purchases, while toggleLikeScore spells the same text inline.
         */
        private const val SCORE = "score"
        private const val COURSE = "course"
        private const val MEMBERSHIP = "membership"
        /**
         * Action values sent through setFriendship and setFriendships.
         */
        private const val BEFRIEND = "befriend"
        private const val BLOCK = "block"
        private const val UNBLOCK = "unblock"
        private const val ACCEPT = "accept"
        private const val DENY = "deny"
        private const val UNFRIEND = "unfriend"
        private const val GYM = "gym"
        /**
         * Like-toggle type values for gym summaries and stores.
         */
        private const val GYM_SUMMARY = "gym_summary"
        private const val STORE = "store"

        private val currencyCode: String
            get() = (Currency.getInstance(Locale.getDefault())
                    ?.currencyCode ?: "USD")
    }
}
