package com.lanmeto.music2gather.ui;

import android.app.ProgressDialog;
import android.content.Context;

import com.lanmeto.music2gather.R;

/**
 * The app's busy indicator: a spinner with a loading message, shown at once. Back and outside
 * touches do not close it; the caller dismisses it when its work ends or fails.
 */
public class M2GProgressDialog extends ProgressDialog {

    private M2GProgressDialog(Context context) {
        super(context);
    }

    /**
     * The context is left without a nullability annotation, so Kotlin fragments can pass their
     * nullable context.
     */
    public static ProgressDialog show(Context context) {
        M2GProgressDialog dialog = new M2GProgressDialog(context);
        dialog.setProgressStyle(STYLE_SPINNER);
        dialog.setIndeterminate(true);
        dialog.setMessage(context.getString(R.string.loading));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}
