/*
 * Shows and edits the comment thread of one product, chosen by the product type, id and publisher
 * flag read from the launching intent. onCreate must set type, pid and comments before any
 * request, since every API call uses them. Posting, deleting, refreshing and paging all end in
 * setPaginationComments, which replaces the adapter's data and broadcasts the server's total over
 * RxBus. The adapter calls back for delete, next page and avatar taps, and leaving the screen
 * returns the latest count to the caller.
 */
package com.lanmeto.music2gather.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.adpater.CommentAdapter
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.PaginationItems
import com.lanmeto.music2gather.data.event.ProductPropertyCount
import com.lanmeto.music2gather.helper.CommonUtils
import com.lanmeto.music2gather.helper.QuickToast
import com.lanmeto.music2gather.options.ProductType
import com.lanmeto.music2gather.options.RequestCode
import com.lanmeto.music2gather.rx.RxUtils
import com.lanmeto.music2gather.ui.M2GProgressDialog
import com.lanmeto.music2gather.ui.NavigationBar
import com.jakewharton.rxbinding.widget.RxTextView
import com.michaelflisar.rxbus2.RxBus

import rx.functions.Action1

import timber.log.Timber

class CommentActivity : BaseActivity() {

  private lateinit var commentAdapter: CommentAdapter

  private lateinit var type: ProductType

  private var pid = 0

  /**
   * Latest comment count known here; it is returned to the caller on back and updated from the add
   * and delete responses.
   */
  private var comments = 0

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_comment)

    findViewById<NavigationBar>(R.id.navigationBar).setLeftAction { onBackPressed() }

    // recycler view
    findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)

    // clear comment
    findViewById<ImageButton>(R.id.clearCommentButton).setOnClickListener {
      (findViewById<EditText>(R.id.commentEdit)).setText(null)
    }

    // submit comment
    findViewById<Button>(R.id.submitButton).setOnClickListener {
      sendComment()
    }

    // get parameters
    type = ProductType.from(
        intent.getIntExtra(PARAM_PRODUCT_TYPE, 0)
    )
    pid = intent.getIntExtra(PARAM_PRODUCT_ID, 0)
    // RES_COMMENTS and PARAM_COMMENTS are the same key, so this reads the count that getIntent
    // stored at launch, or 0 if it is absent.
    comments = getComments(intent)
    val isPublisher = intent.getBooleanExtra(PARAM_IS_PUBLISHER, false)
    val uid = prefsHelper.getUid()

    // The callbacks receive a comment id for delete, a page number for paging and a user id for
    // avatar taps.
    commentAdapter = CommentAdapter(
        uid,
        isPublisher,
        findViewById<RecyclerView>(R.id.recyclerView),
        Action1<Int> {onDeleteComment(it)},
        Action1<Int> {onLoadNext(it)},
        Action1<Int> {onAvatarClicked(it)}
    )

    findViewById<RecyclerView>(R.id.recyclerView).adapter = commentAdapter

    val commentEdit = findViewById<EditText>(R.id.commentEdit)
    // listen for comment text change
    RxTextView.textChanges(commentEdit)
        .map {
          // isEmpty is true only for null or zero length, so whitespace-only text still enables
          // submit.
          !TextUtils.isEmpty(it)
        }
        .compose(bindToLifecycle<Boolean>())
        .subscribe {
          findViewById<Button>(R.id.submitButton).isEnabled = it
          // The clear button is hidden first and shown again only for non-empty text, so each
          // emission sets its state.
          findViewById<ImageButton>(R.id.clearCommentButton).visibility = View.GONE
          if (it) {
            findViewById<ImageButton>(R.id.clearCommentButton).visibility = View.VISIBLE
          }
        }


  }

  /**
   * 當監聽到登出事件時，要將Activity關閉
   */
  override fun onLogout() {
    super.onLogout()
    finish()
  }

  /**
   * The list is fetched here only when the reported state is connected; a lost connection leaves
   * the current list as it is.
   */
  override fun onInternetConnectionChanged(hasConnection: Boolean) {
    super.onInternetConnectionChanged(hasConnection)

    if (hasConnection) {
      refresh()
    }
  }

  /**
   * The navigation bar's left action also routes here, so both ways out return RESULT_OK with the
   * current count.
   */
  override fun onBackPressed() {
    val data = Intent()
    data.putExtra(RES_COMMENTS, comments)
    setResult(Activity.RESULT_OK, data)
    finish()
  }

  /**
   * submit comment
   */
  private fun sendComment() {
    val comment = (findViewById<EditText>(R.id.commentEdit)).text.toString()
    val dialog = M2GProgressDialog.show(this)
    // The add request emits the new count, which is stored before page 1 is fetched again so the
    // list shows the new comment.
    apiManager
        .addComment(type, pid, comment)
        .doOnNext {
          comments = it
        }
        .flatMap {
          apiManager.getComments(type, pid, 1)
        }
        .compose(bindToLifecycle())
        .compose(RxUtils.mainAsync())
        .doOnNext {dialog.dismiss()}
        .doOnError {dialog.dismiss()}
        .doOnNext {
          CommonUtils.hideKeyboard(this, findViewById<EditText>(R.id.commentEdit))
        }
        .doOnNext { (findViewById<EditText>(R.id.commentEdit)).setText(null) }
        .subscribe(
            {
              setPaginationComments(it)
            },
            {
              onError(it)
            }
        )
  }

  /**
   * refresh list
   */
  private fun refresh() {
        val dialog = M2GProgressDialog.show(this)

    // Reloading starts again at page 1, and the adapter's data is replaced with the result.
    apiManager.getComments(type, pid, 1)
        .compose(bindToLifecycle())
        .compose(RxUtils.mainAsync())
        .doOnNext {dialog.dismiss()}
        .doOnError {dialog.dismiss()}
        .subscribe(
            {
              setPaginationComments(it)
            },
            {
              onError(it)
            }
        )
  }

  /**
   * 點開 avatar 進入個人頁
   */
  private fun onAvatarClicked(uid: Int) {
    Timber.d("onAvatarClicked, uid:%d", uid)
    UserContentActivity.openWithUid(this, uid)
  }

  /**
   * The count broadcast uses totalEntries from the server page, not the comments field.
   */
  private fun setPaginationComments(paginationComments: PaginationItems<JSON.Comment>) {
    commentAdapter.setPaginationItems(paginationComments)
    // post the new comment count
    RxBus.get().send(ProductPropertyCount.createCommentCount(pid, paginationComments.totalEntries, type))
  }

  /**
   * load next page
   */
  private fun onLoadNext(page: Int) {
    // Paging shows no progress dialog, unlike posting, deleting and refreshing.
    apiManager
        .getComments(type, pid, page)
        .compose(bindToLifecycle())
        .compose(RxUtils.mainAsync())
        .subscribe(
            {
              setPaginationComments(it)
            },
            {
              onError(it)
            }
        )
  }

  /**
   * 移除comment, 要求用戶確認
   */
  private fun onDeleteComment(commentId: Int) {
    // Deletion runs only from the positive button; cancel just closes the dialog.
    val builder = AlertDialog.Builder(this)
    builder.setMessage(R.string.alert_delete_comment)
    builder.setPositiveButton(R.string.action_confirm) { dialog, _ ->
      dialog.dismiss()
      deleteComment(commentId)
    }
    builder.setNegativeButton(R.string.action_cancel) {dialog, _ ->
      dialog.dismiss()
    }
    builder.show()
  }

  /**
   * delete comment action
   */
  private fun deleteComment(commentId: Int) {
        val dialog = M2GProgressDialog.show(this)

    // The delete response also emits the new count, then page 1 is fetched again so the removed
    // comment disappears.
    apiManager.deleteComment(type, pid, commentId)
        .doOnNext {
          comments = it
        }
        .flatMap {
          apiManager.getComments(type, pid, 1)
        }
        .compose(bindToLifecycle())
        .compose(RxUtils.mainAsync())
        .doOnNext {dialog.dismiss()}
        .doOnError {dialog.dismiss()}
        .doOnNext {
          QuickToast.showSuccess(R.string.delete_comment_ok)
        }
        .subscribe(
            {
              setPaginationComments(it)
            },
            {
              onError(it)
            }
        )
  }

  companion object {

    private const val RES_COMMENTS = "comments"

    private const val PARAM_PRODUCT_TYPE = "type"

    private const val PARAM_PRODUCT_ID = "bundle_id"

    private const val PARAM_COMMENTS = "comments"

    private const val PARAM_IS_PUBLISHER = "is_publisher"

    fun openForGym(activity: Activity, gid: Int, comments: Int) {
      open(activity, ProductType.GYM, gid, comments, false)
    }

    fun openForGymUser(activity: Activity, user: JSON.QuizGymUser) {
      // Gym-user comments are addressed by the user's summaryId under the GYM_SUMMARY type.
      open(activity, ProductType.GYM_SUMMARY, user.summaryId, user.comments, false)
    }

    /**
     * get result comments value
     */
    fun getComments(intent: Intent): Int {
      // Callers can pass the result intent from onActivityResult to this; it returns 0 if no count
      // was set.
      return intent.getIntExtra(RES_COMMENTS, 0)
    }

    fun open(activity: Activity, type: ProductType, productId: Int, comments: Int, isPublisher: Boolean) {
      // The result comes back under RequestCode.COMMENTS, so the caller must match that code
      // before reading the count.
      activity.startActivityForResult(getIntent(activity, type, productId, comments, isPublisher),
          RequestCode.COMMENTS)
    }

    fun getIntent(activity: Activity, type: ProductType, productId: Int, comments: Int, isPublisher: Boolean): Intent {
      val intent = Intent(activity, CommentActivity::class.java)
      // The type is stored as its code and turned back into a ProductType with ProductType.from in
      // onCreate.
      intent.putExtra(PARAM_PRODUCT_TYPE, type.code)
      intent.putExtra(PARAM_PRODUCT_ID, productId)
      intent.putExtra(PARAM_COMMENTS, comments)
      intent.putExtra(PARAM_IS_PUBLISHER, isPublisher)
      return intent
    }
  }
}
