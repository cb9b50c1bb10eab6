/*
 * Base screen that injects shared services, binds itself to the download service, tracks
 * connectivity and login state, and runs the offline-download flow. A tap goes to
 * onDownloadableClick. For a new product it goes on to promptConfirmDownload, then
 * getDownloadData, which pairs free storage with the server's download data.
 * onQueryOfflineProductResult then writes the OfflineProduct record in Realm and asks the bound
 * downloadManager to schedule the next job. The internetConnection flag is refreshed from a
 * connectivity stream while resumed and gates runWithInternetConnection. notificationSubject holds
 * the unread-notice state, which checkNotifications sets and onLogout resets.
 */
package com.lanmeto.music2gather.activities

import android.Manifest
import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.NetworkInfo
import android.os.Bundle
import android.os.IBinder
import android.support.annotation.CallSuper
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.WindowManager
import android.widget.Toast

import com.lanmeto.music2gather.M2GApp
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.ModelRepo
import com.lanmeto.music2gather.data.api.ApiManager
import com.lanmeto.music2gather.data.api.Language
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.Response
import com.lanmeto.music2gather.data.event.AuthChanged
import com.lanmeto.music2gather.data.store.OfflineProduct
import com.lanmeto.music2gather.data.store.OfflineSheets
import com.lanmeto.music2gather.download.DownloadService
import com.lanmeto.music2gather.exception.ApiErrorException
import com.lanmeto.music2gather.helper.ApiErrorHandler
import com.lanmeto.music2gather.helper.CommonUtils
import com.lanmeto.music2gather.helper.PrefsHelper
import com.lanmeto.music2gather.helper.QuickAlert
import com.lanmeto.music2gather.helper.QuickToast
import com.lanmeto.music2gather.helper.RemoteLogger
import com.lanmeto.music2gather.options.DownloadStatus
import com.lanmeto.music2gather.options.ProductType
import com.lanmeto.music2gather.rx.RxBus
import com.lanmeto.music2gather.rx.RxNotificationCenter
import com.lanmeto.music2gather.rx.RxUserCenter
import com.lanmeto.music2gather.rx.RxUtils
import com.lanmeto.music2gather.ui.M2GProgressDialog
import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork
import com.tbruyelle.rxpermissions.RxPermissions
import com.trello.rxlifecycle.android.ActivityEvent
import com.trello.rxlifecycle.components.support.RxAppCompatActivity
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.realm.Realm

import javax.inject.Inject
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLKeyException

import org.apache.commons.io.FileUtils

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.BehaviorSubject
import rx.subscriptions.CompositeSubscription

import timber.log.Timber

/**
 * The class implements ServiceConnection, so it passes itself to both bindService in onCreate and
 * unbindService in onDestroy.
 */
@SuppressLint("Registered")
open class BaseActivity : RxAppCompatActivity(), ServiceConnection {

    /**
     * These lateinit fields are filled only by the inject call in onCreate; reading any of them
     * before that throws UninitializedPropertyAccessException.
     */
    @Inject lateinit var prefsHelper: PrefsHelper
    @Inject lateinit var apiManager: ApiManager
    @Inject lateinit var userCenter: RxUserCenter
    @Inject lateinit var rxBus: RxBus
    @Inject lateinit var notificationCenter: RxNotificationCenter
    @Inject lateinit var modelRepo: ModelRepo

    /**
     * Starts at false and keeps the latest value, so checkNotifications can read it synchronously
     * and new subscribers get the current state at once.
     */
    private val notificationSubject = BehaviorSubject.create<Boolean>(false)
    /**
     * Unsubscribed in onDestroy; an unsubscribed CompositeSubscription immediately unsubscribes
     * anything added to it later.
     */
    protected var compositeSubscription = CompositeSubscription()

    /**
     * Lazy, so the provider is built on first use, from the already constructed activity.
     */
    protected val scopeProvider: AndroidLifecycleScopeProvider by lazy {
        AndroidLifecycleScopeProvider.from(this)
    }

    /**
     * Every read builds a new handler wired to the current userCenter; nothing is cached.
     */
    protected val errorHandler: ApiErrorHandler
        get() {
            val builder = ApiErrorHandler.Builder.with(this)
            builder.setUserCenter(userCenter)
            return builder.build()
        }

    /**
     * Stays false until the first connectivity event after onResume, so runWithInternetConnection
     * shows the no-connection toast during that gap.
     */
    private var internetConnection = false
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; callers use a safe
     * call, so scheduling is skipped while unbound.
     */
    protected var downloadManager: DownloadService.Manager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before prefsHelper and the other injected fields are touched below.
        M2GApp.getInstance().appComponent.inject(this)
        // A changed app language only marks the device id as stale; the actual re-registration
        // happens in tryUpdateDeviceId once a connection is reported.
        if (prefsHelper.getLanguage() != Language.current()) {
            prefsHelper.setNeedUpdateDeviceId(true)
        }
        // Only LOGOUT events reach onLogout, delivered on the main thread and ended with the
        // activity's lifecycle.
        userCenter.authChanged()
            .filter { auth -> auth == AuthChanged.LOGOUT }
            .compose(bindToLifecycle<AuthChanged>())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onLogout() }
        // BIND_AUTO_CREATE creates the service if it is not running; downloadManager is set later
        // and asynchronously in onServiceConnected.
        bindService(Intent(this, DownloadService::class.java), this, Context.BIND_AUTO_CREATE)
    }

    /**
     * Repeated equal values are dropped, e.g. false, false, true emits only false then true.
     */
    fun notificationChanges(): Observable<Boolean> {
        return notificationSubject.distinctUntilChanged()
    }

    override fun onResume() {
        super.onResume()
        // A fresh subscription is made on every resume; bindToLifecycle called while resuming ends
        // it at pause, so resumes do not stack subscriptions.
        ReactiveNetwork.observeNetworkConnectivity(M2GApp.getInstance())
            .map { connectivity -> connectivity.state == NetworkInfo.State.CONNECTED }
            .compose(RxUtils.mainAsync())
            .compose(this.bindToLifecycle())
            .subscribe({ connected -> this.onInternetConnectionChanged(connected) }
            ) { throwable ->
                throwable.printStackTrace()
                Timber.e(throwable.toString())
            }
    }

    /**
     * The connection check runs first, so when offline even a logged-out user just sees the
     * no-connection toast.
     */
    fun runWithLogin(callback: () -> Unit) {
        runWithInternetConnection {
            if (userCenter.isLoggedIn) {
                callback.invoke()
            } else {
                userCenter.presentCancelableLoginAlert(this@BaseActivity)
            }
        }
    }


    fun runWithInternetConnection(callback: () -> Unit) {
        if (hasInternetConnection()) {
            callback.invoke()
        } else {
            Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Acts on the stored status when the current uid is already among the product's users. INIT
     * asks for confirmation, DOWNLOADING pauses, DOWNLOAD_PAUSED goes back to WAITING and ERROR
     * offers a retry. Any other status does nothing. A product not yet owned by this user always
     * gets the confirmation prompt. For example, tapping a downloading item pauses it, and a
     * second tap makes it WAITING, after which scheduleNextDownloadable lets the service pick it
     * up.
     */
    fun onDownloadableClick(productType: ProductType, scoreId: Int, courseId: Int) {
        if (this.prefsHelper.isDownloadable()) {
            // Each call opens its own Realm instance and closes it in finally, even when
            // findOrCreate or setStatus throws.
            val realm = Realm.getDefaultInstance()
            try {
                val offlineProduct = OfflineProduct.findOrCreate(realm, productType, scoreId, courseId)
                if (offlineProduct.containsUser(prefsHelper.getUid())) {
                    Timber.v("onDownloadableClick, status:%s", offlineProduct.status)
                    when (DownloadStatus.from(offlineProduct.status)) {
                        DownloadStatus.INIT -> this.promptConfirmDownload(productType, scoreId, courseId)
                        DownloadStatus.DOWNLOADING -> OfflineProduct.setStatus(realm, offlineProduct, DownloadStatus.DOWNLOAD_PAUSED)
                        DownloadStatus.DOWNLOAD_PAUSED -> OfflineProduct.setStatus(realm, offlineProduct, DownloadStatus.WAITING)
                        DownloadStatus.ERROR -> promptOfflineError(productType, scoreId, courseId)
                        else -> {
                        }
                    }
                } else {
                    promptConfirmDownload(productType, scoreId, courseId)
                }
                // Runs in every branch, including ones where the confirmation dialog is still
                // open, so the service may re-check its queue before anything changed.
                scheduleNextDownloadable()
            } finally {
                realm.close()
            }
        } else {
            // When downloads are not allowed for this account, an upgrade prompt is shown instead;
            // confirming opens membership for logged-in users or the login alert otherwise.
            val builder = AlertDialog.Builder(this)
            builder.setMessage(R.string.prompt_upgrade_hint)
            builder.setPositiveButton(R.string.upgrede_now) { dialogInterface, i ->
                dialogInterface.dismiss()
                if (userCenter.isLoggedIn) {
                    MembershipActivity.open(this@BaseActivity)
                } else {
                    userCenter.presentCancelableLoginAlert(this@BaseActivity)
                }
            }
            builder.setNegativeButton(R.string.action_cancel) { dialogInterface, _ -> dialogInterface.dismiss() }
            builder.show()
        }
    }

    /**
     * Does nothing if the service is not bound yet.
     */
    private fun scheduleNextDownloadable() {
        downloadManager?.scheduleNext(prefsHelper.getUid())
    }

    private fun promptOfflineError(productType: ProductType, scoreId: Int, courseId: Int) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.failed_to_download_bundle)
        builder.setPositiveButton(R.string.action_retry) { dialogInterface, _ ->
            dialogInterface.dismiss()
            // The retry opens a new Realm and looks the record up again, because the instance from
            // the original click was closed when that call returned.
            val realm = Realm.getDefaultInstance()
            try {
                val offlineProduct = OfflineProduct.findOrCreate(realm, productType, scoreId, courseId)
                OfflineProduct.setStatus(realm, offlineProduct, DownloadStatus.WAITING)
            } finally {
                realm.close()
            }
            scheduleNextDownloadable()
        }
        builder.setNegativeButton(R.string.action_cancel) { dialogInterface, _ -> dialogInterface.dismiss() }
        builder.show()
    }

    @SuppressLint("CheckResult")
    private fun promptConfirmDownload(type: ProductType, scoreId: Int, courseId: Int) {
        // Asks for external-storage write permission first; if it is denied, no dialog appears and
        // nothing else happens. The request is dropped if the activity is destroyed.
        RxPermissions(this)
            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { granted ->
                if (granted) {
                    val builder = AlertDialog.Builder(this)
                    builder.setMessage(R.string.confirm_to_download_product)
                    builder.setPositiveButton(R.string.button_ok) { dialogInterface, i ->
                        dialogInterface.dismiss()
                        getDownloadData(type, scoreId, courseId)
                    }
                    builder.setNegativeButton(R.string.action_cancel) { dialogInterface, i -> dialogInterface.dismiss() }
                    builder.show()
                }
            }
    }

    /**
     * Requires free space of at least twice zipSize. For example, a 300 MB archive needs 600 MB
     * free, so with 500 MB available the not-enough-storage alert is shown and nothing is written.
     */
    private fun onQueryOfflineProductResult(result: OfflineProductQueryResult) {
        Timber.v("剩餘儲存空間:%s", FileUtils.byteCountToDisplaySize(result.availableSize))
        val downloadData = result.data
        // The not-null assertion relies on getDownloadData always filling data before emitting.
        Timber.v("Path:%s MD5:%s Size:%d", downloadData!!.path, downloadData.getMD5(), downloadData.zipSize)
        // Requires free space of at least twice the archive size
        if (downloadData.zipSize * 2L <= result.availableSize) {
            val productType = downloadData.productType
            val scoreId = result.scoreId
            val courseId = result.courseId
            val realm = Realm.getDefaultInstance()
            try {
                // With no stored user object the session is ended and an alert shown; the early
                // return still passes through finally, so the Realm is closed.
                val currentUser = userCenter.currentUser(realm)
                if (currentUser == null) {
                    userCenter.logout()
                    QuickAlert.show(this, "No User object!")
                    return
                }
                val offlineProduct = OfflineProduct.findOrCreate(realm, productType, scoreId, courseId)
                val prevStatus = DownloadStatus.from(offlineProduct.status)

                realm.beginTransaction()
                // The user, remote path, timestamps and MD5 are written in one transaction, so the
                // record is updated together before any status change.
                offlineProduct.users.add(currentUser)
                offlineProduct.remotePath = downloadData.path
                offlineProduct.timestamp = downloadData.privilegedAt
                offlineProduct.md5 = downloadData.getMD5()
                offlineProduct.purchaseTimestamp = downloadData.privilegedAt
                realm.commitTransaction()

                val sheets = downloadData.sheets
                // Sheet records are created only when the response lists any sheets.
                if (!sheets.isEmpty()) {
                    OfflineSheets.create(this, realm, prefsHelper.getUid(), downloadData.pid, downloadData.productType, sheets)
                }
                // Only a product that was in INIT moves to WAITING and shows the added toast; in
                // any other status only its metadata and user list are refreshed.
                if (DownloadStatus.INIT == prevStatus) {
                    OfflineProduct.setStatus(realm, offlineProduct, DownloadStatus.WAITING)
                    QuickToast.showSuccess(R.string.added_to_offline_list)
                }
                scheduleNextDownloadable()
            } finally {
                realm.close()
            }
        } else {
            QuickAlert.show(this, R.string.there_is_not_enough_storage_space)
        }
    }

    internal fun getDownloadData(productType: ProductType, scoreId: Int, courseId: Int) {
        val progressDialog = M2GProgressDialog.show(this)
        val availableSizeObservable = CommonUtils.availableExternalMemorySpace()
        // The server is asked by course id for COURSE products and by score id for every other
        // type.
        val productId = if (ProductType.COURSE == productType) courseId else scoreId
        val productObservable = apiManager.getProductDownloadData(productType, productId)
        // combineLatest emits once both sources have produced a value and again on any later
        // emission. The progress dialog is dismissed on the first result or on an error, and
        // errors go to onError.
        Observable.combineLatest(availableSizeObservable, productObservable){ availableSize, downloadData->
            val result = OfflineProductQueryResult()
            result.availableSize = availableSize
            result.data = downloadData
            result.scoreId = scoreId
            result.courseId = courseId
            result
        }.compose(RxUtils.mainAsync())
                .compose<OfflineProductQueryResult>(bindToLifecycle())
                .doOnNext { progressDialog.dismiss() }
                .doOnError { progressDialog.dismiss() }
            .subscribe(
                { result -> this.onQueryOfflineProductResult(result)  },
                { throwable -> onError(throwable) }
            )
    }


    override fun onDestroy() {
        // Subscriptions are cleared and the service unbound before super.onDestroy.
        compositeSubscription.unsubscribe()
        unbindService(this)
        super.onDestroy()
    }

    protected fun hasInternetConnection(): Boolean {
        return internetConnection
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the whole window ignore touches until it is cleared again.
     */
    fun setScreenTouchEnabled(enabled: Boolean) {
        if (enabled) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        } else {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    /**
     * Overrides must call super, otherwise the notification state stays set after logout.
     */
    @CallSuper
    protected open fun onLogout() {
        notificationSubject.onNext(false)
    }

    @CallSuper
    protected open fun onInternetConnectionChanged(active: Boolean) {
        // Each reconnection triggers a notification check and a pending device-id upload; losing
        // the connection only clears the flag.
        this.internetConnection = active
        if (active) {
            this.checkNotifications()
            this.tryUpdateDeviceId()
        }
    }

    /**
     * Returns true only for an unauthorized API error, after showing the login alert, so callers
     * know the error was handled.
     */
    fun onAuthError(throwable: Throwable): Boolean {
        if (throwable is ApiErrorException && throwable.isUnauthorized) {
            userCenter.presentCancelableLoginAlert(this)
            return true
        }
        return false
    }

    open fun onError(throwable: Throwable){
        onError(throwable, false)
    }

    /**
     * API errors show their message as a toast. An unauthorized status also logs out, and a
     * permission-denied status finishes the activity. SSL errors show the server-busy text
     * formatted with 501. Any other error opens a dialog, and the activity finishes only when
     * finishWhileDismiss is true and the user confirms.
     */
    fun onError(throwable: Throwable, finishWhileDismiss: Boolean) {
        RemoteLogger.log("onApiError", CommonUtils.getMessage(throwable))
        throwable.printStackTrace()
        if (throwable is ApiErrorException) {
            QuickToast.show(throwable.message!!)
            if (throwable.status == ApiErrorException.UNAUTHORIZED_REQUEST) {
                userCenter.logout()
            } else if (throwable.status == ApiErrorException.PERMISSION_DENIED) {
                finish()
            }
        } else if (throwable is SSLException || throwable is SSLHandshakeException || throwable is SSLKeyException) {
            QuickToast.show(getString(R.string.server_busy, 501))
        } else {
            val message = CommonUtils.getMessage(throwable)
            val builder = AlertDialog.Builder(this)
            builder.setMessage(message)
            builder.setPositiveButton(R.string.action_confirm) { dialogInterface, _ ->
                dialogInterface.dismiss()
                if (finishWhileDismiss) {
                    finish()
                }
            }
            builder.show()
        }
    }

    private fun tryUpdateDeviceId() {
        // The flag is cleared only after a successful upload, so a failed or skipped attempt is
        // retried on the next connectivity change; an empty device id is never sent.
        if (prefsHelper.needUpdateDeviceId()) {
            val deviceId = prefsHelper.getDeviceId()
            if (!TextUtils.isEmpty(deviceId)) {
                apiManager.registerDeviceId(deviceId)
                    .compose(this.bindToLifecycle())
                    .compose<Response>(RxUtils.mainAsync())
                    .subscribe(
                        { response ->
                            Timber.v("DeviceId is updated!")
                            prefsHelper.setNeedUpdateDeviceId(false)
                        },
                        { throwable ->
                            throwable.printStackTrace()
                            Timber.e(throwable.toString())
                            RemoteLogger.log("api/v1/device", throwable.toString())
                        }
                    )
            }
        }

    }

    /**
     * Polls at most once per 60000 ms and only while no unread notice is known. For example, with
     * the last check at time t, a call at t+30000 is skipped and one at t+61000 queries the
     * server. The timestamp advances only on success, so failures do not delay the next try.
     */
    fun checkNotifications() {
        if (userCenter.isLoggedIn) {
            val intervalMS = 60000
            val currentNotification = notificationSubject.value
            val now = System.currentTimeMillis()
            val timepass = now - prefsHelper.getLastCheckNotificationTimestamp()
            if (!currentNotification && timepass > intervalMS) {
                apiManager
                    .notices
                    .compose<Boolean>(RxUtils.mainAsync())
                    .compose<Boolean>(this.bindToLifecycle())
                    .subscribe(
                        { drawable ->
                            notificationSubject.onNext(drawable)
                            prefsHelper.updateLastCheckNotificationTimestamp()
                        }
                    ) { throwable ->
                        throwable.printStackTrace()
                        Timber.e(throwable.toString())
                    }
            }
        }
    }

    override fun onServiceConnected(name: ComponentName, binder: IBinder) {
        Timber.v("onServiceConnected:%s", name.className)
        // The cast assumes the service's binder is a DownloadService.Manager; any other binder
        // throws ClassCastException here.
        this.downloadManager = binder as DownloadService.Manager
    }

    override fun onServiceDisconnected(name: ComponentName) {
        Timber.v("onServiceDisconnected:%s", name.className)
        this.downloadManager = null
    }

    /**
     * Carries the free space, the server response and both ids from the combined stream into
     * onQueryOfflineProductResult.
     */
    private class OfflineProductQueryResult {
        internal var availableSize: Long = 0
        internal var data: JSON.DownloadData? = null
        internal var scoreId: Int = 0
        internal var courseId: Int = 0
    }
}
