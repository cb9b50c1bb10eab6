/*
 * Looks up SortView's title and icon children by id when constructed and nulls both fields on
 * unbind, which throws if called a second time. A missing or mistyped view fails at construction.
 */
package com.lanmeto.music2gather.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class SortView_ViewBinding implements Unbinder {
	private SortView target;

	@UiThread
	public SortView_ViewBinding(SortView target) {
		this(target, target);
	}

	@UiThread
	public SortView_ViewBinding(SortView target, View source) {
		this.target = target;

		target.titleTextView = Utils.findRequiredViewAsType(source,
				R.id.sort_title, "field 'titleTextView'", TextView.class);
		// Fails with a message naming iconImageView if sort_icon is absent or is not an ImageView.
		target.iconImageView = Utils.findRequiredViewAsType(source,
				R.id.sort_icon, "field 'iconImageView'", ImageView.class);
	}

	@CallSuper
	@Override
	public void unbind() {
		SortView target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.titleTextView = null;
		target.iconImageView = null;
	}
}
