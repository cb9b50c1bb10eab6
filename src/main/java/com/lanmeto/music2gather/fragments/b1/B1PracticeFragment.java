/*
 * Abstract practice screen that inflates the practice layout and wires each control on the
 * practice control bar to an action. Start and accompaniment taps go to abstract hooks that the
 * subclass implements. Metronome, Bluetooth and audio record taps are handled here through the
 * PracticePresenter that the subclass supplies, and each of these handlers does nothing when that
 * presenter is null. Every Rx subscription is composed with bindToLifecycle, so it ends with the
 * fragment's lifecycle.
 */
package com.lanmeto.music2gather.fragments.b1;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.controller.PracticePresenter;
import com.lanmeto.music2gather.fragments.BlueToothPedalDialog;
import com.lanmeto.music2gather.fragments.MetronomeDialog;
import com.lanmeto.music2gather.rx.RxUtils;
import com.lanmeto.music2gather.ui.PracticeControlBar;

import kotlin.jvm.functions.Function0;

public abstract class B1PracticeFragment extends B1Fragment {
    @BindView(R.id.practice_control_bar)
    protected PracticeControlBar practiceControlBar;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bundle_practice, container, false);
        ButterKnife.bind(this, view);

        // Start taps are forwarded to the subclass hook, and errors on this stream are routed to
        // RxUtils.silentError.
        practiceControlBar.didClickStart()
                .compose(bindToLifecycle())
                .subscribe(this::onTogglePractice, RxUtils.silentError());
        // Kotlin's Function0 must return a value, so the callback returns null; the hook receives
        // null for its unused Void argument.
        practiceControlBar.setOnAccompanimentClickListener(new Function0() {
            @Override
            public Object invoke() {
                onToggleAccompaniment(null);
                return null;
            }
        });

        practiceControlBar.didTapMetronome()
                .compose(bindToLifecycle())
                .subscribe(this::openMetronome);
        practiceControlBar.didTapBluetooth()
                .compose(bindToLifecycle())
                .subscribe(this::openBluetoothDialog);
        practiceControlBar.didTapAudioRecord()
                .compose(bindToLifecycle())
                .subscribe(this::toggleAudioRecord);
        return view;
    }

    /**
     * Shows the pedal dialog under its simple class name as the fragment tag, and only then hands
     * it the presenter.
     */
    private void openBluetoothDialog(Void ignore) {
        PracticePresenter presenter = getPracticePresenter();
        if (presenter != null) {
            BlueToothPedalDialog dialog = new BlueToothPedalDialog();
            dialog.show(getFragmentManager(), BlueToothPedalDialog.class.getSimpleName());
            dialog.setPresenter(presenter);
        }
    }

    /**
     * Delegates to the presenter; a null presenter turns the tap into a no-op.
     */
    private void toggleAudioRecord(Void ignore) {
        PracticePresenter presenter = getPracticePresenter();
        if (presenter != null) {
            presenter.toggleAudioRecord();
        }
    }

    /**
     * The metronome player is given to the dialog before show(), the reverse of the Bluetooth
     * dialog's order.
     */
    private void openMetronome(Void ignore) {
        PracticePresenter presenter = getPracticePresenter();
        if (presenter != null) {
            MetronomeDialog metronomeDialog = new MetronomeDialog();
            metronomeDialog.setMetronomePlayer(presenter.getMetronomePlayer());
            metronomeDialog.show(getFragmentManager(), MetronomeDialog.class.getSimpleName());
        }
    }

    /**
     * May return null, and every tap handler above checks for that and ignores the tap.
     */
    @Nullable
    protected abstract PracticePresenter getPracticePresenter();

    /**
     * Called for each start tap from the control bar; the argument carries no data.
     */
    protected abstract void onTogglePractice(Void ignore);

    protected abstract void onToggleAccompaniment(Void ignore);
}
