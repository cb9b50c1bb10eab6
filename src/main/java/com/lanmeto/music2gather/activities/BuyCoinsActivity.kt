/*
 * Screen where the user buys coins, set up at creation for one of two payment modes chosen by
 * CommonUtils: a Realm-backed product list whose cells open a separate payment screen, or a Google
 * Play in-app billing flow driven by BillingProcessor. In billing mode the library calls
 * onBillingInitialized, which loads SKU details for fixed product ids into IABSkuAdapter. A tap
 * then calls purchaseWithIab, the library reports back through onProductPurchased, depositWithIab
 * credits the server, and onDepositOk consumes the purchase and shows the new balance. The
 * processor and adapters are shared fields, released in onDestroy, and onResume refreshes the coin
 * balance each time.
 */
package com.lanmeto.music2gather.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.SkuDetails
import com.anjlab.android.iab.v3.TransactionDetails
import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.store.Product
import com.lanmeto.music2gather.helper.CommonUtils
import com.lanmeto.music2gather.helper.QuickToast
import com.lanmeto.music2gather.helper.RemoteLogger
import com.lanmeto.music2gather.rx.RxUtils
import com.lanmeto.music2gather.ui.M2GProgressDialog

import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults

import java.text.DateFormat
import java.util.Collections
import java.util.Currency

import kotlinx.android.synthetic.main.activity_buy_coins.*

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.startActivity

import rx.Observable

import timber.log.Timber

/**
 * Acts as its own billing callback handler; billingProcessor stays null in WeChat mode or when the
 * device lacks in-app billing, so every use of it is null-guarded.
 */
class BuyCoinsActivity : CheckLoginActivity(), BillingProcessor.IBillingHandler, AnkoLogger {
    private var billingProcessor: BillingProcessor? = null
    private var productAdapter: ProductAdapter? = null
    private var skuAdapter: IABSkuAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_coins)

        // The branch taken here decides which adapter backs the list, and ViewHolder.doPurchase
        // repeats the same check to pick how a tap is handled.
        if (CommonUtils.isWechatPayment()) {
            productAdapter = ProductAdapter().apply {
                startListenChanges()
            }
            recyclerView.adapter = productAdapter
        } else {
            skuAdapter = IABSkuAdapter()
            recyclerView.adapter = skuAdapter
            // When billing is unavailable no processor is created, so later purchase attempts end
            // in the null branch of purchaseWithIab and only log.
            if (BillingProcessor.isIabServiceAvailable(this)) {
                billingProcessor = BillingProcessor(
                        this,
                        "YOUR_GOOGLE_PLAY_LICENSE_KEY",
                        this
                )
            } else {
                RemoteLogger.log("api/v1/users/{uid}/deposit", "This device is not support IAB")
            }
        }
        // Hidden at start; it is shown again only while products or SKU details are being fetched.
        loadingProductView.visibility = View.GONE
        recyclerView.layoutManager = LinearLayoutManager(this)

        openBarcode.setOnClickListener {
            startActivity<ExchangeCoinsActivity>()
        }
    }

    /**
     * A logged-out user closes the screen; plans are fetched only when logged in, connected and in
     * WeChat mode, because billing mode loads its list from onBillingInitialized instead.
     */
    override fun onLoginConnectionChanged(c: CheckLoginActivity.Change) {
        if (c.isLoggedIn) {
            if (c.hasConnection) {
                if (CommonUtils.isWechatPayment()) {
                    getCreditPlans()
                }
            }
        } else {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        val dialog = M2GProgressDialog.show(this)

        // Fetches the user, maps the point count to text, and dismisses the progress dialog on
        // both success and error so it cannot stay on screen after the stream ends.
        userCenter
                .fetchUser()
                .map {
                    it.point.toString()
                }
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .doOnNext {
                    dialog.dismiss()
                }
                .doOnError {
                    dialog.dismiss()
                }
                .subscribe(
                        {
                            coinsView.text = it
                        },
                        {
                            onError(it)
                        }
                )
    }

    /**
     * Hands the purchase flow's result to the billing library, which then reports the outcome
     * through onProductPurchased or onBillingError.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        super.onActivityResult(requestCode, resultCode, data)

        if (CommonUtils.isGooglePlayPayment()) {
            billingProcessor?.handleActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The Realm listener or billing connection is released before super.onDestroy, and the fields
     * are cleared so no callback reaches a destroyed screen through them.
     */
    override fun onDestroy() {
        if (CommonUtils.isWechatPayment()) {
            productAdapter?.stopListenChanges()
            productAdapter = null
        } else {
            billingProcessor?.release()
            billingProcessor = null
        }

        super.onDestroy()
    }

    /**
     * purchase only reports whether the flow was launched; the actual outcome arrives later
     * through onProductPurchased or onBillingError.
     */
    private fun purchaseWithIab(details: SkuDetails) {
        val productId = details.productId
        RemoteLogger.log("api/v1/users/{uid}/deposit", "prepare to purchase product(id:$productId)...")
        billingProcessor?.let {
            if (it.purchase(this, details.productId)) {
                RemoteLogger.log("api/v1/users/{uid}/deposit", "IAB purchased submitted, Waiting response.... (product.id:$productId)")
            } else {
                RemoteLogger.log("api/v1/users/{uid}/deposit", "IAB purchased failed. (product.id:$productId)")
            }
        } ?: let {
            RemoteLogger.log("api/v1/users/{uid}/deposit", "IAB purchased failed. billingProcessor == null!")
        }
    }

    /**
     * Called when requested PRODUCT ID was successfully purchased
     */
    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        // Logs the order id, purchase token and purchase time before crediting, so each server
        // deposit can be matched to a store transaction.
        Timber.v("onProductPurchased:%s", productId)
        RemoteLogger.log(
                "api/v1/users/{uid}/deposit",
                "IAB product(id:$productId) was purchased.\n" +
                        "iab-order-id = ${details!!.purchaseInfo.purchaseData.orderId}\n" +
                        "iab-token = ${details.purchaseInfo.purchaseData.purchaseToken}\n" +
                        "iab-purchase-time = ${DateFormat.getDateTimeInstance().format(details.purchaseInfo.purchaseData.purchaseTime)}\n" +
                        "Start deposit credit..."
        )

        // The token and order id are what the server receives to verify and credit this purchase.
        val purchaseData = details.purchaseInfo.purchaseData
        depositWithIab(productId, purchaseData.purchaseToken, purchaseData.orderId)
    }

    override fun onPurchaseHistoryRestored() {
        Timber.v("onPurchaseHistoryRestored")
    }

    /**
     * Called when some error occurred. See Constants class for more details
     *
     *
     * Note - this includes handling the case where the user canceled the buy dialog:
     * errorCode = Constants.BILLING_RESPONSE_RESULT_USER_CANCELED
     */
    override fun onBillingError(errorCode: Int, error: Throwable?) {
        Timber.e("onBillingError:%d", errorCode)

        // A missing throwable is logged as a possible user cancel, since the library also reports
        // cancelled buy dialogs through this callback.
        val message: String = error?.message
                ?: "none(Maybe canceled by user)"
        RemoteLogger.log("api/v1/users/{uid}/deposit", "onIABBillingError. errno:$errorCode message:$message")
    }

    /**
     * Runs only in Google Play mode with an adapter present; it requests the five fixed product
     * ids, and the adapter setter redraws the list once sorted details arrive.
     */
    override fun onBillingInitialized() {
        if (CommonUtils.isGooglePlayPayment()) {
            skuAdapter?.let {
                Timber.v("onBillingInitialized")

                val productIds = arrayListOf(
                        "com.lanmeto.point10",
                        "com.lanmeto.point20",
                        "com.lanmeto.point50",
                        "com.lanmeto.point100",
                        "com.lanmeto.point500"
                )
                loadingProductView.visibility = View.VISIBLE
                getPurchaseListingDetails(productIds)
                        .compose(RxUtils.mainAsync())
                        .doOnNext {
                            loadingProductView.visibility = View.GONE
                        }
                        .doOnError {
                            loadingProductView.visibility = View.GONE
                        }
                        .subscribe(
                                {
                                    skuAdapter!!.skuDetailses = it
                                },
                                {
                                    onError(it)
                                }
                        )
            }
        } else {
            Timber.e("")
        }
    }

    /**
     * Price and currency for the deposit come from the loaded SKU list; if the product is not in
     * it, nothing is sent to the server, and the failure is logged and shown in a toast.
     */
    private fun depositWithIab(productId: String, purchaseToken: String, orderId: String) {
        skuAdapter?.let { adapter ->
            adapter.findSkuDetail(productId)?.let { details ->
                val dialog = M2GProgressDialog.show(this)

                apiManager
                        .depositByIab(productId, purchaseToken, orderId, details.priceValue.toFloat(), details.currency)
                        .compose(bindToLifecycle())
                        .compose(RxUtils.mainAsync())
                        .doOnNext {
                            dialog.dismiss()
                        }
                        .doOnError {
                            dialog.dismiss()
                        }
                        .subscribe(
                                {
                                    onDepositOk(productId, it)
                                },
                                {
                                    onDepositError(productId, purchaseToken, orderId, it)
                                }
                        )
            } ?: let {
                RemoteLogger.log(
                        "api/v1/users/{uid}/deposit",
                        "Cannot find SKU with: product_id = $productId, purchase_token = $purchaseToken, order_id = $orderId"
                )

                val message = String.format("Cannot find SKU with product.id:%s", productId)
                Toast.makeText(this, message, android.widget.Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Logs the identifiers needed to match the failed deposit to its store purchase, then uses the
     * shared error handling.
     */
    private fun onDepositError(productId: String, purchaseToken: String, orderId: String, t: Throwable) {
        RemoteLogger.log("api/v1/users/{uid}/deposit", "deposit error:product_id = $productId, purchase_token = $purchaseToken, order_id = $orderId")

        onError(t)
    }

    /**
     * The purchase is consumed only after the server confirms the credit, so a failed deposit
     * leaves it unconsumed; consuming lets the same product be bought again. Without a processor,
     * no toast or balance update happens.
     */
    private fun onDepositOk(productId: String, points: Int) {
        billingProcessor?.let {
            QuickToast.showSuccess(R.string.deposit_ok)
            coinsView.text = points.toString()
            it.consumePurchase(productId)
        }
    }

    /**
     * The emitted product data is not used here; the visible list comes from ProductAdapter's
     * Realm query, which redraws through its change listener.
     */
    private fun getCreditPlans() {
        loadingProductView.visibility = View.VISIBLE

        apiManager
                .getProducts()
                .compose(RxUtils.mainAsync())
                .compose(bindToLifecycle())
                .doOnError {
                    loadingProductView.visibility = View.GONE
                }
                .subscribe(
                        {
                            loadingProductView.visibility = View.GONE
                        },
                        {
                            onError(it)
                        }
                )
    }

    /**
     * Wraps the library's SKU lookup in an Observable so the caller can choose threads, and turns
     * any thrown exception into onError.
     */
    private fun getPurchaseListingDetails(productIds: ArrayList<String>): Observable<List<SkuDetails>> {
        return Observable.create { subscriber ->
            try {
                val purchaseListingDetails = billingProcessor!!.getPurchaseListingDetails(productIds)

                // Orders SKUs by ascending price, using the price difference converted to Int as
                // the compare result.
                Collections.sort(purchaseListingDetails, object : Comparator<SkuDetails> {
                    override fun compare(lhs: SkuDetails, rhs: SkuDetails): Int {
                        return (lhs.priceValue - rhs.priceValue).toInt()
                    }
                })

                // Emits only while someone is still subscribed, so a screen that has gone away
                // does not receive the list.
                if (!subscriber.isUnsubscribed) {
                    subscriber.onNext(purchaseListingDetails)
                    subscriber.onCompleted()
                }
            } catch (e: Exception) {
                if (!subscriber.isUnsubscribed) {
                    subscriber.onError(e)
                }
            }
        }
    }

    /**
     * Shows every Product row in the default Realm; startListenChanges must be called after
     * construction and stopListenChanges before the screen goes away, which onCreate and onDestroy
     * do.
     */
    private inner class ProductAdapter : RecyclerView.Adapter<ViewHolder>(), RealmChangeListener<RealmResults<Product>> {
        private val results: RealmResults<Product> = Realm.getDefaultInstance().where(Product::class.java).findAll()

        internal fun startListenChanges() {
            results.addChangeListener(this)
        }

        internal fun stopListenChanges() {
            results.removeChangeListener(this)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_buy_coins, parent, false)
            return ViewHolder(view)
        }

        @SuppressLint("DefaultLocale")
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // A row that cannot be read leaves the recycled cell as it was.
            results[position]?.let { product ->
                val formattedCredit = getString(R.string.formatted_credit)

                holder.productId = product.id
                holder.titleView.text = String.format(formattedCredit, product.point)
                // Price is shown with one decimal after the raw currency code, e.g. currency USD
                // and price 6 give "USD 6.0".
                holder.purchaseButton.text = String.format("%s %.1f", product.currency, product.price)
            }
        }

        override fun getItemCount() = results.size

        override fun onChange(element: RealmResults<Product>) {
            // Every change redraws every cell
            notifyDataSetChanged()
        }
    }

    private inner class IABSkuAdapter : RecyclerView.Adapter<ViewHolder>() {
        /**
         * Assigning a new list redraws every cell, which is how onBillingInitialized fills the
         * screen.
         */
        internal var skuDetailses: List<SkuDetails> = ArrayList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        internal fun findSkuDetail(productId: String): SkuDetails? {
            // Returns the first SKU with a matching id, or null when the list has not loaded or
            // lacks that product.
            return skuDetailses.firstOrNull { it.productId == productId }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_buy_coins, parent, false)
            return ViewHolder(view)
        }

        @SuppressLint("SetTextI18n", "DefaultLocale")
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val details = skuDetailses[position]
            holder.details = details

            // The store's test product gets a fixed sandbox label instead of its store title.
            if (details.productId == SKU_TEST_PURCHASED) {
                holder.titleView.text = "TEST PURCHASE (Sandbox)"
            } else {
                holder.titleView.text = details.title
            }

            // Converts the ISO currency code to its symbol, e.g. USD at 0.99 shows "$0.99" in a US
            // locale; an unknown code makes Currency.getInstance throw.
            val currency = Currency.getInstance(details.currency)
            holder.purchaseButton.text = String.format("%s %.2f", currency.symbol, details.priceValue)
        }

        override fun getItemCount() = skuDetailses.size
    }

    /**
     * Shared by both adapters: WeChat mode fills productId, billing mode fills details, and a tap
     * on the cell or its button starts the same purchase.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.title) as TextView
        val purchaseButton: Button = view.findViewById(R.id.purchase_button) as Button
        var productId: Int = 0
        var details: SkuDetails? = null

        init {
            view.setOnClickListener {
                doPurchase()
            }
            purchaseButton.setOnClickListener {
                doPurchase()
            }
        }

        /**
         * WeChat mode passes the product id to the payment screen; billing mode buys only once the
         * cell holds SKU details.
         */
        internal fun doPurchase() {
            if (CommonUtils.isWechatPayment()) {
                startActivity<WeixinPaymentActivity>("product_id" to productId)
            } else {
                details?.let {
                    purchaseWithIab(it)
                }
            }
        }
    }

    companion object {
        /**
         * Use for test purchase
         */
        private val SKU_TEST_PURCHASED = "android.test.purchased"

        /**
         * Starts this screen from any context.
         */
        @JvmStatic fun open(context: Context) {
            context.startActivity(Intent(context, BuyCoinsActivity::class.java))
        }
    }
}
