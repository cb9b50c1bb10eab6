/*
 * Hosts two tabs, practice records and practice memos, for one product identified by a type and id
 * passed in the launch intent. launch packs the type code, id and initial tab into extras, and
 * onCreate reads them back. Each tab click builds a fresh fragment for the same type and id and
 * swaps it into the container. The activity's navigation bar is handed to each fragment it shows.
 */
package com.lanmeto.music2gather.activities

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.fragments.AbsRecordFragment
import com.lanmeto.music2gather.fragments.MemoListFragment
import com.lanmeto.music2gather.fragments.PracticeRecordFragment
import com.lanmeto.music2gather.options.ProductType

import kotlinx.android.synthetic.main.activity_memo_record.*

import org.jetbrains.anko.startActivity

class MemoRecordActivity : BaseActivity() {

    /**
     * Index of the tab shown first: 0 for practice records, 1 for memos.
     */
    private var initTab = 0
    private var productType:ProductType = ProductType.UNKNOWN
    /**
     * Holds -1 only until onCreate reads the extra, and a missing extra then becomes 0.
     */
    private var pid: Int = -1

    companion object {
        @JvmStatic
        fun launch(ctx: Context, type: ProductType, pid:Int, initTab:Int) {
            // These keys must match those read in onCreate, and the product type travels as its
            // int code.
            ctx.startActivity<MemoRecordActivity>(
                    "type" to type.code,
                    "bundle_id" to pid,
                    "init_tab" to initTab
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_memo_record)
        navigationBar.setLeftAction {
            this@MemoRecordActivity.finish()
        }

        if (intent != null){
            // A missing type extra reads as code 0 and is mapped through ProductType.from.
            productType = ProductType.from(intent.getIntExtra("type", 0))
            pid = intent.getIntExtra("bundle_id", 0)
            initTab = intent.getIntExtra("init_tab", 0)
        }

        val titles = arrayOf(
                getString(R.string.view_practice_records),
                getString(R.string.view_practice_memos))

        (0..1).forEach { i ->
            val tab = tabLayout.newTab()
            tabLayout.addTab(tab)
            tab.customView = createCustomTabView(titles[i])
            if (tab.customView != null) {
                // The tab's own view carries its index so a click selects the matching fragment
                val parent = tab.customView!!.parent as View
                // The tag stores the loop index, and the click listener reads it back from the
                // clicked view.
                parent.tag = i
                parent.setOnClickListener {
                    setTabPosition((it.tag as Int))
                }
            }
        }

        // No tab-selected listener is registered, so select() only moves the highlight.
        // setTabPosition is called directly so the first fragment actually loads.
        tabLayout.getTabAt(initTab)?.select()
        setTabPosition(initTab)
    }

    private fun setTabPosition(position: Int) {
        var fragment: AbsRecordFragment? = null
        // Any position other than 0 or 1 leaves fragment null, and the container is left
        // unchanged.
        when (position) {
            0 ->
                fragment = PracticeRecordFragment.newInstance(productType, pid)
            1 -> {
                fragment = MemoListFragment.newInstance(productType, pid)
            }
        }

        if (fragment != null) {
            // Set before the transaction so the fragment already has the bar when it is attached.
            fragment.navigationBar = navigationBar
            // replace swaps out the previous tab's fragment. Nothing goes on the back stack, so
            // Back leaves the activity rather than returning to the earlier tab.
            supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
        }
    }

    private fun createCustomTabView(title: String): View {
        // Inflated without a parent, so the root's layout_* attributes are not applied at
        // inflation.
        val view = LayoutInflater.from(this).inflate(R.layout.tab_my, null)
        val textView = view.findViewById<TextView>(R.id.title)
        textView.text = title
        val badge = view.findViewById<ImageView>(R.id.news)
        // The news badge in the shared tab layout is hidden for both tabs.
        badge.visibility = View.GONE
        return view
    }
}
