/*
 * Binds the two child views of SocialPurchaseAndRelativeView by resource id and clears them on
 * unbind; unbind may run only once per binding.
 */
package com.lanmeto.music2gather.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class SocialPurchaseAndRelativeView_ViewBinding implements Unbinder {
	private SocialPurchaseAndRelativeView target;

	@UiThread
	public SocialPurchaseAndRelativeView_ViewBinding(SocialPurchaseAndRelativeView target) {
		// Uses the view itself as the root to search.
		this(target, target);
	}

	@UiThread
	public SocialPurchaseAndRelativeView_ViewBinding(SocialPurchaseAndRelativeView target, View source) {
		this.target = target;

		// findRequiredViewAsType throws if the id is missing or the view has another type, naming
		// the field in the message.
		target.socialAndPurchaseView = Utils.findRequiredViewAsType(source,
				R.id.social_and_purchase, "field 'socialAndPurchaseView'", SocialAndPurchaseView.class);
		target.courseQtyView = Utils.findRequiredViewAsType(source,
				R.id.course_qty, "field 'courseQtyView'", TextView.class);
	}

	@CallSuper
	@Override
	public void unbind() {
		SocialPurchaseAndRelativeView target = this.target;
		// A second unbind finds target already null and throws, so each binding is cleared exactly
		// once.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.socialAndPurchaseView = null;
		target.courseQtyView = null;
	}
}
