/*
 * Shows a dashboard list whose adapter is filled by two independent network requests and whose row
 * clicks open other screens. Every click handler, and the share button, runs its action through
 * runWithInternetConnection and hands the value it receives on to the target screen or helper.
 * Loading is started only when the base class reports that a connection is available. Both
 * requests are bound to scopeProvider through AutoDispose, so dashboard data and awards can reach
 * the adapter in either order.
 */
package com.lanmeto.music2gather.view.fragments

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.activities.G1Activity
import com.lanmeto.music2gather.activities.GM1Activity
import com.lanmeto.music2gather.activities.UserContentActivity
import com.lanmeto.music2gather.adpater.ArenaAdapter
import com.lanmeto.music2gather.data.QuizDashboard
import com.lanmeto.music2gather.data.api.model.QuizAward
import com.lanmeto.music2gather.fragments.BaseFragment
import com.lanmeto.music2gather.helper.ActivityHelper
import com.lanmeto.music2gather.rx.RxUtils
import com.lanmeto.music2gather.ui.LoadingView
import com.lanmeto.music2gather.view.activities.AwardsMapActivity
import com.lanmeto.music2gather.view.activities.FollowersActivity
import com.lanmeto.music2gather.view.activities.FollowingsActivity
import com.uber.autodispose.AutoDispose

import org.jetbrains.anko.support.v4.startActivity

import timber.log.Timber

class G0Fragment : BaseFragment() {

    /**
     * The callbacks are positional, so their order must match the ArenaAdapter constructor
     * parameters; swapping two blocks would silently swap the screens they open. The adapter is a
     * field, so the same instance is reattached each time the view is recreated.
     */
    private val arenaAdapter = ArenaAdapter(
        // arena clicked
        {
            arena -> runWithInternetConnection {
                GM1Activity.open(it, arena)
            }
        },
        // gym clicked
        {
            gym -> runWithInternetConnection {
                G1Activity.open(it, gym.id)
            }
        },
        // user clicked: open the user's content
        {
            user -> runWithInternetConnection {
                UserContentActivity.openWithUid(it, user.id)
            }
        },
        // user clicked: open the user's GL1 page
        {
            user -> runWithInternetConnection {
                UserContentActivity.openGL1(it, user.id)
            }
        },
        // friends link
        {
            runWithInternetConnection {
                ActivityHelper.openUri(it, "m2g://friends")
            }
        },
        // followings
        {
            runWithInternetConnection {
                startActivity<FollowingsActivity>()
            }
        },
        // followers
        {
            runWithInternetConnection {
                startActivity<FollowersActivity>()
            }
        },
        // awards: map when logged in, otherwise the manifest page
        {
            runWithInternetConnection {
                // Login state is read at click time, not when the adapter is built, so logging in
                // or out changes the target without rebuilding anything.
                if (userCenter.isLoggedIn) {
                    startActivity<AwardsMapActivity>()
                } else {
                    ActivityHelper.openUri(it, it.getString(R.string.url_manifest))
                }
            }
        }
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_g0, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The recycler view is looked up again for each assignment; both lines target the same
        // view.
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = arenaAdapter

        // The debug view is hidden every time, whatever its layout default is.
        view.findViewById<TextView>(R.id.debugView).visibility = View.GONE

        view.findViewById<View>(R.id.shareButton).setOnClickListener {
            onShareClicked()
        }
    }

    override fun onInternetConnectionChanged(hasConnection: Boolean) {
        super.onInternetConnectionChanged(hasConnection)
        // Losing the connection does nothing here, so the rows already shown stay in place.
        if (hasConnection) refresh()
    }

    private fun onShareClicked() {
        runWithInternetConnection {
            ActivityHelper.shareQuizDashboard(it, userCenter)
        }
    }

    private fun refresh() {
        // Uses view!!, so refresh must run only while the fragment's view exists; a call before
        // onViewCreated or after the view is destroyed throws.
        view!!.findViewById<LoadingView>(R.id.loadingView).visibility = View.VISIBLE
        // Only this request controls the loading indicator; it is hidden on both success and
        // error.
        modelRepo.getQuizDashboard()
            .compose(RxUtils.singleMainAsync())
            .`as`(AutoDispose.autoDisposable<QuizDashboard>(scopeProvider))
            .subscribe({
                view!!.findViewById<LoadingView>(R.id.loadingView).visibility = View.GONE
                arenaAdapter.setData(it)
            }, {
                view!!.findViewById<LoadingView>(R.id.loadingView).visibility = View.GONE
                onError(it)
            })

        // Awards load separately from the dashboard and do not touch the loading indicator. If
        // both requests fail, onError is called twice.
        apiManager.quizAwards
            .compose(RxUtils.singleMainAsync())
            .`as`(AutoDispose.autoDisposable<List<QuizAward>>(scopeProvider))
            .subscribe({
                arenaAdapter.setAwards(it)
            }, {
                Timber.e(it.toString())
                onError(it)
            })
    }

    companion object {
        /**
         * Lets Java callers write G0Fragment.newInstance() instead of going through the Companion
         * object.
         */
        @JvmStatic
        fun newInstance() =
            G0Fragment()
    }
}
