/*
 * Lets the signed-in user edit their display name. The field is filled from the stored user on
 * resume and whenever onChange delivers a user, and input is capped at 20 characters. Save in the
 * navigation bar, or the keyboard's done action, sends the new name through the user center. Save
 * is enabled only while the text is non-empty, a progress dialog covers the request, and success
 * shows a toast and closes the activity, while errors go to onError.
 */
package com.lanmeto.music2gather.fragments.my;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.data.api.model.User;
import com.lanmeto.music2gather.data.store.RLMUser;
import com.lanmeto.music2gather.helper.CommonUtils;
import com.lanmeto.music2gather.helper.QuickToast;
import com.lanmeto.music2gather.rx.RxUtils;
import com.lanmeto.music2gather.ui.InputField;
import com.lanmeto.music2gather.ui.M2GProgressDialog;
import com.lanmeto.music2gather.ui.NavigationBar;
import com.jakewharton.rxbinding.widget.RxTextView;

import io.realm.Realm;

public class NameFragment extends BaseEditProfileFragment {
  @BindView(R.id.name) InputField nameField;
  /**
   * The LengthFilter below rejects typing past this many characters, so pasted text is cut to 20.
   */
  public final int MAX_LENGTH_OF_NAME=20;

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
                           ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_name, container, false);
    ButterKnife.bind(this, view);

    navigationBar.setTitle(R.string.name);
    navigationBar.setLeftButtonType(NavigationBar.ButtonType.ACTION);
    navigationBar.setLeftActionText(R.string.action_cancel);
    navigationBar.setRightActionType(NavigationBar.ButtonType.ACTION);
    navigationBar.setRightActionText(R.string.action_save);
    navigationBar.setLeftAction(() -> getActivity().finish());
    navigationBar.setRightAction(this::save);

    final InputFilter[] FilterArray = new InputFilter[1];
    FilterArray[0] = new InputFilter.LengthFilter(MAX_LENGTH_OF_NAME);
     nameField.getEditText().setFilters(FilterArray);

    // textChanges emits the current text on subscription, so the save button's enabled state is
    // correct from the start, not only after the first edit.
    RxTextView.textChanges(nameField.getEditText())
        .compose(bindToLifecycle())
        .map(v -> !(TextUtils.isEmpty(v)))
        .subscribe(navigationBar::setRightActionEnabled);

    // The done action bypasses the button's enabled state, which is why save checks for an empty
    // name itself.
    nameField.getActionDone()
        .compose(bindToLifecycle())
        .subscribe(v -> save());

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();

    // The Realm instance is opened only for this read; the name is copied into the field before
    // the instance is closed.
    Realm realm = Realm.getDefaultInstance();
    RLMUser user = getUserCenter().currentUser(realm);
    if (user != null) {
      nameField.getEditText().setText(user.realmGet$name());
    }
    realm.close();
  }

  @Override
  public void onChange(RLMUser t) {
    if (t != null) {
      nameField.getEditText().setText(t.realmGet$name());
    }
  }

  private void save() {
    // nothing to save for an empty name
    String text = nameField.getText().toString();
    if (TextUtils.isEmpty(text)) {
      return;
    }



    Context context = getContext();
    CommonUtils.hideKeyboard(context, nameField);

    // The dialog is dismissed on both the result and the error, before updateOk or onError runs.
    ProgressDialog dialog = M2GProgressDialog.show(context);
    getUserCenter().setName(text)
        .compose(bindToLifecycle())
        .compose(RxUtils.mainAsync())
        .doOnNext(u -> dialog.dismiss())
        .doOnError(t -> dialog.dismiss())
        .subscribe(this::updateOk, this::onError);
  }

  void updateOk(User user) {
    QuickToast.showSuccess(R.string.update_ok);
    getActivity().finish();
  }
}
