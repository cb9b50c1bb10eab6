/*
 * Wires VolumeView's seek bar, its ten bar views and two colours from resources, then releases the
 * views on unbind. Every view is required, so a missing id throws during construction with the
 * field named in the message. The colours are resolved once from the source view's context at bind
 * time and are not refreshed afterwards.
 */
package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;

public class VolumeView_ViewBinding implements Unbinder {
	private VolumeView target;

	@UiThread
	public VolumeView_ViewBinding(VolumeView target) {
		this(target, target);
	}

	@UiThread
	public VolumeView_ViewBinding(VolumeView target, View source) {
		this.target = target;

		target.seekBar = Utils.findRequiredViewAsType(source,
				R.id.seek_bar, "field 'seekBar'", SeekBar.class);
		// The bars are plain Views, so findRequiredView does no type check, unlike the seek bar
		// lookup above.
		target.bar01 = Utils.findRequiredView(source, R.id.bar01, "field 'bar01'");
		target.bar02 = Utils.findRequiredView(source, R.id.bar02, "field 'bar02'");
		target.bar03 = Utils.findRequiredView(source, R.id.bar03, "field 'bar03'");
		target.bar04 = Utils.findRequiredView(source, R.id.bar04, "field 'bar04'");
		target.bar05 = Utils.findRequiredView(source, R.id.bar05, "field 'bar05'");
		target.bar06 = Utils.findRequiredView(source, R.id.bar06, "field 'bar06'");
		target.bar07 = Utils.findRequiredView(source, R.id.bar07, "field 'bar07'");
		target.bar08 = Utils.findRequiredView(source, R.id.bar08, "field 'bar08'");
		target.bar09 = Utils.findRequiredView(source, R.id.bar09, "field 'bar09'");
		target.bar10 = Utils.findRequiredView(source, R.id.bar10, "field 'bar10'");

		Context context = source.getContext();
		// ContextCompat turns the resource ids into the colour ints VolumeView uses for lit and
		// unlit bars.
		target.blueColor = ContextCompat.getColor(context, R.color.key_blue);
		target.greyColor = ContextCompat.getColor(context, R.color.grey_d8);
	}

	@CallSuper
	@Override
	public void unbind() {
		VolumeView target = this.target;
		// A second unbind throws because the first call already cleared target.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		// Only the view fields are nulled; the two colour ints, and the bars array that VolumeView
		// filled from these fields, keep their values.
		target.seekBar = null;
		target.bar01 = null;
		target.bar02 = null;
		target.bar03 = null;
		target.bar04 = null;
		target.bar05 = null;
		target.bar06 = null;
		target.bar07 = null;
		target.bar08 = null;
		target.bar09 = null;
		target.bar10 = null;
	}
}
