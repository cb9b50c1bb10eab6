/*
 * Shows, as a bottom-sheet dialog, the friends stored on an AwardMapNode in a horizontal list, and
 * tapping one opens UserContentActivity for that user's id. newInstance puts the node into the
 * arguments as a parcelable. onCreateDialog inflates the layout, wires the close button and list,
 * sets the title level and captures the sheet's behavior. onStart then expands the sheet and hands
 * the node's friends to the adapter, so it relies on onCreateDialog having run first.
 */
package com.lanmeto.music2gather.view.fragments

import android.app.Dialog
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.activities.UserContentActivity
import com.lanmeto.music2gather.adpater.SameLevelUserAdapter
import com.lanmeto.music2gather.data.AwardMapNode
import com.lanmeto.music2gather.view.widget.SameLevelFriendView
import timber.log.Timber

class SameLevelFriendsFragment : BottomSheetDialogFragment() {

    private lateinit var behavior: BottomSheetBehavior<*>
    /**
     * The callback receives the tapped user and does nothing when the fragment is detached and
     * context is null.
     */
    private val adapter = SameLevelUserAdapter {
        context?.let { ctx ->
            UserContentActivity.openWithUid(ctx, it.id)
        }
    }

    companion object {
        private const val NODE = "node"

        fun newInstance(node: AwardMapNode): SameLevelFriendsFragment {
            val bundle = Bundle().apply {
                putParcelable(NODE, node)
            }

            return SameLevelFriendsFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        val view = View.inflate(context, R.layout.fragment_same_level_friends, null)
        dialog.setContentView(view)
        view.findViewById<ImageButton>(R.id.closeButton).setOnClickListener{
            dismiss()
        }

        view.findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = LinearLayoutManager(this@SameLevelFriendsFragment.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = this@SameLevelFriendsFragment.adapter
        }

        arguments?.let {
            // The node must have been stored by newInstance; arguments without the "node" key
            // throw here.
            val node: AwardMapNode = it.getParcelable(NODE)!!
            Timber.d(node.toString())
            view.findViewById<SameLevelFriendView>(R.id.titleView).setLevel(node.level)
        }

        // The behavior comes from the parent the dialog wraps around the content view, so this
        // must follow setContentView; onStart reads this lateinit field and would throw if it were
        // never set.
        behavior = BottomSheetBehavior.from(view.parent as View)

        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Forcing the expanded state on each start opens the sheet at full height rather than in
        // its default collapsed position.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED

        arguments?.let {
            val node: AwardMapNode = it.getParcelable(NODE)!!
            Timber.d(node.toString())
            // The users are set again on every start from the same argument node.
            adapter.setUsers(node.friends)
        }
    }
}
