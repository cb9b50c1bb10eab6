package com.lanmeto.music2gather.activities

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.fragments.my.PayableFragment
import com.lanmeto.music2gather.fragments.my.ReceivableFragment

import kotlinx.android.synthetic.main.activity_ledger_account.*

/**
 * The payments account of a seller or publisher: payables in tab 0, receivables in tab 1.
 */
class LedgerAccountActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ledger_account)

        viewPager.adapter = Adapter(supportFragmentManager)
        tabLayout.setupWithViewPager(viewPager)
    }

    /**
     * The account belongs to the signed-in user, so the screen closes on logout.
     */
    override fun onLogout() {
        super.onLogout()
        finish()
    }

    private inner class Adapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        private val titles = intArrayOf(R.string.payable, R.string.receivable)

        override fun getItem(position: Int): Fragment =
                if (position == 0) PayableFragment() else ReceivableFragment()

        override fun getCount() = titles.size

        override fun getPageTitle(position: Int): CharSequence = getString(titles[position])
    }
}
