package com.lanmeto.music2gather.fragments

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.adpater.MemoAdapter
import com.lanmeto.music2gather.data.api.model.JSON
import com.lanmeto.music2gather.data.api.model.PaginationItems
import com.lanmeto.music2gather.fsm.State
import com.lanmeto.music2gather.fsm.StateContext
import com.lanmeto.music2gather.options.ProductType
import com.lanmeto.music2gather.rx.RxUtils
import com.lanmeto.music2gather.ui.M2GProgressDialog
import com.lanmeto.music2gather.ui.NavigationBar
import com.lanmeto.music2gather.helper.QuickToast

import kotlinx.android.synthetic.main.fragment_memo_list.*

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

/**
 * récupérer la liste de mémos au server pour affichage.
 */
class MemoListFragment : AbsRecordFragment() {

    private var pid: Int = 0
    private lateinit var type: ProductType

    internal lateinit var memoAdapter: MemoAdapter

    internal val viewState = ViewState()
    internal val editState = EditState()
    internal var stateContext = StateContext()

    private var selectionSubscription: Subscription? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_memo_list, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The layout manager is set before the argument check, so the list has one even when there
        // are no arguments.
        recyclerView.layoutManager = LinearLayoutManager(context)

        // Arguments must come from newInstance; without them, type and memoAdapter stay
        // uninitialized, and any later use of them, such as the adapter calls made when the state
        // changes, throws.
        val args = arguments ?: return

        // je set le RecyclerView en vertical
            recyclerView.layoutManager = LinearLayoutManager(context)

        // je récupère le type et l'id passés en arguments
            type = ProductType.from(args.getInt("type", 0))
            pid = args.getInt("bundle_id", 0)

        // l'adapter appelle onLoadNext pour charger la page suivante
            memoAdapter = MemoAdapter(recyclerView, type, pid, Action1{onLoadNext(it)})

        // brancher l'adapter sur la RecyclerView
            recyclerView.adapter = memoAdapter

        // rafraîchir la liste au swipe
            swipeRefreshLayout.setOnRefreshListener {refresh()}
    }



    // revenir à l'état de consultation
    override fun onResume() {
        super.onResume()
        // Every resume puts the screen back in view state, even if it was in edit mode when
        // paused.
        stateContext.state = viewState
    }


    //vérifier la connexion
    override fun onInternetConnectionChanged(hasConnection: Boolean) {
        super.onInternetConnectionChanged(hasConnection)
        //si jamais la connexion existe je refresh
        if (hasConnection) {
            // When the connection comes back, the list is reloaded from page 1.
            refresh()
        }
    }

    private fun deleteMemos() {
        val memoIds = memoAdapter.selectedIds
        // With no selection, no dialog is shown and no request is sent.
        if (memoIds.isEmpty()) return

        // The dialog is dismissed on the first reply or on an error, so it never stays up after
        // the request ends.
        val dialog = M2GProgressDialog.show(context)//icon de chargement
        // After the delete succeeds, page 1 is reloaded so the list shows what the server now
        // holds rather than removing rows locally.
        apiManager.deleteMemos(type, pid, memoIds)//requête de suppression à l'api
                .flatMap { apiManager.getMemos(type, pid, 1) }//puis recharger la première page
                .compose(this.bindToLifecycle<PaginationItems<JSON.Memo>>())
                .compose(RxUtils.mainAsync())
                .doOnNext { dialog.dismiss() }//à la réponse de l'effacement, dessactiver icon chargement avec on dismiss
                .doOnError { dialog.dismiss() }//au cas où l'effacement n'as pas reussie, dessactiver icon chargement avec on dismiss
                .doOnNext { QuickToast.showSuccess(R.string.record_was_deleted) }
                .doOnNext { stateContext.state = viewState } //je retourne en vue d'état si l'effacement reussie
                .subscribe({setPaginationItems(it) },  {onError(it) })//appel de résultat à l'affichage, sinon onError
    }


    private fun refresh() {
            // The spinner is turned off when a reply or an error arrives.
            swipeRefreshLayout.isRefreshing = true
            emptyContentView.visibility = View.GONE//on cache la vue vide, réaffichée si aucun résultat
            apiManager.getMemos(type, pid, 1) // requête à l'api
                    .compose(this.bindToLifecycle<PaginationItems<JSON.Memo>>())
                    .compose(RxUtils.mainAsync())
                    .doOnNext {swipeRefreshLayout.isRefreshing = false}//à la réponse de l'api, dessactiver le SwipeRefreshing
                    .doOnError {swipeRefreshLayout.isRefreshing = false}
                    .subscribe({setPaginationItems(it) },  {onError(it) })//appel de résultat à l'affichage, sinon onError

    }

    private fun onLoadNext(page: Int) {
        apiManager.getMemos(type, pid, page) // requête à l'api
                .compose(this.bindToLifecycle<PaginationItems<JSON.Memo>>())
                .compose(RxUtils.mainAsync())
                .subscribe ({ setPaginationItems(it) }, { onError(it) })//pour afficher --> fct en dessous
    }

    private fun setPaginationItems(paginationItems: PaginationItems<JSON.Memo>) {
        // The empty view only appears when there is at most one page and it holds no items;
        // nothing here hides it again, so refresh hides it before each reload.
        if (paginationItems.totalPages <= 1 && paginationItems.items.isEmpty()) {
            emptyContentView.visibility = View.VISIBLE
        }
        memoAdapter.setPaginationItems(paginationItems)
    }

    fun confirmDeleteMemos(ctx: Context) {
        AlertDialog.Builder(ctx).apply {
            setMessage(R.string.alert_delete_record)
            // The dialog is closed before deleting, so the progress dialog is not stacked on top
            // of it.
            setPositiveButton(R.string.action_confirm, { di, _ ->
                di.dismiss()
                deleteMemos()
            })
            setNegativeButton(R.string.action_cancel, { di, _ ->
                di.dismiss()
            })
        }.show()
    }


    // état de consultation
    inner class ViewState : State {
        /** L'état de base : bouton Edit à droite, retour à gauche */
        override fun doAction() {
            // arrêter l'écoute de la sélection
            selectionSubscription?.unsubscribe()
            // Clearing the reference means a second pass through view state has nothing left to
            // unsubscribe; edit state sets a new one each time it is entered.
            selectionSubscription = null

            // right (Edit)
            navigationBar?.setRightActionEnabled(true)
            navigationBar?.setRightAction { stateContext.state = editState }//passer en mode édition

            // left (back)
            navigationBar?.setLeftButtonType(NavigationBar.ButtonType.BACK)
            // le bouton retour ferme l'activité
            navigationBar?.setLeftAction { activity?.finish() }
            navigationBar?.setRightActionText(R.string.edit)

            //passer le Boolean Selectable à false a travers le memoAdapter
            memoAdapter.setSelectable(false)
        }

    }


    // état d'édition
    inner class EditState : State {
        /** Sélection des mémos : bouton Cancel à gauche, Remove à droite */
        override fun doAction() {
            // activer le bouton droit selon la sélection
                selectionSubscription = memoAdapter.selectionChanges()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())//recevoir sur le thread principal
                .subscribe{navigationBar?.setRightActionEnabled(it)}

            // left (Cancel)
            navigationBar?.setLeftButtonType(NavigationBar.ButtonType.ACTION)
            navigationBar?.setLeftActionText(R.string.action_cancel)

            // Cancel goes back to view state, which stops listening to the selection and turns
            // selection off in the adapter.
            navigationBar?.setLeftAction { stateContext.state = viewState }

            // right (Delete)
            navigationBar?.setRightActionText(R.string.remove)

            // au clic, confirmer la suppression des mémos sélectionnés si le context existe
            navigationBar?.setRightAction {context?.let { confirmDeleteMemos(it) } }

            //passer le Boolean Selectable à true a travers le memoAdapter
            memoAdapter.setSelectable(true)
        }
    }


    companion object {

        val SCORE = 0
        val COURSE = 1

        // crée le fragment avec le type et l'id en arguments
        fun newInstance(type: ProductType, pid: Int): MemoListFragment {
            val fragment = MemoListFragment()

        //passer le productType et l'Id du recordType au bundle pour transport
            val args = Bundle()
            // These keys must match the ones read in onViewCreated, where a missing key reads as
            // 0.
            args.putInt("type", type.code)
            args.putInt("bundle_id", pid)

            fragment.arguments = args
            return fragment
        }
    }


}
