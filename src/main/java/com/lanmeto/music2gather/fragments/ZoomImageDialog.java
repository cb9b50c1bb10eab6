/*
 * Shows one image from a link in a full-screen, untitled dialog and runs a caller's callback once
 * the dialog is gone. newInstance puts the link into the fragment arguments. onCreateView reads it
 * back and hands it to Glide for the zoomable view. onDismiss then calls whatever action
 * setDismissAction stored, and does nothing if none was set.
 */
package com.lanmeto.music2gather.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.ui.ZoomableImageView;
import com.bumptech.glide.Glide;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import rx.functions.Action0;

/**
 * Full-screen view of one image (a slide) that can be pinched and panned. The dismiss action runs
 * once the dialog closes, e.g. to resume the media paused before it opened.
 */
public class ZoomImageDialog extends DialogFragment {
    private static final String LINK = "link";

    @Nullable
    private Action0 dismissAction;

    @NonNull
    public static ZoomImageDialog newInstance(@NonNull String link) {
        final Bundle args = new Bundle();
        args.putString(LINK, link);
        final ZoomImageDialog dialog = new ZoomImageDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Kept only in memory, so a dialog recreated after a configuration change has no action.
     */
    public void setDismissAction(@Nullable Action0 dismissAction) {
        this.dismissAction = dismissAction;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only has an effect before the dialog is built, which is why it is called here
        // and not in onCreateView.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_zoom_image, container, false);
        final ZoomableImageView imageView = view.findViewById(R.id.zoomImageView);
        // The image starts at the zoom that fits it into the view, so the whole slide is visible
        // before any pinch.
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        // The link is null when the dialog was created without newInstance and so has no
        // arguments.
        final String link = getArguments() != null ? getArguments().getString(LINK) : null;
        // Glide.with(this) ties the request to this fragment's lifecycle, so the load is paused or
        // cleared together with the fragment.
        Glide.with(this).load(link).into(imageView);
        view.findViewById(R.id.close).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // onDismiss runs for the close button and also for a back press, because a cancelled
        // dialog is dismissed too.
        if (dismissAction != null) {
            dismissAction.call();
        }
    }
}
