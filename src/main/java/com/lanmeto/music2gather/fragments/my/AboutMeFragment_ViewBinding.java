/*
 * Wires an AboutMeFragment to its inflated layout. The constructor looks up the edit text, the
 * remaining-count label and the website field by id and loads the count format string. unbind
 * clears those view references so the fragment no longer holds the old view tree.
 */
package com.lanmeto.music2gather.fragments.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.ui.InputField;

public class AboutMeFragment_ViewBinding implements Unbinder {
    private AboutMeFragment target;

    /**
     * Each lookup throws an error naming the field if the id is missing from the layout or the
     * view has a different type.
     */
    @UiThread public AboutMeFragment_ViewBinding(AboutMeFragment target, View source) {
        this.target = target;

        target.editText = Utils.findRequiredViewAsType(source, R.id.about_me_edit_text, "field 'editText'", EditText.class);
        target.remainView = Utils.findRequiredViewAsType(source, R.id.remain, "field 'remainView'", TextView.class);
        target.websiteField = Utils.findRequiredViewAsType(source, R.id.website, "field 'websiteField'", InputField.class);
        target.remainTextFormat = source.getContext().getResources().getString(R.string.about_me_remain_text_count);
    }

    @CallSuper @Override public void unbind() {
        AboutMeFragment target = this.target;
        // target is nulled on the first call, so a second unbind hits this check and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.editText = null;
        target.remainView = null;
        target.websiteField = null;
    }
}
