/*
 * Shows a paged list of practice recordings from apiManager and plays them through one
 * RxMediaPlayer shared by every row. It also switches between a browsing mode and an edit mode for
 * deleting several recordings at once. The adapter reports row actions through the callbacks wired
 * in onViewCreated, and each playback or delete callback keeps a progress dialog up until its step
 * emits or fails. refresh stops playback and reloads page 1 using the current productType, pid,
 * filterId and sortType, and onLoadNext fetches later pages with the same query. NormalState and
 * EditState rewire the navigation bar and the adapter's selectability through stateContext, and
 * onResume always starts again in normalState.
 */
package com.lanmeto.music2gather.fragments

import android.app.ProgressDialog
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.adpater.PracticeAdapter
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.PaginationItems
import com.lanmeto.music2gather.data.store.FilterItem
import com.lanmeto.music2gather.fsm.State
import com.lanmeto.music2gather.fsm.StateContext
import com.lanmeto.music2gather.helper.QuickToast
import com.lanmeto.music2gather.helper.RxMediaPlayerHelper
import com.lanmeto.music2gather.options.ProductType
import com.lanmeto.music2gather.options.SortType
import com.lanmeto.music2gather.rx.RxMediaPlayer
import com.lanmeto.music2gather.rx.RxUtils
import com.lanmeto.music2gather.ui.M2GProgressDialog
import com.lanmeto.music2gather.ui.NavigationBar

import kotlinx.android.synthetic.main.fragment_practice_record_list.view.*

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Action2

class PracticeRecordFragment : AbsRecordFragment() {
    lateinit var practiceAdapter: PracticeAdapter
    /**
     * Both states are created once and reused, so each call to stateContext.setState passes one of
     * these two instances.
     */
    internal val editState = EditState()
    internal val normalState = NormalState()
    /**
     * Set only while in EditState and cleared by NormalState, so that outside edit mode adapter
     * selection changes no longer toggle the navigation bar's right action.
     */
    private var selectionSubscription: Subscription? = null

    /**
     * Every row, refresh, onPause and EditState stop, pause or seek this same instance, so
     * starting one recording replaces whatever was playing.
     */
    private val player: RxMediaPlayer = RxMediaPlayer()

    /**
     * productType and pid are filled from the arguments in onViewCreated; without arguments they
     * stay UNKNOWN and 0.
     */
    private var productType: ProductType = ProductType.UNKNOWN
    private var pid: Int = 0

    /**
     * A value of -1 means no filter; openFilterPicker turns a null selection into -1.
     */
    private var filterId = -1
    private var sortType: SortType = SortType.DESCENDING

    /**
     * Holds the current mode; setState is expected to run the given state's doAction, which
     * rewires the navigation bar.
     */
    internal var stateContext: StateContext = StateContext()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_practice_record_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.recyclerView.layoutManager = LinearLayoutManager(context)
        // The adapter gets the player as well as the callbacks, and each callback sends a row
        // event to one of the private handlers below.
        practiceAdapter = PracticeAdapter.Builder(view.recyclerView, player)
                .setChangePlayAction(Action1<JSON.Practice> { onChangePlay(it) })
                .setTogglePlayAction(Action1<JSON.Practice> { onTogglePlay(it) })
                .setStopPlayAction(Action1<JSON.Practice> { onStopPlay() })
                .setOnLoadNextAction(Action1<Int> { onLoadNext(it) })
                .setDeleteAction(Action1<JSON.Practice> { onDeleteAudio(it) })
                .setSeekPlayAction(Action2<JSON.Practice, Int> { practice, position -> onSeekPlay(practice, position) })
                .build()
        view.recyclerView.adapter = practiceAdapter

        val args = arguments
        // newInstance writes the same "type" and "bundle_id" keys; a missing key reads as 0, so
        // ProductType.from receives 0.
        if (args != null) {
            productType = ProductType.from(args.getInt("type", 0))
            pid = args.getInt("bundle_id", 0)
        }
        view.filterButton.setOnClickListener { openFilterPicker() }
        // Each tap flips the order, swaps the arrow icon to match, and reloads from page 1.
        view.sortingButton.setOnClickListener {
            if (SortType.DESCENDING == sortType) {
                sortType = SortType.ASCENDING
                view.sortIconView.setImageResource(R.drawable.icon_arrow_drop_up)
            } else {
                sortType = SortType.DESCENDING
                view.sortIconView.setImageResource(R.drawable.icon_arrow_drop_down)
            }
            refresh()
        }
        view.swipeRefreshLayout.setOnRefreshListener {
            refresh()
        }
        // Stored practice filters are reset each time the view is created, while filterId keeps
        // its value in the field.
        FilterItem.resetPracticeFilters(view.context)
    }

    private fun openFilterPicker() {
        // The picker is given the current filterId so it can start from it.
        val picker: FilterPicker = FilterPicker.newInstance("practice", filterId)
        // A selection equal to the current filter is dropped, so no reload happens. For example,
        // with filterId at -1, clearing the filter gives null, then -1, and the value is filtered
        // out.
        picker.selectionChanges()
                .map { if (it == null) -1 else it }
                .filter { it != filterId }
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    filterId = it
                    refresh()
                }, RxUtils.silentError())
        picker.show(fragmentManager, FilterPicker::class.java.simpleName)
    }

    override fun onResume() {
        super.onResume()
        // Resetting to normalState before refresh means edit mode and its selection do not survive
        // a pause and resume.
        stateContext.setState(normalState)
        refresh()
    }

    override fun onPause() {
        // Playback is stopped when the fragment is paused; errors from the stop are ignored.
        RxMediaPlayerHelper.stop(player).subscribe({}, RxUtils.silentError())
        super.onPause()
    }

    private fun onChangePlay(practice: JSON.Practice) {
        val progressDialog: ProgressDialog = M2GProgressDialog.show(context)
        // Switching to another recording runs stop, reset, setDataSource, prepare and start
        // strictly in sequence. Each flatMap receives the player from the step before, so the new
        // source is set only after the reset has emitted.
        player.stop()
                .flatMap { it.reset() }
                .flatMap { it.setDataSource(practice.record) }
                .flatMap { it.prepare() }
                .flatMap { it.start() }
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle<RxMediaPlayer>())
                .doOnNext({ progressDialog.dismiss() })
                .doOnError({ progressDialog.dismiss() })
                .subscribe({}, RxUtils.silentError())
    }

    private fun onTogglePlay(practice: JSON.Practice) {
        val progressDialog: ProgressDialog = M2GProgressDialog.show(context)
        // The helper gets the row's record, so the same call serves both pausing and resuming that
        // recording.
        RxMediaPlayerHelper.togglePausePlay(player, practice.record).compose(bindToLifecycle<RxMediaPlayer>())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext({ progressDialog.dismiss() })
                .doOnError({ progressDialog.dismiss() })
                .subscribe({}, RxUtils.silentError())
    }

    private fun onStopPlay() {
        val progressDialog: ProgressDialog = M2GProgressDialog.show(context)
        RxMediaPlayerHelper.stop(player)
                .compose(bindToLifecycle<RxMediaPlayer>())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext({ progressDialog.dismiss() })
                .doOnError({ progressDialog.dismiss() })
                .subscribe({}, RxUtils.silentError())
    }

    private fun onLoadNext(page: Int) {
        // The page number comes from the adapter. The query uses the same fields as refresh, so
        // later pages follow the current filter and sort order.
        apiManager.getPracticeRecords(productType, pid, filterId, sortType, page).compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .subscribe({ setPaginationItems(it) }, { onError(it) })
    }

    private fun onDeleteAudio(practice: JSON.Practice) {
        val progressDialog: ProgressDialog = M2GProgressDialog.show(context)
        // Playback is paused before the confirmation dialog appears. The dialog is shown only
        // after the pause emits, with the row's id mapped in at that point.
        RxMediaPlayerHelper.pause(player)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext({ progressDialog.dismiss() })
                .doOnError({ progressDialog.dismiss() })
                .map { practice.id }
                .subscribe({ confirmDeleteAudioRecord(it) }, { onError(it) })
    }

    private fun onSeekPlay(practice: JSON.Practice, position: Int) {
        val progressDialog: ProgressDialog = M2GProgressDialog.show(context)
        RxMediaPlayerHelper.seekPlay(player, practice.record, position)
                .compose(bindToLifecycle<RxMediaPlayer>())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext({ progressDialog.dismiss() })
                .doOnError({ progressDialog.dismiss() })
                .subscribe({}, RxUtils.silentError())
    }

    private fun setPaginationItems(paginationItems: PaginationItems<JSON.Practice>) {
        // The empty view appears only for a single-page result with no items. totalPages 1 with an
        // empty list shows it, while totalPages 3 with an empty page leaves it hidden. refresh
        // hides it beforehand.
        if (paginationItems.totalPages <= 1 && paginationItems.items.isEmpty())
            view!!.emptyContentView.visibility = View.VISIBLE
        practiceAdapter.setPaginationItems(paginationItems)
    }

    private fun confirmDeleteAudioRecord(id: Int) {
        val context = context
        // When the fragment has no context, no dialog is built and nothing is deleted.
        if (context != null) {
            AlertDialog.Builder(context)
                    .setMessage(R.string.alert_delete_practice_memo)
                    .setPositiveButton(R.string.action_confirm, { dialogInterface, _ ->
                        dialogInterface.dismiss()
                        deleteAudioRecord(id)
                    })
                    .setNegativeButton(R.string.action_cancel, { dialogInterface, _ ->
                        dialogInterface.dismiss()
                    })
                    .show()
        }
    }

    private fun deleteAudioRecord(id: Int) {
        val progressDialog: ProgressDialog = M2GProgressDialog.show(context)
        // This removes one recording. On success the list reloads and a snackbar appears on the
        // rootView layout.
        apiManager.deletePracticeAudio(productType, pid, id)
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .doOnNext({ progressDialog.dismiss() })
                .doOnError({ progressDialog.dismiss() })
                .subscribe({
                    refresh()
                    Snackbar.make(view!!.findViewById(R.id.rootView) as LinearLayout,
                            R.string.practice_memo_was_deleted, Snackbar.LENGTH_LONG)
                            .show()
                }, { onError(it) })
    }

    private fun refresh() {
        // The spinner is turned on here too, so taps on sort or filter show it just as a swipe
        // does.
        view!!.swipeRefreshLayout.isRefreshing = true
        view!!.emptyContentView.visibility = View.GONE

        // The page-1 fetch is chained after the stop, so it starts only once the stop has emitted.
        RxMediaPlayerHelper.stop(player)
                .flatMap { apiManager.getPracticeRecords(productType, pid, filterId, sortType, 1) }
                .compose<PaginationItems<JSON.Practice>>(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .doOnNext({ view!!.swipeRefreshLayout.isRefreshing = false })
                .doOnError({ view!!.swipeRefreshLayout.isRefreshing = false })
                .subscribe({ setPaginationItems(it) }, { onError(it) })
    }

    /**
     * Reached from EditState's right action, which is the remove button.
     */
    internal fun confirmDeletePractices() {
        val context = context
        if (context != null) {
            AlertDialog.Builder(context)
                    .setMessage(R.string.alert_delete_record)
                    .setPositiveButton(R.string.action_confirm, { dialogInterface, _ ->
                        dialogInterface.dismiss()
                        deleteSelectedPractices()
                    })
                    .setNegativeButton(R.string.action_cancel, { dialogInterface, _ ->
                        dialogInterface.dismiss()
                    })
                    .show()
        }
    }

    private fun deleteSelectedPractices() {
        val ids = practiceAdapter.selectedIds
        // With nothing selected, the method returns without a dialog or a request.
        if (ids.isEmpty()) return
        val progressDialog: ProgressDialog = M2GProgressDialog.show(context)
        apiManager.deletePractices(productType, pid, ids)
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .doOnNext({ progressDialog.dismiss() })
                .doOnError({ progressDialog.dismiss() })
                .subscribe({
                    QuickToast.showSuccess(R.string.record_was_deleted)
                    // Leaving edit mode before refresh turns off selection and restores the normal
                    // navigation bar for the reloaded list.
                    stateContext.setState(normalState)
                    refresh()
                }, { onError(it) })
    }

    companion object {

        /**
         * Stores the product type code and pid under the keys that onViewCreated reads back.
         */
        fun newInstance(type: ProductType, pid: Int): PracticeRecordFragment {
            val fragment = PracticeRecordFragment()
            val args = Bundle()
            args.putInt("type", type.code)
            args.putInt("bundle_id", pid)
            fragment.arguments = args
            return fragment
        }

    }

    inner class NormalState : State {
        override fun doAction() {
            // The subscription is unsubscribed only while still active, then dropped so the next
            // EditState can create a fresh one.
            if (selectionSubscription != null && !selectionSubscription!!.isUnsubscribed) {
                selectionSubscription!!.unsubscribe()
                selectionSubscription = null
            }
            // In normal mode the right action is always enabled, because in EditState it may have
            // been disabled by the selection stream.
            navigationBar?.isRightActionEnabled = true
            navigationBar?.leftButtonType = NavigationBar.ButtonType.BACK
            navigationBar?.setLeftAction { activity?.finish() }
            navigationBar?.setRightActionType(NavigationBar.ButtonType.ACTION)
            navigationBar?.setRightActionText(R.string.action_edit)
            // The Edit button enters edit mode; Back finishes the hosting activity.
            navigationBar?.setRightAction { stateContext.setState(editState) }
            practiceAdapter.setSelectable(false)
        }
    }

    inner class EditState : State {
        override fun doAction() {
            // Playback is paused rather than stopped when entering edit mode; errors are ignored.
            RxMediaPlayerHelper.pause(player)
                    .compose(bindToLifecycle<RxMediaPlayer>())
                    .subscribe({}, RxUtils.silentError())
            practiceAdapter.clearFocusedItem()
            // Each selection change emits a boolean that enables or disables the remove button.
            // The subscription is kept so NormalState can end it.
            selectionSubscription = practiceAdapter.selectionChanges()
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ navigationBar?.isRightActionEnabled = it })
            navigationBar?.setLeftActionText(R.string.action_cancel)
            navigationBar?.leftButtonType = NavigationBar.ButtonType.ACTION
            navigationBar?.setLeftAction { stateContext.setState(normalState) }
            navigationBar?.setRightActionType(NavigationBar.ButtonType.ACTION)
            navigationBar?.setRightActionText(R.string.action_remove)
            // Remove asks for confirmation first; deleteSelectedPractices then reads the adapter's
            // selectedIds.
            navigationBar?.setRightAction { confirmDeletePractices() }
            practiceAdapter.setSelectable(true)
        }
    }
}
