/*
 * Builds product rows in two forms: mine passes an edit-permission callback, and others passes
 * none. setPaginationItems hands the items to the base class, then rebuilds headSet with the id of
 * each product that starts a new creation date, and then refreshes the list. Each holder's bind
 * reads headSet, so the heads it shows come from the latest call. Tapping a row goes to the
 * inherited onItemClicked callback, and tapping the edit view goes to onEditPermission.
 */
package com.lanmeto.music2gather.adpater;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.data.api.model.JSON;
import com.lanmeto.music2gather.data.api.model.PaginationItems;
import com.lanmeto.music2gather.helper.CommonUtils;
import com.lanmeto.music2gather.options.ProductType;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import rx.functions.Action1;

/**
 * Paginated product list. A day head is drawn above the first product of each run created on the
 * same date.
 */
public class MyContentAdapter extends PaginationAdapter<JSON.Product> {
	private final DateFormat dateFormat = DateFormat.getDateInstance();
	/**
	 * This set is rebuilt on every setPaginationItems call. Because it is keyed by product id, two
	 * list entries with the same id would both show a head if either one starts a date.
	 */
	private Set<Integer> headSet = new HashSet<>();
	@Nullable
	private final Action1<JSON.Product> onEditPermission;

	/**
	 * The constructor is private, so callers choose between the mine and others factories.
	 */
	private MyContentAdapter(
			@NonNull
					RecyclerView recyclerView, @Nullable Action1<JSON.Product> onItemClick, @NonNull
	Action1<Integer> onLoadMore,
			@Nullable Action1<JSON.Product> onEditProductPermission) {
		super(recyclerView, onItemClick, onLoadMore);
		this.onEditPermission = onEditProductPermission;
	}

	@NonNull
	public static MyContentAdapter mine(
			@NonNull
					RecyclerView recyclerView, @Nullable Action1<JSON.Product> onItemClick, @NonNull
	Action1<Integer> onLoadMore,
			@NonNull Action1<JSON.Product> onEditProductPermission) {
		return new MyContentAdapter(recyclerView, onItemClick, onLoadMore,
				onEditProductPermission);
	}

	@NonNull
	public static MyContentAdapter others(
			@NonNull
					RecyclerView recyclerView, @Nullable Action1<JSON.Product> onItemClick, @NonNull
	Action1<Integer> onLoadMore) {
		// The edit callback is the only thing that differs from mine.
		return new MyContentAdapter(recyclerView, onItemClick, onLoadMore, null);
	}

	@Override
	public void setPaginationItems(@NonNull PaginationItems<JSON.Product> items) {
		// headSet is rebuilt after the base class takes the items, because the loop reads them
		// back through getItem.
		super.setPaginationItems(items, false);

		// One Calendar instance is reused to split each creation date into its fields.
		Calendar calendar = Calendar.getInstance();
		// -1 never equals a date key (year, month and day), so the first non-null product always
		// gets a head.
		int date = -1;
		// Clearing first stops ids from an earlier item set from keeping their heads.
		headSet.clear();
		for (int i = 0; i < getItemCount(); i++) {
			JSON.Product product = this.getItem(i);
			// Positions that return no product are skipped, and they do not reset the running
			// date.
			if (product == null) {
				continue;
			}

			calendar.setTime(product.getCreated());
			// Year, month and day are compared together, so only products from the same date
			// share one head.
			int key = calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100
					+ calendar.get(Calendar.DAY_OF_MONTH);
			// The key is compared only with the previous product's date. If a date comes back
			// after a different one, its first product gets a second head. For example, year Y
			// with Calendar.MONTH 2 and day 5 gives the key Y*10000+205.
			if (date != key) {
				date = key;
				headSet.add(product.getId());
			}
		}

		// The refresh happens only after headSet is complete, so every rebound row reads the new
		// heads.
		this.notifyDataSetChanged();
	}

	@Override
	protected RecyclerView.ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.cell_my_content, parent, false);
		return new MyContentViewHolder(view);
	}

	@Override
	protected void onBindItemViewHolder(@NonNull JSON.Product item, @NonNull RecyclerView
			.ViewHolder holder) {
		// The cast relies on item rows coming from onCreateItemViewHolder above.
		MyContentViewHolder vHolder = (MyContentViewHolder) holder;
		vHolder.bind(item);
	}

	/**
	 * My Content HOLDER
	 */
	class MyContentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		@BindView(R.id.head) View headView;
		@BindView(R.id.head_day) TextView headDayTextView;
		@BindView(R.id.head_month) TextView headMonthTextView;
		@BindView(R.id.type_icon) ImageView typeIconImageView;
		@BindView(R.id.title) TextView titleTextView;
		@BindView(R.id.date_time) TextView dateTimeTextView;
		@BindView(R.id.views) TextView viewsTextView;
		@BindView(R.id.likes) TextView likesTextView;
		@BindView(R.id.edit) View editButton;
		@BindView(R.id.permission_type) ImageView permissionTypeImageView;

		JSON.Product product;
		MyContentViewHolder(@NonNull View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
			// A tap anywhere on the row is sent to onClick below.
			itemView.setOnClickListener(this);
		}

		@OnClick(R.id.edit)
		void onEdit() {
			if (MyContentAdapter.this.onEditPermission != null) {
				// The callback receives the product from the most recent bind.
				MyContentAdapter.this.onEditPermission.call(this.product);
			}
		}

		void bind(@NonNull JSON.Product product) {
			this.product = product;

			// Holders are recycled, so visibility is reset on every bind before it is set again
			// for this product.
			editButton.setVisibility(View.INVISIBLE);
			int permission = product.getPermission();
			// With the others adapter the edit view stays hidden, and with mine it is also hidden
			// for PUBLIC products.
			if (MyContentAdapter.this.onEditPermission != null && permission != JSON.Product.PUBLIC) {
				editButton.setVisibility(View.VISIBLE);
			}

			if (permission == JSON.Product.PERMISSION_MYSELY_ONLY) {
				permissionTypeImageView.setImageResource(R.drawable.icon_only_me);
			} else if (JSON.Product.PERMITED_CONNECTIONS == permission) {
				permissionTypeImageView.setImageResource(R.drawable.icon_only_friends_nromal);
			} else if (JSON.Product.ALL_MY_CONNECTIONS == permission) {
				permissionTypeImageView.setImageResource(R.drawable.icon_only_friends_focus);
			} else {
				permissionTypeImageView.setImageResource(R.drawable.icon_public);
			}

			// INVISIBLE keeps the head's space in the layout, so rows with and without a head have
			// the same height.
			headView.setVisibility(View.INVISIBLE);
			if (headSet.contains(product.getId())) {
				headView.setVisibility(View.VISIBLE);
				headDayTextView.setText(CommonUtils.getHeadDayText(product.getCreated()));
				headMonthTextView.setText(CommonUtils.getMonthAbbre(headMonthTextView.getContext(), product.getCreated()));
			}

			// isSheet is checked before the type, so a sheet always shows the score icon whatever
			// its type is.
			if (product.isSheet()) {
				typeIconImageView.setImageResource(R.drawable.icon_score);
			} else {
				ProductType type = product.getType();
				if (ProductType.SCORE == type) {
					typeIconImageView.setImageResource(R.drawable.icon_origin);
				} else {
					typeIconImageView.setImageResource(R.drawable.icon_learn);
				}
			}

			titleTextView.setText(product.getTitle());
			dateTimeTextView.setText(dateFormat.format(product.getCreated()));
			likesTextView.setText(CommonUtils.toKiloCount(product.getLikes()));
			viewsTextView.setText(CommonUtils.toKiloCount(product.getViews()));
		}

		@Override public void onClick(View v) {
			// No item-click callback may have been given, in which case a row tap does nothing.
			if (onItemClicked != null) {
				onItemClicked.call(this.product);
			}
		}
	}
}
