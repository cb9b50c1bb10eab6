/*
 * Gives each view model injected dependencies, RxJava 2 and RxJava 1 subscription containers, and
 * loading and error LiveData. Subclasses add their requests to the containers, which are cleared
 * with the view model.
 */
package com.lanmeto.music2gather.viewmodels

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import com.lanmeto.music2gather.M2GApp
import com.lanmeto.music2gather.data.ModelRepo
import com.lanmeto.music2gather.helper.PrefsHelper
import com.lanmeto.music2gather.options.LoadingType
import com.lanmeto.music2gather.rx.RxUserCenter

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import rx.subscriptions.CompositeSubscription

open class BaseViewModel : ViewModel() {
    @Inject lateinit var modelRepo: ModelRepo
    @Inject lateinit var prefsHelper: PrefsHelper
    @Inject lateinit var userCenter: RxUserCenter

    protected val compositeDisposable = CompositeDisposable()
    protected val compositeSubscription = CompositeSubscription()

    private val isLoadingLiveData = MutableLiveData<LoadingType>()

    private val errorLiveData = MutableLiveData<Throwable>()

    val loading: LiveData<LoadingType> = isLoadingLiveData

    val error: LiveData<Throwable> = errorLiveData

    init {
        // Injection runs in the base constructor, so the lateinit fields are set before any
        // subclass init block, such as a fetch on creation, runs.
        M2GApp.getInstance().appComponent.inject(this)
        isLoadingLiveData.value = LoadingType.NONE
    }

    protected fun setLoading(type: LoadingType) {
        // Uses setValue, so callers must be on the main thread.
        isLoadingLiveData.value = type
    }

    protected fun setError(throwable: Throwable) {
        // Uses postValue, so errors may be reported from any thread.
        errorLiveData.postValue(throwable)
    }

    override fun onCleared() {
        super.onCleared()
        // Clearing both containers disposes pending requests, so their callbacks do not run after
        // the owner is gone.
        compositeDisposable.clear()
        compositeSubscription.clear()
    }
}
