/*
 * Lets the user pick which friends may access one piece of content, identified by a product type
 * code and an id carried in the launch intent. Each resume loads the friend list into the adapter,
 * then fetches the set of allowed friend ids and marks them as selected. Tapping a friend flips
 * that friend's access on the server and then re-fetches the whole allowed set to redraw the
 * selection. A progress dialog covers each request and is dismissed on the first result or on an
 * error.
 */
package com.lanmeto.music2gather.activities

import android.app.Activity
import android.content.Intent
import com.lanmeto.music2gather.adpater.FriendAndFollowAdapter
import com.lanmeto.music2gather.options.ProductType
import com.lanmeto.music2gather.rx.RxUtils
import com.lanmeto.music2gather.ui.M2GProgressDialog
import rx.Observable

class ContentPermissionDetailActivity : AbstractPermissionDetailActivity() {

  override fun onResume() {
    super.onResume()
    refresh()
  }

  companion object {
    private const val KEY_TYPE = "type"
    private const val KEY_ID = "bundle_id"

    /**
     * Both extras should be set: the getters below read them with a default of 0 when they are
     * missing.
     */
    fun open(activity: Activity, type: ProductType, pid: Int) {
      val intent = Intent(activity, ContentPermissionDetailActivity::class.java)
      intent.putExtra(KEY_TYPE, type.code)
      intent.putExtra(KEY_ID, pid)
      activity.startActivity(intent)
    }
  }

  override fun onItemTapped(itemTap: FriendAndFollowAdapter.ItemTap) {
    val progress = M2GProgressDialog.show(this)
    // Sends the inverse of the row's current selected flag, so tapping a checked friend removes
    // access. The selection is then rebuilt from a fresh server fetch rather than changed locally.
    apiManager
      .setContentAccessibleFriend(type, id, itemTap.uid, !itemTap.selected)
      .flatMap { accessibleFriends }
      .compose(bindToLifecycle())
      .compose(RxUtils.mainAsync())
      .doOnNext { progress.dismiss() }
      .doOnError { progress.dismiss() }
      .subscribe({ set -> setSelection(set) }) { e -> onError(e) }
  }

  /**
   * Read from the intent on every access, so it is never cached.
   */
  private val type: ProductType
    get() = ProductType.from(intent.getIntExtra(KEY_TYPE, 0))

  private val id: Int
    get() = intent.getIntExtra(KEY_ID, 0)

  private fun refresh() {
    val progress = M2GProgressDialog.show(this)
    // Friends are put on the adapter before the allowed set is fetched, so the selection is
    // applied to an already filled list.
    userCenter.friends()
      .compose(RxUtils.mainAsync())
      .doOnNext { list -> this.friendAdapter.setFriends(list) }
      .flatMap { accessibleFriends.compose(RxUtils.mainAsync()) }
      .compose(bindToLifecycle())
      .doOnNext { progress.dismiss() }
      .doOnError { progress.dismiss() }
      .subscribe({ set -> setSelection(set) }) { e -> onError(e) }
  }

  /**
   * Each access builds a new request. It keeps only ids of entries flagged isAllowed: users 3
   * (allowed) and 7 (not allowed) give {3}.
   */
  private val accessibleFriends: Observable<Set<Int>>
    get() = this.apiManager
      .getContentAccessibleFriends(type, id)
      .map { list ->
        val set = HashSet<Int>()
        for (user in list) {
          if (user.isAllowed) {
            set.add(user.id)
          }
        }
        set
      }

}
