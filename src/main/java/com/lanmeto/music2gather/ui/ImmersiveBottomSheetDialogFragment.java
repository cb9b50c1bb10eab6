/*
 * A bottom sheet dialog fragment whose window opens without focus; once shown, it copies the
 * activity's system UI visibility onto the dialog and then gives focus back. Both show overloads
 * run this step after the superclass commits the fragment.
 */
package com.lanmeto.music2gather.ui;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

public class ImmersiveBottomSheetDialogFragment extends BottomSheetDialogFragment {

  @Override public void setupDialog(@NonNull Dialog dialog, int style) {
    super.setupDialog(dialog, style);
    // Set while the dialog is being set up, before showImmersive copies the flags and clears it
    // again.
    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
  }

  @Override public void show(@NonNull FragmentManager manager, String tag) {
    super.show(manager, tag);
    showImmersive(manager);
  }

  @Override public int show(@NonNull FragmentTransaction transaction, String tag) {
    int ret = super.show(transaction, tag);
    showImmersive(getFragmentManager());
    return ret;
  }

  private void showImmersive(@NonNull FragmentManager fm) {
    // Copy the activity's system UI visibility to the dialog, then make it focusable again.
    fm.executePendingTransactions();
    getDialog().getWindow().getDecorView()
        .setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
    getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
  }
}
