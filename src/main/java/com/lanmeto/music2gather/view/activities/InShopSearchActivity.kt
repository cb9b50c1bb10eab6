/*
 * Provides a search screen scoped to one store by extending `SearchActivity`. It reads the store
 * id and title from intent extras. The id overrides `storeId`, and the title fills the search bar
 * hint. The companion functions build launch intents: `open` starts a plain search, while the
 * other two take `SearchActivity`'s prepared intents, retarget them to this class and add the same
 * extras.
 */
package com.lanmeto.music2gather.view.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.ui.SearchBar
import kotlin.jvm.JvmStatic

class InShopSearchActivity : SearchActivity() {

    private val intentTitle by lazy { intent.getStringExtra(TITLE) }
    /**
     * If the extra is missing this yields -1, so `storeId` returns -1 rather than null.
     */
    private val intentStoreId by lazy { intent.getIntExtra(STORE_ID, -1) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<SearchBar>(R.id.searchBar).setHint(getString(R.string.search_in_shops, intentTitle))
    }

    override val storeId: Int? get() {
        return intentStoreId
    }

    companion object {

        private val STORE_ID = "store_id"
        private val TITLE = "title"

        fun open(ctx: Context, storeId: Int, title: String) {
            val searchIntent = Intent(ctx, InShopSearchActivity::class.java)
            searchIntent.putExtra(STORE_ID, storeId)
            searchIntent.putExtra(TITLE, title)
            ctx.startActivity(searchIntent)
        }

        @JvmStatic
        fun openAllCourses(ctx: Context, storeId: Int, title: String) {
            val intent = SearchActivity.getAllCoursesIntent()
            // `setClass` keeps whatever `getAllCoursesIntent` put in the intent while making it
            // launch this activity instead.
            intent.setClass(ctx, InShopSearchActivity::class.java)
            intent.putExtra(STORE_ID, storeId)
            intent.putExtra(TITLE, title)
            ctx.startActivity(intent)
        }

        fun openAllSheets(ctx: Context, storeId: Int, title: String) {
            val intent = SearchActivity.getAllSheetsIntent()
            intent.setClass(ctx, InShopSearchActivity::class.java)
            intent.putExtra(STORE_ID, storeId)
            intent.putExtra(TITLE, title)
            ctx.startActivity(intent)
        }
    }
}
