/*
 * An activity that lists the user's friends as a selectable list and acts on the chosen ones: it
 * either removes them after a confirmation or shares a product with them. The "action" intent
 * extra picks the mode in onCreate, and any other value shows a toast and closes the screen. One
 * adapter instance holds the list and the selection; its selection stream enables the right
 * navigation button, and the API calls read its selections. The companion builds the share-mode
 * intent, starts it for a result, and reads back the share count set on success.
 */
package com.lanmeto.music2gather.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.GestureDetector
import butterknife.ButterKnife
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.adpater.FriendAndFollowAdapter
import com.lanmeto.music2gather.data.api.model.User
import com.lanmeto.music2gather.helper.CommonUtils
import com.lanmeto.music2gather.helper.QuickToast
import com.lanmeto.music2gather.options.ActionType
import com.lanmeto.music2gather.options.ProductType
import com.lanmeto.music2gather.options.RequestCode
import com.lanmeto.music2gather.rx.RxUtils
import com.lanmeto.music2gather.ui.M2GProgressDialog
import com.lanmeto.music2gather.ui.SearchBar
import kotlinx.android.synthetic.main.activity_edit_friends.*
import rx.android.schedulers.AndroidSchedulers

class EditFriendsActivity : CheckLoginActivity() {

    /**
     * Set in onCreate from the "action" extra; it stays null when there is no intent, which sends
     * the mode switch to its else branch and closes the screen.
     */
    private var actionType: ActionType? = null

    /**
     * Lazy, single instance shared by the list, the tap and selection streams, the search filter
     * and both API calls that read getSelections().
     */
    private val friendAdapter: FriendAndFollowAdapter by lazy {
        FriendAndFollowAdapter.Builder
                .with(this)
                .setSelectable(true) // make the adapter selectable
                .setEditUserPermissionAtFirstRow(false)
                .setShowFriendAndFollowHeaders(false)
                .build()
    }

    internal var searchBar: SearchBar? = null

    // swiping down adds the search bar on top of the list, once
    private val gestureDetector: GestureDetector by lazy {
        CommonUtils.createSwipeDownDetector(this@EditFriendsActivity, 2000f) {
            // The null check means the search bar is inserted only on the first qualifying swipe;
            // index 0 puts it before the list inside container.
            if (searchBar == null) {
                searchBar = createSearchBar()
                container.addView(searchBar, 0)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_friends)
        ButterKnife.bind(this)
        intent?.let {
            actionType = ActionType.from(it.getIntExtra("action", ActionType.UNKNOWN.code))
        }
        recyclerView.adapter = friendAdapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Returning false lets the RecyclerView still scroll and handle taps; the detector only
        // watches the touch stream.
        recyclerView.setOnTouchListener { v, event ->
            gestureDetector.onTouchEvent(event)
            false
        }

        // setup navigationBar
        navigationBar.setLeftAction { finish() }
        // The right action is enabled only while at least one friend is selected, and disabled
        // again when the selection empties.
        friendAdapter.selectionChanges()
                .map { !it.isEmpty() }
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ navigationBar.setRightActionEnabled(it) }, RxUtils.silentError())

        // A tap toggles selection by the user's uid, so the adapter tracks selections by uid
        // rather than by row position.
        friendAdapter.itemTapped()
                .compose(bindToLifecycle())
                .map { it.uid }
                .subscribe({ friendAdapter.toggleSelection(it) }, RxUtils.silentError())

        when (actionType) {
            ActionType.DELETE -> {
                navigationBar.setRightAction { removeFriendsWithAlert() }
                // Delete mode fills the list from userCenter.friends(), keeping the default
                // right-button text and title.
                userCenter.friends()
                        .compose(bindToLifecycle())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ friendAdapter.setFriends(it) }, RxUtils.silentError())
            }
            ActionType.SHARE -> {
                navigationBar.setRightActionText(R.string.submit)
                navigationBar.setRightAction { shareWithFriends() }
                navigationBar.setTitle(R.string.share_with_friends)

                // The progress dialog is dismissed on the first emitted list or on error, so it
                // closes on either outcome of the request.
                val dialog = M2GProgressDialog.show(this);
                apiManager.getSharableFriends(bundleType, productId)
                        .compose(bindToLifecycle<List<User>>())
                        .compose(RxUtils.mainAsync<List<User>>())
                        .doOnNext { dialog.dismiss() }
                        .doOnError { dialog.dismiss() }
                        .subscribe({ friendAdapter.setFriends(it) }, this::onError)
            }
            else -> {
                QuickToast.show("Unknown ActionType!")
                finish()
            }
        }
    }

    /**
     * Closes the screen as soon as a change reports the user is logged out.
     */
    override fun onLoginConnectionChanged(c: Change) {
        if (!c.isLoggedIn) {
            finish()
        }
    }


    /**
     * Read from the intent on each access; a missing "type" extra passes 0 to ProductType.from.
     */
    private val bundleType: ProductType
        get() = ProductType.from(intent.getIntExtra("type", 0))

    /**
     * Also read on each access; it defaults to 0 when "bundle_id" is absent.
     */
    private val productId: Int
        get() = intent.getIntExtra("bundle_id", 0)

    /**
     * Sends the current selections; the emitted Int is the share count handed to onShareOk.
     */
    private fun shareWithFriends() {
        val dialog = M2GProgressDialog.show(this);

        apiManager.shareWithFriends(bundleType, productId, friendAdapter.getSelections())
                .compose(bindToLifecycle<Int>())
                .compose(RxUtils.mainAsync<Int>())
                .doOnNext { dialog.dismiss() }
                .doOnError { dialog.dismiss() }
                .subscribe(this::onShareOk, this::onError)
    }

    private fun onShareOk(shares: Int) {
        QuickToast.showSuccess(R.string.share_ok)
        val intent = Intent()
        // The "share_count" extra is what getShareCount reads back in the caller's
        // onActivityResult.
        intent.putExtra("share_count", shares)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Only the confirm button goes on to removeFriends; cancel just closes the dialog.
     */
    private fun removeFriendsWithAlert() {
        AlertDialog.Builder(this)
                .setMessage(R.string.alert_delete_friends)
                .setPositiveButton(R.string.action_confirm) { dialog, which ->
                    dialog.dismiss()
                    removeFriends()
                }
                .setNegativeButton(R.string.action_cancel) { dialog, which -> dialog.dismiss() }
                .show()
    }

    private fun removeFriends() {
        // breakUp is followed by fetchFriends, so the snackbar appears only after both requests
        // succeed; either failure goes to onError.
        apiManager.breakUp(friendAdapter.getSelections())
                .flatMap { userCenter.fetchFriends() }
                .compose(bindToLifecycle<List<User>>())
                .compose(RxUtils.mainAsync<List<User>>())
                .subscribe({ Snackbar.make(rootView, R.string.friend_has_been_deleted, Snackbar.LENGTH_SHORT).show() }, this::onError)
    }

    /**
     * The subscriptions made here are bound to the activity lifecycle. Each text change sets the
     * adapter's filter, and a search action hides the keyboard.
     */
    fun createSearchBar(): SearchBar {
        val bar = SearchBar(this)
        bar.setHint(R.string.search_friend)

        bar.textChanges().map { it.toString() }
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle<String>())
                .subscribe({ friendAdapter.setFilter(it) }, RxUtils.silentError())

        bar.didSearch()
                .compose(bindToLifecycle<String>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ CommonUtils.hideKeyboard(bar.context, searchBar) })
        return bar
    }

    companion object {

        /**
         * 返回分享的歌曲个数，如果get不到就返回0
         */
        @JvmStatic
        fun getShareCount(intent: Intent): Int {
            return intent.getIntExtra("share_count", 0)
        }

        @JvmStatic
        fun getIntent(activity: Activity, type: ProductType, productId: Int): Intent {
            // Always sets the SHARE action, so intents built here open the share mode with the
            // given product type code and id.
            val intent = Intent(activity, EditFriendsActivity::class.java)
            intent.putExtra("type", type.code)
            intent.putExtra("bundle_id", productId)
            intent.putExtra("action", ActionType.SHARE.code)
            return intent
        }

        @JvmStatic
        fun shareProduct(activity: Activity, type: ProductType, productId: Int) {
            // The caller receives RequestCode.SHARE in onActivityResult and can pass the result
            // intent to getShareCount.
            activity.startActivityForResult(getIntent(activity, type, productId), RequestCode.SHARE)
        }
    }

}
