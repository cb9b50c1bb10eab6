/*
 * Shows the offline products in a list that the search bar filters and the user can multi-select,
 * then removes the selected ones after a confirmation. Search text drives the adapter's filter,
 * and each selection change updates the navigation bar's right action and subtitle count. On
 * confirmation, the adapter's selected ids go to deleteOfflineProducts, which runs through
 * RxUtils.mainAsync and is bound to the lifecycle. Deletion detaches the current user from each
 * product inside a Realm transaction, deletes that user's sheet files, and removes the product
 * directory once no user remains.
 */
package com.lanmeto.music2gather.activities

import android.app.AlertDialog
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.adpater.OfflineProductAdapter
import com.lanmeto.music2gather.data.store.OfflineProduct
import com.lanmeto.music2gather.data.store.OfflineSheets
import com.lanmeto.music2gather.helper.CommonUtils
import com.lanmeto.music2gather.helper.QuickToast
import com.lanmeto.music2gather.options.DownloadStatus
import com.lanmeto.music2gather.options.ProductType
import com.lanmeto.music2gather.rx.RxUtils
import io.realm.Realm
import java.io.File
import kotlinx.android.synthetic.main.activity_offline_list.*
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import org.apache.commons.io.FileUtils.deleteDirectory
import org.apache.commons.io.FileUtils.forceDelete
import timber.log.Timber

class OfflineListActivity : BaseActivity() {

    /**
     * Format string that receives the selected count through format(it) in the selection
     * subscriber.
     */
    private val selectQtyFormat by lazy { getString(R.string.selected_records) }
    /**
     * Lazy so that prefsHelper is read on first use in onCreate, giving the adapter the current
     * uid.
     */
    val productAdapter by lazy { OfflineProductAdapter(prefsHelper.getUid()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline_list)

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = productAdapter
        navigationBar.setLeftAction { finish() }
        navigationBar.setRightAction {
            promptRemoveSelections()
        }

        // Every text change replaces the adapter's filter, and bindToLifecycle ends the
        // subscription with the activity.
        searchBar.textChanges()
                .compose(bindToLifecycle())
                .subscribe { productAdapter.setFilter(it.toString()) }

        // Only the count is used: with 3 selected, the right action is enabled and the subtitle
        // shows 3. With 0 it is disabled, so removal can't start with nothing selected.
        productAdapter.selectionChanges()
                .map { it.size }
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    navigationBar.setRightActionEnabled(it > 0)
                    navigationBar.setSubtitle(selectQtyFormat.format(it))
                    navigationBar.setSubtitleVisible(true)
                }
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard opened from the search bar whenever the screen leaves the foreground.
        CommonUtils.hideKeyboard(this, searchBar)
    }

    private fun promptRemoveSelections() {
        AlertDialog.Builder(this).apply {
            setMessage(R.string.confirm_to_remove_file)
            setPositiveButton(R.string.button_ok, { _, _ ->
                val ids = productAdapter.selections

                // The selection is read at click time. On success the selection is cleared, a
                // toast is shown and the screen closes.
                deleteOfflineProducts(ids)
                        .compose(RxUtils.mainAsync())
                        .compose(bindToLifecycle())
                        .subscribe({
                            productAdapter.clearSelections()
                            QuickToast.showSuccess(R.string.remove_file_successfully)
                            finish()
                        }, {
                            onError(it)
                        })
            })
            setNegativeButton(R.string.action_cancel, { _, _ -> })
            show()
        }
    }

    fun deleteOfflineProducts(ids: Set<String>): Observable<Void> {
        // Work runs on subscription. It emits one null and completes, or errors if no user is
        // logged in.
        return Observable.create({
            val realm = Realm.getDefaultInstance()
            val user = userCenter.currentUser(realm)
            if (user == null) {
                it.onError(RuntimeException())
            } else {
                // Ids without a stored product are dropped.
                val products = ids.map{ OfflineProduct.findById(realm, it) }
                        .filterNotNull()

                for(product in products){
                    // Each product gets its own transaction, committed before any file is deleted.
                    realm.beginTransaction()
                    product.progress = 999
                    product.users.remove(user)
                    // Once the last user is removed, status goes back to INIT.
                    if(product.users.isEmpty()){
                        product.status = DownloadStatus.INIT.name
                    }
                    realm.commitTransaction()

                    // 連同樂譜一起刪除
                    val type = ProductType.from(product.type)
                    // Sheets are looked up by this user's id, so only that user's sheet files are
                    // deleted.
                    val sheets = OfflineSheets.find(realm, user.id, product.pid, type)
                    if (sheets != null) {
                        for (path in sheets.localPaths) {
                            // A failed file delete is logged and the loop moves on to the
                            // remaining paths.
                            try {
                                forceDelete(File(path.rawValue))
                                Timber.d("\u522a\u9664Sheet:%s", path.rawValue)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Timber.e(e.toString())
                            }
                        }
                    }

                    // The shared product directory is deleted only when no other user still holds
                    // the product.
                    if(product.users.isEmpty()){
                        val localPath = product.localPath
                        if(!TextUtils.isEmpty(localPath)){
                            Timber.d("\u7ba0\u88ab\u522a\u9664... %s", localPath)

                            try {
                                deleteDirectory(File(localPath))
                            }
                            catch (e: Exception) {
                                e.printStackTrace()
                                Timber.e(e.toString())
                            }
                            Timber.v("\u522a\u9664\u6210\u529f:%s", localPath)
                        }
                    }

                }

                it.onNext(null)
                it.onCompleted()
            }
            // Reached on both the error and success paths, after the subscriber has been notified.
            realm.close()
        })
    }
}
