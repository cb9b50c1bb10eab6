/*
 * Screen for finding a user by keyword and sending them a friend invitation. Submitting a search
 * shows a progress dialog and calls searchUser. Its result goes to setUser, which fills the result
 * card, stores friendId and calls updateFriendship to show the matching action. The add button
 * then calls onAddFriend, which sends the invitation to the stored friendId, so a search must
 * succeed before inviting. Clearing the search text hides both the result card and the not-found
 * message.
 */
package com.lanmeto.music2gather.activities

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.text.TextUtils
import android.view.View
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.User
import com.lanmeto.music2gather.helper.loadAvatar
import com.lanmeto.music2gather.options.Friendship
import com.lanmeto.music2gather.rx.RxUtils
import com.lanmeto.music2gather.ui.M2GProgressDialog
import kotlinx.android.synthetic.main.activity_add_friend.*

class AddFriendActivity : BaseActivity() {

    // Stays 0 until setUser finds someone. The add button sits in the hidden result container, so
    // it cannot be pressed before that.
    private var friendId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_friend)

        addFriendButton.setOnClickListener { onAddFriend() }

        resultContainer.visibility = View.GONE

        searchBar.didSearch()
                .compose(bindToLifecycle<String>())
                .subscribe { keyword -> searchUser(keyword) }
        // Only empty text passes the filter, so typing does not hide a result that is already
        // shown.
        searchBar.textChanges()
                .compose(bindToLifecycle<CharSequence>())
                .filter { TextUtils.isEmpty(it) }
                .subscribe {
                    resultContainer.visibility = View.GONE
                    noSuchUserView.visibility = View.GONE
                }
    }

    // Closes the screen on logout so a found user is not left on screen.
    override fun onLogout() {
        super.onLogout()
        finish()
    }

    private fun searchUser(keyword: String) {
        // The dialog is dismissed in both doOnNext and doOnError, so it closes whether the search
        // succeeds or fails.
        val progressDialog = M2GProgressDialog.show(this)
        apiManager.searchUser(keyword)
                .compose(bindToLifecycle<User>())
                .compose(RxUtils.mainAsync<User>())
                .doOnNext { progressDialog.dismiss() }
                .doOnError { progressDialog.dismiss() }
                .subscribe({ user -> setUser(user) }) { this@AddFriendActivity.onError(it) }
    }

    // Hides all three views first, then shows exactly one. For example, INVITED shows invitedView,
    // and any state other than NONE or INVITED shows isFriendView.
    private fun updateFriendship(friendship: Friendship) {
        isFriendView.visibility = View.GONE
        addFriendButton.visibility = View.GONE
        invitedView.visibility = View.GONE
        when (friendship) {
            Friendship.NONE -> addFriendButton.visibility = View.VISIBLE
            Friendship.INVITED -> invitedView.visibility = View.VISIBLE
            else -> isFriendView.visibility = View.VISIBLE
        }
    }

    // A null user means no match: the result card is hidden and the not-found message is shown.
    private fun setUser(friend: User?) {
        loadingView.hide()
        if (friend != null) {
            resultContainer.visibility = View.VISIBLE
            noSuchUserView.visibility = View.GONE
            // Kept for onAddFriend, which sends the invitation to this id.
            friendId = friend.id
            nameView.text = friend.name
            locationView.text = friend.location
            avatarView.loadAvatar(friend.avatar)
            val friendship = friend.friendship
            updateFriendship(friendship)
        } else {
            resultContainer.visibility = View.GONE
            noSuchUserView.visibility = View.VISIBLE
        }
    }

    private fun onAddFriend() {
        val progressDialog = M2GProgressDialog.show(this)
        apiManager.sendInvitation(friendId)
                .compose(bindToLifecycle<Any>())
                .compose(RxUtils.mainAsync<Any>())
                .doOnNext { progressDialog.dismiss() }
                .doOnError { progressDialog.dismiss() }
                .subscribe({
                    // Switches the card to the invited state locally, without searching for the
                    // user again.
                    updateFriendship(Friendship.INVITED)
                    Snackbar.make(rootView, R.string.invitation_sent, Snackbar.LENGTH_LONG).show()
                }) { this@AddFriendActivity.onError(it) }
    }

}
