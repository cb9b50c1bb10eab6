package com.lanmeto.music2gather.activities

import android.os.Bundle

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.User
import com.lanmeto.music2gather.rx.RxUtils

import io.realm.Realm

import kotlinx.android.synthetic.main.activity_my_coins.*

import org.jetbrains.anko.startActivity

/**
 * The coin balance, with the ways to get more: buying them or redeeming a code.
 */
class MyCoinsActivity : CheckLoginActivity() {

    private val realm: Realm = Realm.getDefaultInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_coins)

        buyCoinsButton.setOnClickListener { runWithInternetConnection { BuyCoinsActivity.open(this) } }
        redeemButton.setOnClickListener { runWithInternetConnection { startActivity<ExchangeCoinsActivity>() } }
    }

    /**
     * Shows the stored balance at once, then the server's, so a purchase or redeem made in
     * between shows on return.
     */
    override fun onResume() {
        super.onResume()
        coinsView.text = (userCenter.currentUser(realm)?.coins ?: 0).toString()
        if (userCenter.isLoggedIn) {
            userCenter.fetchUser()
                    .compose(bindToLifecycle<User>())
                    .compose(RxUtils.mainAsync<User>())
                    .subscribe({ coinsView.text = it.point.toString() }, RxUtils.silentError())
        }
    }

    override fun onDestroy() {
        realm.close()
        super.onDestroy()
    }

    /**
     * The balance belongs to the signed-in user, so the screen closes on logout.
     */
    override fun onLoginConnectionChanged(change: CheckLoginActivity.Change) {
        if (!change.isLoggedIn) {
            finish()
        }
    }
}
