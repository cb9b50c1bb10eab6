/*
 * Keeps the main screen's selected bottom tab and an offline-mode flag as LiveData; toggleOffline
 * flips the flag and shows a hint only the first time.
 */
package com.lanmeto.music2gather.viewmodels

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.content.Context
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.helper.QuickAlert

class MainViewModel : BaseViewModel() {

    private var tabIndex: MutableLiveData<Int> = MutableLiveData()

    private val offlineModeLiveData = MutableLiveData<Boolean>()

    init {
        // postValue applies later on the main thread, so the value stays null until then, and
        // toggleOffline reads null as false.
        offlineModeLiveData.postValue(false)
    }

    val bottomTabIndex: LiveData<Int>
        get() = tabIndex

    fun setBottomTabIndex(index: Int) {
        val find = tabIndex.value
        // Equal values are skipped so observers are not notified again; for example, tab 2 set to
        // 2 emits nothing.
        if (find == null || find != index) {
            tabIndex.value = index
        }
    }

    fun subscribeOfflineChanges(owner: LifecycleOwner, observer: (Boolean?) -> Unit) {
        offlineModeLiveData.observe(owner, Observer { observer(it) })
    }

    fun toggleOffline(ctx: Context) {
        val value = offlineModeLiveData.value ?: false
        offlineModeLiveData.postValue(!value)

        if (!prefsHelper.isPromptOfflineHint()) {
            prefsHelper.setShowOfflineHint()
            QuickAlert.show(ctx, R.string.prompt_offline_hint)
        }
    }
}
