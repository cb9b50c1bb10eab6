/*
 * Shows the signed-in user's award map as a list. An AwardMapViewModel drives the screen through
 * observed streams: the progress overlay, whether the redeem button is enabled, error reporting
 * and the list nodes. A Realm instance opened in onCreate is used to read the current user, and
 * onDestroy closes it. The user's level is given to the model before any observer is attached. A
 * successful redeem opens a share dialog for the levels it returns.
 */
package com.lanmeto.music2gather.view.activities

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.activities.BaseActivity
import com.lanmeto.music2gather.adpater.AwardMapAdapter
import com.lanmeto.music2gather.data.AwardMapNode
import com.lanmeto.music2gather.helper.ActivityHelper
import com.lanmeto.music2gather.options.LoadingType
import com.lanmeto.music2gather.view.fragments.SameLevelFriendsFragment
import com.lanmeto.music2gather.view.fragments.ShareClaimAwardDialog
import com.lanmeto.music2gather.viewmodels.AwardMapViewModel

import io.realm.Realm

import timber.log.Timber

class AwardsMapActivity : BaseActivity() {

    /**
     * Set only when a current user exists. Later uses check isInitialized, so without a user the
     * list simply has no adapter instead of throwing.
     */
    private lateinit var adapter: AwardMapAdapter

    /**
     * Stays open from onCreate until onDestroy, which covers the time the listeners and observers
     * below use the user read through it.
     */
    private var awardRealm: Realm? = null

    override fun onCreate(savedInstanceState:Bundle?){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_awards_map);
        val userCenter = this.userCenter;
        val realm = Realm.getDefaultInstance()
        awardRealm = realm
        val user = userCenter.currentUser(realm)
        if( user!=null ) {
            // The node callback opens the same-level friends dialog only when the node has at
            // least one friend. A node with an empty friends list ignores the click.
            adapter = AwardMapAdapter(user) { node ->
                if (node.friends.isNotEmpty()) {
                    popSameLevelFriendsDialog(node)
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager=LinearLayoutManager(this)
        if (::adapter.isInitialized) {
            findViewById<RecyclerView>(R.id.recyclerView).adapter=adapter;
        }

        findViewById<ImageButton>(R.id.closeButton).setOnClickListener { finish() }
        findViewById<View>(R.id.shareButton).setOnClickListener { ActivityHelper.shareQuizDashboard(this,userCenter ) }

        // ViewModelProviders ties the model to this activity, so it is kept across configuration
        // changes instead of being created again.
        val model = ViewModelProviders.of(this)
                      .get(AwardMapViewModel::class.java)

        user?.let {
            model.userLevel = it.level;
        }

        // A null value hides the overlay the same way NONE does. Any other LoadingType value
        // leaves the overlay as it is.
        model.loading.observe(this, Observer {
            it?.let {
                if (it == LoadingType.PROGRESS) {
                    findViewById<FrameLayout>(R.id.progressBar).setVisibility(View.VISIBLE)
                } else if (it == LoadingType.NONE) {
                    findViewById<FrameLayout>(R.id.progressBar).setVisibility(View.GONE)
                }
            } ?: run{
                findViewById<FrameLayout>(R.id.progressBar).setVisibility(View.GONE)
            }
        })


        // A null value is skipped, so the button keeps its last enabled state.
        model.hasRedeemable.observe(this, Observer {
            it?.let {
                Timber.d("hasRedeemable:${it}")
                val button = findViewById<Button>(R.id.redeemAwardButton)
                button.setEnabled(it)
            }
        })

        model.error.observe(this, Observer {
            it?.let {
                onError(it, false);
            }
        })

        // Nodes that arrive while no adapter exists are dropped. After the adapter gets the nodes,
        // the list jumps to the position the adapter gives for the user's level.
        model.nodes.observe(this, Observer{
           it?.takeIf { ::adapter.isInitialized }?.let {
               adapter.setNodes(it)
               user?.let {
                   val position = adapter.getLevelScrollPosition(it.level)
                   findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(position)
               }
           }
        })

        // Redeems at the user's current level. The first callback gets the levels and shows the
        // share dialog, and the second does nothing. Without a user, the click has no effect.
        findViewById<Button>(R.id.redeemAwardButton).setOnClickListener {
            user?.let {
                model.redeem( it.level,
                        {
                            showRedeemedDialog(it)
                        },
                        {
                        } )
            }
        }

        //버튼 숨김
        val button = findViewById<Button>(R.id.revokeButton);
        button.setVisibility(View.GONE)

    }

    /**
     * Both share actions of the dialog run against this activity, and only the circle share uses
     * userCenter.
     */
    internal fun showRedeemedDialog(levels: Array<Int>) {
        val dialog = ShareClaimAwardDialog.newInstance(this, levels);
        dialog.share2Circle = ({
            ActivityHelper.shareQuizDashboard2Friends(this, userCenter);
        });
        dialog.share2Social = ({
            ActivityHelper.shareQuizDashboard2Social(this);
        })
        dialog.show(fragmentManager, ShareClaimAwardDialog::class.java.getSimpleName());
    }


    override fun onDestroy() {
        super.onDestroy()
        // Matches the getDefaultInstance call in onCreate. The field is set to null afterwards so
        // the closed instance is not held.
        awardRealm?.close()
        awardRealm = null
    }

    private fun popSameLevelFriendsDialog(node: AwardMapNode) {
        SameLevelFriendsFragment.newInstance(node) .show(supportFragmentManager, SameLevelFriendsFragment::class.java.simpleName)
    }
}
