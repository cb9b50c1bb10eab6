/*
 * Bottom-sheet dialog that lists filter items from a FilterAdapter in a RecyclerView and closes
 * itself after the user picks one. onCreateDialog builds the view and keeps the sheet behavior,
 * which onStart relies on to expand the sheet before it subscribes to the adapter's selections.
 * onStop cancels that subscription. Subclasses fill the adapter and drive the progress bar, and
 * selectionChanges lets callers hear the same picks.
 */
package com.lanmeto.music2gather.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.adpater.FilterAdapter;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class AbstractFilterPicker extends BottomSheetDialogFragment {

    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.progress_bar) ProgressBar progressBar;

    /**
     * Created along with the fragment, so it exists before onCreateDialog and can be configured
     * right after construction.
     */
    @NonNull protected final FilterAdapter adapter = new FilterAdapter();
    private BottomSheetBehavior behavior;
    @Nullable private Subscription subscription;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        @SuppressLint("InflateParams")
        final View view = View.inflate(getContext(), R.layout.filter_picker, null);
        dialog.setContentView(view);
        // Binding has to follow inflation and come before the recycler view is used below, or
        // recyclerView would still be null.
        ButterKnife.bind(this, view);

        // The parent only exists once setContentView has placed the view in the dialog, so this
        // line must stay after it.
        behavior = BottomSheetBehavior.from((View) view.getParent());

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        return dialog;
    }

    @NonNull
    private String getFilterType() {
        final Bundle arguments = getArguments();
        if (arguments != null) {
            return Optional.ofNullable(arguments.getString("type")).orElse("");
        } else {
            return "";
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        progressBar.setVisibility(View.GONE);
        // Each selection after the skipped one starts its own 200 ms timer, and every timer that
        // fires calls dismiss on the main thread.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        // Skip the initial selection and close shortly after the user picks an item
        subscription = adapter.selectionChanges()
                .skip(1)
                .flatMap(integer -> Observable.timer(200, TimeUnit.MILLISECONDS))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(l -> dismiss());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unsubscribing here also drops any pending timer, so dismiss cannot fire once the
        // fragment has stopped.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @NonNull
    public Observable<Integer> selectionChanges() {
        return adapter.selectionChanges();
    }

}
