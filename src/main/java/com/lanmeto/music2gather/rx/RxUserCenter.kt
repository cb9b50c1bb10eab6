/*
 * Keeps the signed-in user's session state in memory and pushes it to observers through four
 * BehaviorSubjects (friends, current user, auth state, premium flag), seeded at construction from
 * stored preferences. Login and profile-edit methods chain an API call into fetchUser, which
 * merges the returned user into Realm and updates the user and premium subjects. fetchUser,
 * fetchFriends and setEmail/setContactEmail log out when the API reports an unauthorized error.
 * logout resets preferences, every subject and the Realm friend table, and the friend list is also
 * mirrored to Realm by deleting and recreating all rows.
 */
package com.lanmeto.music2gather.rx

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.activities.SignInActivity
import com.lanmeto.music2gather.data.api.ApiManager
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.User
import com.lanmeto.music2gather.data.event.AuthChanged
import com.lanmeto.music2gather.data.store.RLMFriend
import com.lanmeto.music2gather.data.store.RLMUser
import com.lanmeto.music2gather.exception.ApiErrorException
import com.lanmeto.music2gather.helper.PrefsHelper
import com.lanmeto.music2gather.helper.ResizeImageHelper
import com.lanmeto.music2gather.options.Gender
import com.lanmeto.music2gather.options.RequestCode
import com.facebook.login.LoginManager
import com.google.firebase.analytics.FirebaseAnalytics
import io.realm.Realm
import java.io.File
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton
import rx.Observable
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject

@Singleton
class RxUserCenter @Inject constructor(
        private val apiManager: ApiManager,
        private val prefsHelper: PrefsHelper) {

    /**
     * Each subject replays its latest value to new subscribers; friends starts with the shared
     * empty list from the companion object.
     */
    private val friendsSubject = BehaviorSubject.create<List<User>>(emptyFriend)
    /**
     * Null means no user, both before the first fetch and after logout.
     */
    private val userSubject = BehaviorSubject.create<User?>(null as User?)
    private val authChangeSubject = BehaviorSubject.create(AuthChanged.LOGOUT)
    private val premiumMemberSubject = BehaviorSubject.create(false)

    init {
        // The LOGOUT seed is replaced here from the stored token before any caller can subscribe.
        authChangeSubject.onNext(if (isLoggedIn) AuthChanged.LOGIN else AuthChanged.LOGOUT)
        premiumMemberSubject.onNext(prefsHelper.isDownloadable())
    }

    /**
     * A null or empty token counts as logged out; TextUtils.isEmpty accepts null.
     */
    val isLoggedIn: Boolean get() = !TextUtils.isEmpty(prefsHelper.getToken())

    @Deprecated("")
    fun friends(): Observable<List<User>> = friendsSubject

    /**
     * distinctUntilChanged stops repeated true values from fetchUser and purchaseMembership from
     * re-emitting to listeners.
     */
    fun premiumMemberChanges(): Observable<Boolean> = premiumMemberSubject.distinctUntilChanged()

    fun authChanged(): Observable<AuthChanged> = authChangeSubject.distinctUntilChanged()

    /**
     * 调用之前确保是已登录状态
     */
    fun fetchFriends(): Observable<List<User>> {
        // The subject is updated before the Realm rewrite; errors are still passed on to the
        // subscriber after onError has had a chance to log out.
        return apiManager.getFriends()
                .subscribeOn(Schedulers.io())
                .doOnNext { friendsSubject.onNext(it) }
                .doOnNext { writeFriends(it) }
                .doOnError { onError(it) }
    }

    /**
     * 调用之前确保是已登录状态
     */
    fun fetchFollows(): Observable<List<User>> = apiManager.getFollows()

    fun purchaseMembership(membership: JSON.Membership): Observable<Int> {
        // Sets the premium flag to true on any successful result, whatever Int the API returns.
        return apiManager.purchaseMembership(membership.id).doOnNext {
            premiumMemberSubject.onNext(true)
        }
    }

    fun login(context: Context, email: String, password: String): Observable<User> {
        // fetchUser runs before onLogin, so the user is already in Realm and the subjects when the
        // LOGIN event goes out.
        return apiManager.loginWithEmailAndPassword(email, password)
                .flatMap { fetchUser() }
                .doOnNext { onLogin(context, it) }
    }

    fun registerThenLogin(context: Context, email: String, password: String): Observable<User> {
        // A failed registration ends the chain, so login is never attempted.
        return apiManager.register(email, password)
                .flatMap { login(context, email, password) }
    }

    fun loginWithFacebook(context: Context, email: String, fbAccessToken: String): Observable<User> {
        return apiManager.loginWithFacebook(email, fbAccessToken)
                .flatMap { fetchUser() }
                .doOnNext { onLogin(context, it) }
    }

    fun loginWithWeixin(context: Context, token: String, openId: String): Observable<User> {
        return apiManager.loginWithWeixin(token, openId)
                .flatMap { fetchUser() }
                .doOnNext { onLogin(context, it) }
    }

    fun currentUser(realm: Realm): RLMUser? {
        // Looks up the stored uid; after logout that uid is -1.
        return RLMUser.findById(realm, prefsHelper.getUid())
    }

    fun fetchUser(): Observable<User> {
        // Order: merge into Realm, then the premium flag from isDownloadable, then publish the
        // user.
        return apiManager.getUser()
                .doOnNext { RLMUser.mergeWith(it) }
                .doOnNext { premiumMemberSubject.onNext(it.isDownloadable) }
                .doOnNext { userSubject.onNext(it) }
                .doOnError { onError(it) }
    }

    fun setName(name: String): Observable<User> {
        return apiManager.setUserName(name)
                .flatMap { fetchUser() }
                .doOnNext { userSubject.onNext(it) }
    }

    fun setBirthday(date: Date): Observable<Date> {
        // After the refresh the chain emits the requested date, not the fetched user.
        return apiManager.setUserBirthday(date).flatMap { fetchUser() }.map { date }
    }

    fun setEmail(email: String): Observable<User> {
        return apiManager.setUserEmail(email)
                .flatMap { fetchUser() }
                .doOnNext { userSubject.onNext(it) }
                .doOnError { onError(it) }
    }

    fun setContactEmail(email: String): Observable<User> {
        return apiManager.setUserContactEmail(email)
                .flatMap { fetchUser() }
                .doOnNext { userSubject.onNext(it) }
                .doOnError { onError(it) }
    }

    fun setGender(gender: Gender): Observable<User> {
        return apiManager.setUserGender(gender)
                .flatMap { fetchUser() }
                .doOnNext { userSubject.onNext(it) }
    }

    fun setAboutMe(aboutMe: String, website: String): Observable<User> {
        // The website is sent only after the about-me call succeeds; a failure in either one skips
        // the refresh.
        return apiManager.setUserAboutMe(aboutMe)
                .flatMap { apiManager.setUserWebsite(website) }
                .flatMap { fetchUser() }
    }

    fun setLocation(country: String, city: String): Observable<User> {
        return apiManager.setUserLocation(country, city)
                .flatMap { fetchUser() }
    }

    fun uploadAvatar(context: Context, cropped: File): Observable<User> {
        // Passes 256 to the thumbnail helper, against 1024 for the banner.
        return ResizeImageHelper.createThumbnail(context, cropped, 256)
                .flatMap { apiManager.setUserAvatar(it) }
                .flatMap { fetchUser() }
                .doOnNext { userSubject.onNext(it) }
    }

    fun setBanner(context: Context, cropped: File): Observable<User> {
        return ResizeImageHelper.createThumbnail(context, cropped, 1024)
                .flatMap { apiManager.setUserBanner(it) }
                .flatMap { fetchUser() }
                .doOnNext { userSubject.onNext(it) }
    }

    @JvmOverloads
    fun presentCancelableLoginAlert(activity: Activity, cancelAction: (() -> Unit)? = null) {
        AlertDialog.Builder(activity).apply {
            setMessage(R.string.please_login_or_register_m2g)
            setCancelable(false)
            setPositiveButton(R.string.action_confirm, { di, _ ->
                di.dismiss()
                val intent = Intent(activity, SignInActivity::class.java)
                activity.startActivityForResult(intent, RequestCode.LOGIN)
            })
            setNegativeButton(R.string.action_cancel, { di, _ ->
                di.dismiss()
                cancelAction?.invoke()
            })
            show()
        }
    }

    /**
     * Has only a confirm button, so with setCancelable(false) the user can leave the dialog only
     * by going to sign-in; the result comes back to the activity under RequestCode.LOGIN.
     */
    fun showRequireLoginAlert(activity: Activity) {
        AlertDialog.Builder(activity).apply {
            setMessage(R.string.please_login_or_register_m2g)
            setCancelable(false)
            setPositiveButton(R.string.action_confirm, { di, _ ->
                di.dismiss()
                val intent = Intent(activity, SignInActivity::class.java)
                activity.startActivityForResult(intent, RequestCode.LOGIN)
            })
            show()
        }
    }

    fun logout() {
        LoginManager.getInstance().logOut()
        // A uid of -1 and a null token make isLoggedIn false.
        prefsHelper.setUId(-1)
        prefsHelper.setToken(null)
        prefsHelper.clearOfflineHint()
        prefsHelper.setDownloadable(false)
        userSubject.onNext(null)
        // Subjects are reset only after preferences are cleared, so listeners reacting to LOGOUT
        // already see a logged-out isLoggedIn.
        authChangeSubject.onNext(AuthChanged.LOGOUT)
        premiumMemberSubject.onNext(false)
        // Realm deletion runs synchronously on the calling thread.
        clearFriends()
        friendsSubject.onNext(emptyFriend)
        // Marks the device id for update, as onLogin does.
        prefsHelper.setNeedUpdateDeviceId(true)
    }

    private fun writeFriends(friends: List<User>) {
        // The delete commits in its own transaction before the insert transaction begins, so a
        // failure during the insert leaves the table empty.
        clearFriends()

        // Each helper opens and closes its own default Realm instance, so the Realm objects
        // created here are not used after the close.
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        friends.forEach { user ->
            realm.createObject(RLMFriend::class.java).apply {
                id = user.id
                name = user.name
                avatar = user.avatar
                this.country = user.country
                this.city = user.city
                // The friendship value is stored as its int form.
                friendship = user.friendship.intValue
                blocked = user.isBlocked
            }
        }
        realm.commitTransaction()
        realm.close()
    }

    private fun clearFriends() {
        val realm = Realm.getDefaultInstance()
        val result = realm.where(RLMFriend::class.java).findAll()
        realm.beginTransaction()
        result.deleteAllFromRealm()
        realm.commitTransaction()
        realm.close()
    }

    private fun onError(t: Throwable) {
        // Only unauthorized API errors cause a logout; other errors change nothing here.
        if (t is ApiErrorException && t.isUnauthorized) {
            logout()
        }
    }

    private fun onLogin(context: Context, user: User) {
        // Emits LOGIN and flags the device id, then logs a "login" analytics event carrying the
        // host type and the user id.
        authChangeSubject.onNext(AuthChanged.LOGIN)
        prefsHelper.setNeedUpdateDeviceId(true)

        val analytics = FirebaseAnalytics.getInstance(context)
        val bundle = Bundle()
        bundle.putString("host_type", prefsHelper.getHostType().name)
        bundle.putInt("uid", user.id)
        analytics.logEvent("login", bundle)
    }

    companion object {
        /**
         * One shared empty list serves as both the initial value and the reset value of the
         * friends subject.
         */
        private val emptyFriend = ArrayList<User>()
    }

}
