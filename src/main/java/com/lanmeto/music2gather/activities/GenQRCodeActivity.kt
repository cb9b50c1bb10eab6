/*
 * Products read from Realm, sorted by point, fill a spinner. Tapping generate asks the server for
 * a redeem code for the chosen product. On success the code is drawn as a QR bitmap with its
 * serial under it, and the history list reloads. Both a new code and a tapped history row end in
 * showCode, which replaces whatever code is on screen. The Realm instance lives from construction
 * to onDestroy, so products can't be read after the activity is destroyed.
 */
package com.lanmeto.music2gather.activities

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.lanmeto.music2gather.R
import com.lanmeto.music2gather.data.api.model.RedeemCodeHistoryResponse
import com.lanmeto.music2gather.data.api.model.RedeemCodeMeta
import com.lanmeto.music2gather.data.store.Product
import com.lanmeto.music2gather.helper.CommonUtils
import com.lanmeto.music2gather.rx.RxUtils
import com.lanmeto.music2gather.ui.M2GProgressDialog
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

import io.realm.Realm
import io.realm.RealmResults

import kotlinx.android.synthetic.main.activity_gen_qrcode.*

/**
 * For sellers: grants a redeem code for one of the coin products (cached in Realm by
 * ApiManager.getProducts before this opens) and shows it as a QR code for the buyer to scan in
 * ExchangeCoinsActivity. Below it, the codes granted so far; tapping one shows its QR code again.
 */
class GenQRCodeActivity : BaseActivity() {

    // Opened when the activity object is constructed, not in onCreate, and closed in onDestroy.
    private val realm: Realm = Realm.getDefaultInstance()
    private lateinit var products: RealmResults<Product>
    private val historyAdapter = HistoryAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gen_qrcode)

        // Spinner labels are mapped from these same sorted results, so spinner position i is
        // products[i]. For example, products with 100 and 500 points give labels 100 at position 0
        // and 500 at position 1.
        products = realm.where(Product::class.java).findAllSorted("point")
        val formattedCredit = getString(R.string.formatted_credit)
        productSpinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item,
                products.map { String.format(formattedCredit, it.point) }).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        generateButton.setOnClickListener { runWithInternetConnection { onGenerate() } }

        historyRecyclerView.layoutManager = LinearLayoutManager(this)
        historyRecyclerView.adapter = historyAdapter
        loadHistory()
    }

    override fun onDestroy() {
        realm.close()
        super.onDestroy()
    }

    private fun onGenerate() {
        // With no selection (position -1) or an empty product list, getOrNull gives null and
        // nothing is requested.
        val product = products.getOrNull(productSpinner.selectedItemPosition) ?: return
        // The dialog is dismissed on both success and error, so it never stays up after the call
        // ends.
        val dialog = M2GProgressDialog.show(this)
        apiManager.getRedeemCode(product.id)
                .compose(bindToLifecycle<RedeemCodeMeta>())
                .compose(RxUtils.mainAsync<RedeemCodeMeta>())
                .subscribe({
                    dialog.dismiss()
                    showCode(it.serialNo)
                    // The new code is now part of the history.
                    loadHistory()
                }, {
                    dialog.dismiss()
                    onError(it)
                })
    }

    // On success the fetched list replaces the adapter's list as a whole. On error the previous
    // list stays and the error goes to onError.
    private fun loadHistory() {
        apiManager.redeemCodeHistory
                .compose(bindToLifecycle<List<RedeemCodeHistoryResponse.Record>>())
                .compose(RxUtils.mainAsync<List<RedeemCodeHistoryResponse.Record>>())
                .subscribe({ historyAdapter.records = it }, { onError(it) })
    }

    private fun showCode(code: String) {
        // 200dp is converted to pixels and used as both sides of the square bitmap.
        qrCodeView.setImageBitmap(createQRCode(code, CommonUtils.dp2Px(this, 200)))
        serialNoView.text = code
    }

    /**
     * Draws the code's QR matrix black on white, one matrix cell per pixel block.
     */
    private fun createQRCode(content: String, size: Int): Bitmap {
        // The matrix is size by size, so each pixel below reads one matrix bit.
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size)
        val pixels = IntArray(size * size)
        for (y in 0 until size) {
            for (x in 0 until size) {
                // Pixels are row-major. With size 3, the point x=2, y=1 goes to index 1*3+2 = 5.
                pixels[y * size + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }

    private inner class HistoryAdapter : RecyclerView.Adapter<HistoryViewHolder>() {
        /**
         * The setter swaps the whole list, so the whole list is redrawn rather than single rows.
         */
        var records: List<RedeemCodeHistoryResponse.Record> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_redeem_code_history, parent, false)
            return HistoryViewHolder(view)
        }

        override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
            val record = records[position]
            holder.codeView.text = record.redeemCode
            holder.pointsView.text = String.format(getString(R.string.formatted_credit), record.points)
            holder.createdAtView.text = record.createdAt
            holder.statusView.setText(if (record.isExchanged) R.string.redeemed else R.string.not_redeemed)
            // The listener is set on each bind because holders are reused for other records.
            // Tapping a row redraws that row's code at the top.
            holder.itemView.setOnClickListener { showCode(record.redeemCode) }
        }

        override fun getItemCount() = records.size
    }

    // Caches the four cell lookups once per holder instead of once per bind.
    private class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val codeView: TextView = itemView.findViewById(R.id.code)
        val pointsView: TextView = itemView.findViewById(R.id.points)
        val createdAtView: TextView = itemView.findViewById(R.id.created_at)
        val statusView: TextView = itemView.findViewById(R.id.status)
    }
}
