/*
 * Loads one page of in-shop items per call and publishes each page through LiveData.
 */
package com.lanmeto.music2gather.viewmodels

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.lanmeto.music2gather.data.api.model.InShop
import com.lanmeto.music2gather.data.api.model.PaginationItems

import io.reactivex.schedulers.Schedulers

class InShopListViewModel : BaseViewModel() {

	private val paginationData = MutableLiveData<PaginationItems<InShop>>()
	val paginationLiveData: LiveData<PaginationItems<InShop>> = paginationData

	fun load(page: Int) {
		// No observeOn is applied, so results arrive on an io thread; that is why postValue is
		// used rather than setting the value directly.
		compositeDisposable.add(modelRepo.getInShops(page)
				.subscribeOn(Schedulers.io())
				.subscribe({ resp ->
					paginationData.postValue(resp)
				}, {
					setError(it)
				}))
	}
}
