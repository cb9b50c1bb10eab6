/*
 * Shows the membership plans a user can buy and handles buying one. The plans load through
 * apiManager.memberships whenever the login/connection callback reports a logged-in user with a
 * connection. Tapping a plan in the inner Adapter calls confirmPurchase, which compares the stored
 * points with the plan's cost. It then either offers a route to BuyCoinsActivity or, after
 * confirmation, runs purchaseMembership. A successful purchase saves the returned remaining
 * points, shows a toast and closes the screen.
 */
package com.lanmeto.music2gather.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.adpater.viewholders.MembershipViewHolder
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.helper.QuickToast
import com.lanmeto.music2gather.rx.RxUtils
import com.lanmeto.music2gather.ui.M2GProgressDialog

import kotlinx.android.synthetic.main.activity_membership.*

class MembershipActivity : CheckLoginActivity() {
    // Created once with the activity; each refresh hands new data to this same adapter instead of
    // building another one.
    private val adapter = Adapter()

    companion object {
        // JvmStatic lets Java callers write MembershipActivity.open(context) without going through
        // Companion.
        @JvmStatic
        fun open(context: Context) {
            context.startActivity(Intent(context, MembershipActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_membership)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.isAutoMeasureEnabled = true
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        // The level text comes from stored preferences, not from the plan list loaded later.
        membershipValueView.text = prefsHelper.getMembershipLevel()
    }

    // Logged out closes the screen, and logged in without a connection does nothing, so the list
    // keeps what it already shows. Logged in with a connection reloads the plans.
    override fun onLoginConnectionChanged(change: Change) {
        if (!change.isLoggedIn) {
            finish()
        } else {
            if (change.hasConnection) {
                refresh()
            }
        }
    }

    private fun refresh() {
        // The spinner is hidden in both doOnNext and doOnError, so it clears whether the load
        // succeeds or fails.
        progressBar.visibility = View.VISIBLE
        apiManager.memberships
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .doOnNext {
                    progressBar.visibility = View.GONE
                }
                .doOnError {
                    progressBar.visibility = View.GONE
                }
                .subscribe({
                    setMemberships(it)
                }, {
                    onError(it)
                })
    }

    fun confirmPurchase(membership: JSON.Membership) {
        // Example: 80 stored points against a plan costing 100 takes this branch. Exactly 100
        // points is enough and goes to the purchase confirmation instead.
        if (prefsHelper.getUserPoints() < membership.points) {
            val alertDialog = AlertDialog.Builder(this)
            alertDialog.setMessage(R.string.insufficient_credits_to_redeem)
            alertDialog.setPositiveButton(R.string.action_confirm) { dialog, _ ->
                dialog.dismiss()
                // The coin purchase screen opens on top, and this activity stays open behind it.
                BuyCoinsActivity.open(this)
            }
            alertDialog.setNegativeButton(R.string.action_cancel) { dialog, _ -> dialog.dismiss() }
            alertDialog.show()
        } else {
            val alertDialog = AlertDialog.Builder(this)
            alertDialog.setMessage(R.string.confirm_to_purchase)
            alertDialog.setPositiveButton(R.string.action_confirm) { dialog, _ ->
                dialog.dismiss()
                purchaseMembership(membership)
            }
            alertDialog.setNegativeButton(R.string.action_cancel) { dialog, _ -> dialog.dismiss() }
            alertDialog.show()
        }
    }

    private fun purchaseMembership(membership: JSON.Membership) {
        val dialog = M2GProgressDialog.show(this)
        // The progress dialog is dismissed in both doOnNext and doOnError, so it does not stay up
        // after either outcome.
        userCenter.purchaseMembership(membership)
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .doOnNext {
                    dialog.dismiss()
                }
                .doOnError {
                    dialog.dismiss()
                }
                .subscribe({
                    // The emitted Int is the user's remaining point balance after the purchase.
                    onPurchaseSuccessful(it)
                }, {
                    onError(it)
                })
    }

    private fun setMemberships(memberships: List<JSON.Membership>) {
        adapter.setMemberships(memberships)
    }

    private fun onPurchaseSuccessful(remainPoints: Int) {
        // Saving the returned balance means the next point check in confirmPurchase compares
        // against the updated value.
        prefsHelper.setUserPoints(remainPoints)
        QuickToast.showSuccess(R.string.upgrade_vip_member_ok)
        this.finish()
    }

    // Inner class so that binding can read prefsHelper and call the activity's confirmPurchase.
    inner class Adapter : RecyclerView.Adapter<MembershipViewHolder>() {
        /**
         * Starts empty, so no rows show until the first successful refresh.
         */
        private var memberships: List<JSON.Membership> = ArrayList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MembershipViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_membership_plan, parent, false)
            return MembershipViewHolder(view)
        }

        fun setMemberships(memberships: List<JSON.Membership>) {
            this.memberships = memberships
            // Full reload: every visible row is rebound, with no per-item change tracking.
            this.notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: MembershipViewHolder, position: Int) {
            // isDownloadable is read from prefs on every bind, and the click lambda routes the
            // tapped plan to confirmPurchase.
            holder.bind(memberships[position], prefsHelper.isDownloadable()) {
                confirmPurchase(it)
            }
        }

        override fun getItemCount(): Int {
            return memberships.size
        }
    }
}
