package com.lanmeto.music2gather.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.event.AuthChanged
import com.lanmeto.music2gather.fragments.my.SignInFragment

import rx.android.schedulers.AndroidSchedulers

/**
 * Hosts SignInFragment in R.id.content; RegisterFragment replaces it there. Screens that ask for a
 * login start this for result with request code 2 and get RESULT_OK once signed in.
 */
class SignInActivity : BaseActivity() {

    companion object {
        fun open(context: Context) {
            context.startActivity(Intent(context, SignInActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)

        // The bar's back button pops RegisterFragment first, then closes the screen.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.content, SignInFragment())
                    .commit()
        }

        // SignInFragment sets RESULT_OK itself; RegisterFragment only finishes, so a login from
        // either path is reported to the caller here too.
        userCenter.authChanged()
                .filter { it == AuthChanged.LOGIN }
                .compose(bindToLifecycle<AuthChanged>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { setResult(Activity.RESULT_OK) }
    }
}
