/*
 * Reports whether the signed-in user has any ongoing offline download. Each auth event other than
 * LOGOUT opens a fresh Realm, queries ongoing OfflineProduct rows for the stored uid and attaches
 * one shared listener, which posts whether the results are non-empty. LOGOUT and onCleared detach
 * the listener and close the Realm.
 */
package com.lanmeto.music2gather.viewmodels

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import com.lanmeto.music2gather.data.event.AuthChanged
import com.lanmeto.music2gather.data.store.OfflineProduct
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

class MyViewModel : BaseViewModel() {

    private var offlineProducts: RealmResults<OfflineProduct>? = null
    private var realm: Realm? = null
    private val hasOngoingDownloadLiveData = MutableLiveData<Boolean>()
    /**
     * A single instance is kept so the same listener object can be removed from whichever results
     * it was added to.
     */
    private val productChangeListener = ProductChangeListener()

    init {
        // Auth events are handled on the main thread, so the Realm opened in onAuthChanged belongs
        // to that thread.
        val subscription = userCenter.authChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { onAuthChanged(it) },
                        {}
                )
        compositeSubscription.add(subscription)
    }

    fun subscribeHasOngoingDownload(owner: LifecycleOwner, observer: (Boolean?) -> Unit) {
        hasOngoingDownloadLiveData.observe(owner, Observer { observer(it) })
    }

    private fun onAuthChanged(it: AuthChanged) {
        if (it == AuthChanged.LOGOUT) {
            Timber.v("MyFragment, got logout")
            offlineProducts?.removeChangeListener(productChangeListener)
            offlineProducts = null
            realm?.close()
            realm = null
        }
        else {
            // The listener is detached from the old results, and the new Realm is opened before
            // the previous one closes, so no results stay attached to a closed Realm.
            offlineProducts?.removeChangeListener(productChangeListener)
            val previousRealm = realm
            val newRealm = Realm.getDefaultInstance()
            realm = newRealm
            offlineProducts = OfflineProduct.findOngoing(newRealm, prefsHelper.getUid())
            offlineProducts?.addChangeListener(productChangeListener)
            previousRealm?.close()
        }
    }

    override fun onCleared() {
        super.onCleared()
        offlineProducts?.removeChangeListener(productChangeListener)
        realm?.close()
    }

    private inner class ProductChangeListener: RealmChangeListener<RealmResults<OfflineProduct>> {
        override fun onChange(results: RealmResults<OfflineProduct>){
            if (results.isEmpty()) {
                hasOngoingDownloadLiveData.postValue(false)
            }
            else {
                hasOngoingDownloadLiveData.postValue(true)
            }
        }
    }
}
