/*
 * Lists monthly payable records in a paginated RecyclerView and groups them under sticky year
 * headers. The base pagination adapter supplies items and calls onBindItemViewHolder, which passes
 * each record to its holder to show the month title, creation time and currency with the total.
 * For the sticky header decoration, getHeaderId returns a record's year, so neighbouring rows in
 * the same year share one header. onBindHeaderViewHolder turns that id back into the year the
 * header shows.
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

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.data.api.model.JSON;
import com.lanmeto.music2gather.helper.CommonUtils;

import java.text.DateFormat;
import java.util.Calendar;

import rx.functions.Action1;

public class MonthyPayableAdapter extends PaginationAdapter<JSON.MonthyPayable>
        implements StickyHeaderAdapter<MonthyPayableAdapter.HeaderHolder> {

    /**
     * Shared by every row holder; it formats creation times in the default locale's date-time
     * style.
     */
    private final DateFormat dateFormat = DateFormat.getDateTimeInstance();

    public MonthyPayableAdapter(@NonNull RecyclerView recyclerView,
                                @NonNull Action1<Integer> onListEnd) {
        super(recyclerView, null, onListEnd);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_monthy_payable, parent, false);
        return new MonthyPayableViewHolder(itemView);
    }

    @Override
    protected void onBindItemViewHolder(@NonNull JSON.MonthyPayable monthyPayable, @NonNull RecyclerView.ViewHolder holder) {
        ((MonthyPayableViewHolder)holder).bind(monthyPayable);
    }

    @Override
    public long getHeaderId(int position) {
        JSON.MonthyPayable monthyPayable = getItem(position);
        // getItem may return null for a position; such positions get header id -1 instead of a
        // year.
        if (monthyPayable != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(monthyPayable.getMonth());
            // The year itself is the header id, so records from any months of the same year get
            // the same id and one header.
            return calendar.get(Calendar.YEAR);
        }
        return -1;
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_monthy_header, parent, false);
        return new HeaderHolder(itemView);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder viewholder, int position) {
        // Casting the long id back to int recovers the year, since getHeaderId returns either a
        // year or -1.
        viewholder.bind((int) getHeaderId(position));
    }

    /**
     * Static because it needs nothing from the adapter; the year comes in as the bind argument.
     */
    static class HeaderHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.title) TextView titleTextView;
        @BindString(R.string.format_year_payable_record) String formatYearPayable;

        HeaderHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bind(int year) {
            // The year is inserted into the resource format string.
            titleTextView.setText(String.format(formatYearPayable, year));
        }
    }

    /**
     * Inner class so bind can use the adapter's shared dateFormat.
     */
    class MonthyPayableViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title) TextView titleTextView;
        @BindView(R.id.date_time) TextView dateTimeTextView;
        @BindView(R.id.currency_and_price) TextView currencyAndPriceTextView;

        @BindString(R.string.format_month_amount_to_be_paid) String formatMonthyPayable;

        MonthyPayableViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * The suppression covers String.format without an explicit Locale, so digits follow the
         * device's default locale.
         */
        @SuppressLint("DefaultLocale")
        void bind(@NonNull JSON.MonthyPayable monthyPayable) {
            // The month text comes from CommonUtils.getMonthText and fills the resource format
            // string.
            titleTextView.setText(String.format(formatMonthyPayable,
                    CommonUtils.getMonthText(monthyPayable.getMonth())));
            dateTimeTextView.setText(dateFormat.format(monthyPayable.getCreated()));
            // The currency code and summary are joined with no space, e.g. USD and 120 give
            // USD120; %d requires getSummary to return an integer type.
            currencyAndPriceTextView.setText(String.format("%s%d",
                    monthyPayable.getCurrencyCode(),
                    monthyPayable.getSummary()));
        }
    }
}
