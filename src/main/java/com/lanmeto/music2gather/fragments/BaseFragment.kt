/*
 * Gives every app fragment shared injected services, a connectivity flag and helpers that forward
 * to the host activity. onCreate fills the injected fields, so they are unusable before it runs.
 * From each onResume a connectivity stream updates hasConnection and then calls the
 * onInternetConnectionChanged hook that subclasses override. The helpers cast the host to
 * BaseActivity and do nothing when the fragment is detached.
 */
package com.lanmeto.music2gather.fragments

import android.app.Activity
import android.net.NetworkInfo
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.widget.Toast
import com.lanmeto.music2gather.M2GApp
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.activities.BaseActivity
import com.lanmeto.music2gather.data.ModelRepo
import com.lanmeto.music2gather.data.api.ApiManager
import com.lanmeto.music2gather.helper.PrefsHelper
import com.lanmeto.music2gather.rx.RxBus
import com.lanmeto.music2gather.rx.RxNotificationCenter
import com.lanmeto.music2gather.rx.RxUserCenter
import com.lanmeto.music2gather.rx.RxUtils
import com.github.pwittchen.reactivenetwork.library.Connectivity
import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork
import com.trello.rxlifecycle.components.support.RxFragment
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import javax.inject.Inject
import rx.Observable

open class BaseFragment : RxFragment() {

    /**
     * These lateinit fields are only set by the injection in onCreate; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var userCenter: RxUserCenter
    @Inject
    lateinit var prefsHelper: PrefsHelper
    @Inject
    lateinit var notificationCenter: RxNotificationCenter
    @Inject
    lateinit var modelRepo: ModelRepo
    @Inject
    lateinit var apiManager: ApiManager
    @Inject
    lateinit var rxBus: RxBus

    /**
     * Lazy, so the provider is built on first use rather than during construction.
     */
    protected val scopeProvider by lazy { AndroidLifecycleScopeProvider.from(this) }

    /**
     * Default does nothing; it runs for each connectivity state the onResume subscription
     * delivers, after hasConnection is updated.
     */
    protected open fun onInternetConnectionChanged(hasConnection: Boolean) = Unit

    @Deprecated("")
    protected fun isLogin(): Boolean {
        // A null or empty token both count as not logged in.
        return !TextUtils.isEmpty(prefsHelper.getToken())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection follows super.onCreate, and all the injected fields depend on it.
        M2GApp.getInstance().appComponent.inject(this)
    }

    /**
     * Starts false, so runWithInternetConnection shows the no-connection toast until the first
     * connectivity event arrives.
     */
    protected var hasConnection = false
    override fun onResume() {
        super.onResume()
        // A new subscription is made on every resume; bindToLifecycle ends it at the matching
        // lifecycle event, so resumes do not stack subscriptions. Any state but CONNECTED, for
        // example CONNECTING, counts as no connection.
        ReactiveNetwork.observeNetworkConnectivity(M2GApp.getInstance())
                .compose(RxUtils.mainAsync())
                .compose(this.bindToLifecycle<Connectivity>())
                .subscribe { connectivity ->
                    val hasConnection = connectivity.state == NetworkInfo.State.CONNECTED
                    // The field is written before the hook so overrides that read hasConnection
                    // see the new value.
                    this@BaseFragment.hasConnection = hasConnection
                    onInternetConnectionChanged(hasConnection)
                }
    }

    protected fun notificationChanges(): Observable<Boolean> {
        // With no host activity this falls back to a single false value.
        return (activity as BaseActivity?)?.notificationChanges() ?: Observable.just(false)
    }

    protected fun runWithActivity(function: (FragmentActivity) -> Unit) {
        // When detached, the function is silently skipped.
        val activity = this.activity ?: return
        function.invoke(activity)
    }

    fun runWithInternetConnection(function: (Activity) -> Unit) {
        val activity = this.activity
        // A detached fragment does nothing, not even the toast.
        if (activity != null) {
            if (hasConnection) {
                function.invoke(activity)
            } else {
                Toast.makeText(context, R.string.no_internet_connection, Toast.LENGTH_SHORT).show()
            }
        }
    }

    protected fun finishActivity() {
        val activity = this.activity ?: return
        activity.finish()
    }

    /**
     * Errors are handed to the host activity's handler and dropped when detached.
     */
    fun onError(e: Throwable) {
        (activity as BaseActivity?)?.onError(e)
    }

    protected fun checkNotifications() {
        (activity as BaseActivity?)?.checkNotifications()
    }

    protected fun setScreenTouchEnabled(enabled: Boolean) {
        (activity as BaseActivity?)?.setScreenTouchEnabled(enabled)
    }
}
