/*
 * Shows payment records in a paginated list, with loading and paging handled by PaginationAdapter
 * and no action when an item is clicked. Each row shows a coupon title built from the point
 * amount, the record's date and time, and its currency followed by the amount.
 */
package com.lanmeto.music2gather.adpater;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.data.api.model.JSON;

import java.text.DateFormat;

import rx.functions.Action1;

public class PayableAdapter extends PaginationAdapter<JSON.Payable> {
    /**
     * Date and time in the default locale's format.
     */
    private final DateFormat sdf = DateFormat.getDateTimeInstance();

    public PayableAdapter(@NonNull RecyclerView recyclerView, @NonNull Action1<Integer> onLoadNext) {
        // Passing null as the click action means rows do nothing when tapped.
        super(recyclerView, null, onLoadNext);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_payable, parent, false);
        return new PayableViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(@NonNull JSON.Payable payable, @NonNull RecyclerView.ViewHolder holder) {
        ((PayableViewHolder) holder).bind(payable);
    }

    class PayableViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title)
        TextView titleTextView;
        @BindView(R.id.date_time)
        TextView dateTimeTextView;
        /**
         * Format pattern that receives the point value to build the row title.
         */
        @BindString(R.string.formatted_credit_coupon)
        String formattedCreditCoupon;
        @BindView(R.id.currency_and_price)
        TextView currencyAndPriceTextView;

        PayableViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @SuppressLint("DefaultLocale")
        void bind(JSON.Payable payable) {
            // The point value fills the format pattern's placeholder.
            titleTextView.setText(String.format(formattedCreditCoupon, payable.getPoint()));
            dateTimeTextView.setText(sdf.format(payable.getDate()));
            // Currency code, a space, then the summary as an integer, e.g. "USD 30". %d fails at
            // runtime unless getSummary returns an integer type.
            currencyAndPriceTextView.setText(String.format("%s %d", payable.getCurrency(), payable.getSummary()));
        }
    }
}
