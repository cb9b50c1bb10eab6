/*
 * Shows a paginated list of monthly transfer-out records, grouped under sticky headers by the year
 * each record was created. The paging base class owns the item list and the load-more callback,
 * and this class only creates and fills the rows. getHeaderId turns each position into a year, and
 * onBindHeaderViewHolder formats that same year into the header title. Both holders read the two
 * DateFormat fields of the enclosing adapter, so every row is formatted the same way.
 */
package com.lanmeto.music2gather.adpater;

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

import rx.functions.Action1;

public class MonthyTransferOutAdapter extends PaginationAdapter<JSON.MonthyTransferOut> implements StickyHeaderAdapter<MonthyTransferOutAdapter.HeaderHolder> {
	/**
	 * Both formats use the default locale and style, and they are created once per adapter rather
	 * than once per row.
	 */
	private final DateFormat dateFormat = DateFormat.getDateInstance();
	private final DateFormat dateTimeFormat = DateFormat.getDateTimeInstance();

	public MonthyTransferOutAdapter(@NonNull RecyclerView recyclerView, @NonNull Action1<Integer>
			onLoadMore) {
		// No item-click action is given, so the base class gets null for it.
		super(recyclerView, null, onLoadMore);
	}

	@Override protected RecyclerView.ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.cell_monthy_transfer_out, parent, false);
		return new MonthyTransferOutViewHolder(view);
	}

	@Override
	protected void onBindItemViewHolder(@NonNull JSON.MonthyTransferOut item, @NonNull
	RecyclerView.ViewHolder holder) {
		// The cast relies on every item row coming from onCreateItemViewHolder above.
		MonthyTransferOutViewHolder vHolder = (MonthyTransferOutViewHolder) holder;
		vHolder.bind(item);
	}

	@Override public long getHeaderId(int position) {
		JSON.MonthyTransferOut item = this.getItem(position);
		// Positions without an item get -1, which never equals a year.
		if (item == null) {
			return -1;
		}
		// A record created in year Y gets header id Y, so consecutive records from the same year
		// share one header.
		return CommonUtils.getYear(item.getCreated());
	}

	@Override
	public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.cell_monthy_header, parent, false);
		return new HeaderHolder(view);
	}

	@Override
	public void onBindHeaderViewHolder(HeaderHolder viewholder, int position) {
		// Narrowing to int is lossless for a year; a position with no item shows -1 in its title.
		viewholder.bind((int) getHeaderId(position));
	}

	/**
	 * HEADER HOLDER
	 */
	static class HeaderHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.title) TextView titleTextView;
		@BindString(R.string.formatted_claim_record) String formattedClaimRecord;

		HeaderHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		void bind(int year) {
			// The year is the only argument passed to the format string.
			titleTextView.setText(String.format(formattedClaimRecord, year));
		}
	}

	/**
	 * TransferOut HOLDER
	 */
	class MonthyTransferOutViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.since_and_until) TextView sinceUntilTextView;
		@BindView(R.id.date_time) TextView dateTimeTextView;
		@BindView(R.id.points) TextView pointsTextView;

		MonthyTransferOutViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		void bind(JSON.MonthyTransferOut transferOut) {
			// The start and end dates are joined with " - ", each date formatted without a time.
			String since_and_until = String.format("%s - %s", dateFormat.format(transferOut.getSince()), dateFormat.format(transferOut.getUntil()));
			sinceUntilTextView.setText(since_and_until);
			pointsTextView.setText(String.valueOf(transferOut.getPoint()));
			// The creation moment is shown with both date and time, unlike the range above.
			dateTimeTextView.setText(dateTimeFormat.format(transferOut.getCreated()));
		}
	}
}
