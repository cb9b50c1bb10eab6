/*
 * Binds a LocationFragment's country and city input fields by id, checking that each is an
 * InputField, and clears both references on unbind; a second unbind throws because target is
 * already null.
 */
package com.lanmeto.music2gather.fragments.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.ui.InputField;

public class LocationFragment_ViewBinding implements Unbinder {
    private LocationFragment target;

    @UiThread public LocationFragment_ViewBinding(LocationFragment target, View source) {
        this.target = target;

        // Throws at bind time, naming the field, if either id is absent from the layout.
        target.countryView = Utils.findRequiredViewAsType(source, R.id.location_country, "field 'countryView'", InputField.class);
        target.cityView = Utils.findRequiredViewAsType(source, R.id.location_city, "field 'cityView'", InputField.class);
    }

    @CallSuper @Override public void unbind() {
        LocationFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.countryView = null;
        target.cityView = null;
    }
}
