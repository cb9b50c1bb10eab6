/*
 * Loads one shop by id from ModelRepo on the io scheduler and publishes the shop, its sheets and
 * its courses through separate LiveData. It caches the title, owner id and owner introduction from
 * the last successful load for the follow, search and about actions. Like and follow results, and
 * every error, go to their own LiveData, and all subscriptions are collected in one
 * CompositeDisposable that is cleared in onCleared.
 */
package com.lanmeto.music2gather.viewmodels

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import com.lanmeto.music2gather.M2GApp
import com.lanmeto.music2gather.data.ModelRepo
import com.lanmeto.music2gather.data.ToggleFollowResult
import com.lanmeto.music2gather.data.api.model.InShop
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.helper.ActivityHelper
import com.lanmeto.music2gather.view.activities.InShopSearchActivity
import hu.akarnokd.rxjava.interop.RxJavaInterop
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class NU1ViewModel : ViewModel() {

    /**
     * Filled by the injection in init, so it is set before setId or any action runs.
     */
    @Inject lateinit var modelRepo: ModelRepo

    private val compositeDisposable = CompositeDisposable()

    private val inShopLiveData = MutableLiveData<InShop>()
    private val coursesLiveData = MutableLiveData<Array<JSON.Product>>()
    private val sheetsLiveData = MutableLiveData<Array<JSON.Product>>()
    private val errorLiveData = MutableLiveData<Throwable>()
    private val likeLiveData = MutableLiveData<JSON.LikeResult>()
    private val followLiveData = MutableLiveData<ToggleFollowResult>()

    /**
     * Starts at 0, so setId(0) on a new instance triggers no load. title, ownerId and aboutOwner
     * keep their defaults until a load succeeds.
     */
    private var id = 0
    private var title = ""
    private var ownerId = 0
    private var aboutOwner = ""

    init {
        M2GApp.getInstance().appComponent.inject(this)
    }

    fun setId(id: Int) {
        if (this.id != id) {
            this.id = id
            refresh()
        }
    }

    fun refresh() {
        // Runs on the io scheduler, so results go out with postValue. Any error is sent to
        // errorLiveData and the data streams keep their old values.
        val disposable = modelRepo.getInShop(id)
                .subscribeOn(Schedulers.io())
                .subscribe({ r ->
                    title = r.inShop.title
                    ownerId = r.inShop.owner.id
                    aboutOwner = r.inShop.owner.introduction

                    inShopLiveData.postValue(r.inShop)
                    sheetsLiveData.postValue(r.sheets)
                    coursesLiveData.postValue(r.courses)
                }, { t -> errorLiveData.postValue(t) })

        compositeDisposable.add(disposable)
    }

    fun toggleFollow() {
        // Uses ownerId from the last loaded shop. The repository result is turned into a Single
        // and bridged into an RxJava 2 Single so it fits the shared CompositeDisposable.
        val disposable = RxJavaInterop.toV2Single(modelRepo.toggleFollow(ownerId).toSingle())
                .subscribeOn(Schedulers.io())
                .subscribe({ r ->
                    followLiveData.postValue(r)
                }, { t -> errorLiveData.postValue(t) })

        compositeDisposable.add(disposable)
    }

    fun toggleLike() {
        val disposable = modelRepo.toggleShopLike(id)
                .subscribeOn(Schedulers.io())
                .subscribe({ r ->
                    likeLiveData.postValue(r)
                }, { t -> errorLiveData.postValue(t) })

        compositeDisposable.add(disposable)
    }

    fun getInShopLiveData(): LiveData<InShop> {
        return inShopLiveData
    }

    fun getCoursesLiveData(): LiveData<Array<JSON.Product>> {
        return coursesLiveData
    }

    fun getSheetsLiveData(): LiveData<Array<JSON.Product>> {
        return sheetsLiveData
    }

    fun getLikeLiveData(): LiveData<JSON.LikeResult> {
        return likeLiveData
    }

    fun getFollowLiveData(): LiveData<ToggleFollowResult> {
        return followLiveData
    }

    fun search(ctx: Context) {
        InShopSearchActivity.open(ctx, id, title)
    }

    fun openTrendingCourses(ctx: Context) {
        InShopSearchActivity.openAllCourses(ctx, id, title)
    }

    fun openAllNewScores(ctx: Context) {
        InShopSearchActivity.openAllSheets(ctx, id, title)
    }

    fun openAbout(ctx: Context) {
        ActivityHelper.openAboutDialog(ctx, aboutOwner)
    }

    override fun onCleared() {
        super.onCleared()
        // clear disposes pending loads and toggles so none of them posts after the ViewModel is
        // gone.
        compositeDisposable.clear()
    }
}
