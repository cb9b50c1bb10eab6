/*
 * Shows one user's profile, with the user id taken from the launch intent and three tabs that swap
 * a fragment into the container. When the login activity reports a connection, loadUser fetches
 * the user and setUser fills the header. setUser also stores the intro, website, avatar and
 * friendship that the info dialog, the avatar viewer and the tab switching read later. Follow and
 * add-friend run network calls behind a progress dialog, and add-friend fetches the user again so
 * the header shows the new state. The companion functions start the screen on a chosen tab.
 */
package com.lanmeto.music2gather.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.ToggleFollowResult
import com.lanmeto.music2gather.data.api.model.User
import com.lanmeto.music2gather.fragments.GL1Fragment
import com.lanmeto.music2gather.fragments.my.MyContentFragment
import com.lanmeto.music2gather.fragments.my.MyLearningFragment
import com.lanmeto.music2gather.helper.ActivityHelper
import com.lanmeto.music2gather.helper.loadAvatar
import com.lanmeto.music2gather.options.Friendship
import com.lanmeto.music2gather.rx.RxUtils
import com.lanmeto.music2gather.helper.QuickToast
import com.lanmeto.music2gather.ui.M2GProgressDialog
import com.lanmeto.music2gather.view.activities.ViewImageActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.activity_user_content.*
import rx.functions.Action0
import rx.functions.Action1
import timber.log.Timber

class UserContentActivity : CheckLoginActivity() {

    private var userIntro = ""
    private var userWebsite = ""
    private var friendship: Friendship = Friendship.NONE
    private var userAvatar = ""

    /**
     * Computed again on every access. A deep link carries the id as a string, so "42" gives 42,
     * while a missing or non-numeric value gives 0. Otherwise it reads the int extra, which is
     * also 0 when absent.
     */
    val uid: Int
        get() {
            var uid = 0
            if (intent.getBooleanExtra("is_deep_link_flag", false)) {
                uid = intent.extras?.getString("uid")?.toIntOrNull() ?: 0
                Timber.v("DeepLink.IS_DEEP_LINK = true, uid:%d", uid)
            } else {
                uid = intent.getIntExtra("uid", 0)
            }
            return uid
        }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_user_content)

        navigationBar.setRightAction({ onUserInfo() })

        navigationBar.setLeftAction(Action0 { onBackPressed() })
        val tabTitles = intArrayOf(R.string.my_work, R.string.redeemed, R.string.g0_tmp_1)
        // Tab indices 0, 1 and 2 match the positions that setTabPosition handles.
        for (i in tabTitles.indices) {
            val tab = tabLayout.newTab()
            tabLayout.addTab(tab)
            val title = getString(tabTitles[i])
            val customTabView = createCustomTabView(title)
            tab.customView = customTabView

            // The tab position is kept on the tab's parent view so clicks can switch content
            val tabView = customTabView.parent as View
            tabView.setTag(R.id.tag, i)
            tabView.setOnClickListener { v -> setTabPosition(v.getTag(R.id.tag) as Int) }
        }

        friendshipView.didClickAddFriend()
                .compose(bindToLifecycle<Void>())
                .subscribe { aVoid -> onClickAddFriend() }

        // Defaults to tab 0; openGL1 passes 2. An index without a tab makes getTabAt return null,
        // so nothing is selected, and setTabPosition then hides both info views and replaces no
        // fragment.
        val initTab = intent.getIntExtra(KEY_INIT_TAB, 0)
        tabLayout.getTabAt(initTab)?.select()
        setTabPosition(initTab)

        avatarView.setOnClickListener { v -> onAvatarClick() }

        followButton.setOnClickListener { v -> onFollowClick() }
    }

    /**
     * The profile loads only when a connection is reported, so the fields used by the tabs and
     * dialogs hold their defaults until then.
     */
    protected override fun onLoginConnectionChanged(change: CheckLoginActivity.Change) {
        if (change.hasConnection) {
            loadUser()
        }
    }

    fun setFollowed(followed: Boolean) {
        if (followed) {
            followButton.setText(R.string.following)
        } else {
            followButton.setText(R.string.add_follow)
        }

    }

    /**
     * Both header views are hidden first, so only the one for the chosen tab ends up visible. Each
     * call builds a new fragment for the current uid.
     */
    private fun setTabPosition(position: Int) {
        var fragment: Fragment? = null
        userInfoView.visibility = View.INVISIBLE
        userQuizInfoView.visibility = View.INVISIBLE
        if (position == 0) {
            userInfoView.visibility = View.VISIBLE
            fragment = MyContentFragment.newInstance(this.uid)
        } else if (position == 1) {
            userInfoView.visibility = View.VISIBLE
            // friendship is NONE until setUser runs, so opening this tab before the profile loads
            // shows the alert.
            if (Friendship.FRIEND == friendship || Friendship.ME == friendship) {
                fragment = MyLearningFragment.newInstance(this.uid)
            } else {
                AlertDialog.Builder(this)
                        .setMessage(R.string.alert_to_be_friend)
                        .setCancelable(false)
                        .setPositiveButton(R.string.action_understood) { di, which ->
                            di.dismiss()
                            // Confirming the alert moves both the tab highlight and the content
                            // back to tab 0; no fragment is placed for tab 1 in this branch.
                            tabLayout.getTabAt(0)?.select()
                            setTabPosition(0)
                        }
                        .show()
            }
        } else if (position == 2) {
            userQuizInfoView.visibility = View.VISIBLE
            fragment = GL1Fragment.newInstance(this.uid)
        }
        // A null fragment (tab 1 without friendship) leaves the previous container content in
        // place.
        if (fragment != null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit()
        }
    }

    /**
     * Inflates a tab layout with its title set and the news badge hidden.
     */
    private fun createCustomTabView(title: String): View {
        val view = View.inflate(this, R.layout.tab_my, null)
        val textView = view.findViewById<TextView>(R.id.title)
        textView.text = title
        val badge = view.findViewById<View>(R.id.news)
        badge.visibility = View.GONE
        return view
    }

    /**
     * Opens whatever avatar the last setUser stored, which is an empty string before any user has
     * loaded.
     */
    private fun onAvatarClick() {
        runWithInternetConnection {
            ViewImageActivity.open(this, userAvatar)
        }
    }

    /**
     * The button label comes from the server's isFollowed value, not from flipping the current
     * label. The dialog is dismissed on both success and error.
     */
    private fun onFollowClick() {
        runWithInternetConnection {
            if (userCenter.isLoggedIn) {
                val progressDialog = M2GProgressDialog.show(this)
                modelRepo.toggleFollow(this.uid)
                        .compose(bindToLifecycle<ToggleFollowResult>())
                        .compose(RxUtils.mainAsync<ToggleFollowResult>())
                        .subscribe(
                                Action1<ToggleFollowResult> { follow ->
                                    setFollowed(follow.isFollowed)
                                    progressDialog.dismiss()
                                },
                                Action1<Throwable> { throwable ->
                                    progressDialog.dismiss()
                                    onError(throwable)
                                })
            } else {
                // A user who is not logged in gets a login prompt instead of the request.
                userCenter.presentCancelableLoginAlert(this)
            }
        }

    }

    /**
     * flatMap runs getUser only after the invitation call emits, so the friendship view is
     * refreshed from the server.
     */
    private fun onClickAddFriend() {
        runWithInternetConnection {
            if (userCenter.isLoggedIn) {
                val progressDialog = M2GProgressDialog.show(this)
                // For each fetched user, the dialog is dismissed and a success toast is shown
                // before setUser. On error, the dialog is dismissed and then onError runs.
                apiManager.sendInvitation(this.uid)
                        .flatMap { ignore -> apiManager.getUser(this.uid) }
                        .compose(bindToLifecycle<User>())
                        .compose(RxUtils.mainAsync<User>())
                        .doOnNext { ignore -> progressDialog.dismiss() }
                        .doOnNext { ignore -> QuickToast.showSuccess(R.string.invitation_sent) }
                        .doOnError { throwable -> progressDialog.dismiss() }
                        .subscribe({ this.setUser(it) }, { this.onError(it) })
            } else {
                userCenter.presentCancelableLoginAlert(this)
            }
        }
    }

    /**
     * For example, intro "Hi" with website "a.org" gives "Hi\na.org"; with an empty website it
     * gives just "Hi".
     */
    private fun onUserInfo() {
        val builder = StringBuilder()
                .append(userIntro)
        if (!TextUtils.isEmpty(userWebsite)) {
            builder.append("\n")
                    .append(userWebsite)
        }
        ActivityHelper.openAboutDialog(this, builder.toString())
    }

    private fun loadUser() {
        apiManager.getUser(this.uid)
                .compose(bindToLifecycle<User>())
                .compose(RxUtils.mainAsync<User>())
                .subscribe({ this.setUser(it) }, { this.onError(it) })
    }

    /**
     * Fills every header view and records the state read later by the tabs, the avatar click and
     * the info dialog.
     */
    fun setUser(user: User) {
        this.userIntro = user.introduction
        this.userWebsite = user.website

        this.userAvatar = user.avatar
        avatarView.loadAvatar(user.avatar)

        // The same drawable is shown while the banner loads and if loading fails.
        Glide.with(this)
                .load(user.banner)
                .apply(RequestOptions()
                        .placeholder(R.drawable.img_bg_defaul)
                        .error(R.drawable.img_bg_defaul))
                .into(bannerImageView)
        userInfoView.setUser(user)
        userQuizInfoView.setUser(user)
        friendship = user.friendship
        friendshipView.setFriendship(friendship)
        // On the user's own profile, both friend and follow controls are removed; for anyone else
        // they start visible.
        val myUserId = prefsHelper.getUid()
        if (myUserId == user.id) {
            friendshipView.visibility = View.GONE
            followButton.visibility = View.GONE
        } else {
            friendshipView.visibility = View.VISIBLE
            followButton.visibility = View.VISIBLE
        }
        setFollowed(user.isFollowed)
        // Another user who is a FRIEND or BLOCKED gets an invisible follow button that still takes
        // up space. Any other friendship leaves it visible with the label set just above.
        if (Friendship.FRIEND != friendship && Friendship.BLOCKED != friendship) {
            followButton.visibility = View.VISIBLE
        } else {
            followButton.visibility = View.INVISIBLE
        }
        // No follow button on the user's own profile
        if (myUserId == user.id) {
            followButton.visibility = View.INVISIBLE
        }
    }

    companion object {
        /**
         * Intent key for the tab to open first, read in onCreate.
         */
        private const val KEY_INIT_TAB = "key_init_tab"

        @JvmStatic
        fun openWithUid(context: Context, uid: Int) {
            val intent = Intent(context, UserContentActivity::class.java)
            // Stored as an int and without the deep-link flag, so uid takes its non-deep-link
            // branch.
            intent.putExtra("uid", uid)
            intent.putExtra(KEY_INIT_TAB, 0)
            context.startActivity(intent)
        }

        @JvmStatic
        fun openGL1(context: Context, uid: Int) {
            val intent = Intent(context, UserContentActivity::class.java)
            intent.putExtra("uid", uid)
            intent.putExtra(KEY_INIT_TAB, 2)
            context.startActivity(intent)
        }
    }
}
