/*
 * Shows a sort column header made of a title text and an arrow icon that reflects ascending,
 * descending or no order. The constructor inflates the layout, binds its two children, and takes
 * an optional title from the SortView styled attributes given in XML.
 */
package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.options.SortType;

public class SortView extends LinearLayout {

	@BindView(R.id.sort_title)
	TextView titleTextView;
	@BindView(R.id.sort_icon)
	ImageView iconImageView;

	public SortView(@NonNull Context context) {
		this(context, null);
	}

	public SortView(@NonNull Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SortView(@NonNull Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ButterKnife.bind(this, inflate(context, R.layout.view_sort, this));

		if(null != attrs) {
			TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SortView, 0, 0);

			try {
				// Index 0 is the first attribute of the SortView styleable and is read as the
				// title.
				String title= a.getString(0);
				// A missing attribute yields null, leaving the layout's own text in place.
				if(null != title)
					setTitle(title);
			} finally {
				// Recycling in finally returns the TypedArray even if reading throws.
				a.recycle();
			}
		}
	}

	public void setTitle(@NonNull String title) { titleTextView.setText(title); }

	/**
	 * Any value other than ASCENDING or DESCENDING, null included, shows the neutral icon.
	 */
	public void setSortType(SortType sortType) {
		if (SortType.ASCENDING == sortType)
			iconImageView.setImageResource(R.drawable.icon_arrow_drop_up);
		else if(SortType.DESCENDING == sortType)
			iconImageView.setImageResource(R.drawable.icon_arrow_drop_down);
		else
			iconImageView.setImageResource(R.drawable.icon_arrow_drop_normal);
	}

}
