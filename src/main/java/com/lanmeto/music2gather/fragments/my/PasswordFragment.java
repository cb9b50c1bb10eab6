/*
 * Runs a password-change screen in the profile-editing flow. ButterKnife.bind fills both input
 * fields before anything else touches them. The navigation bar's left button calls cancel, and its
 * right button calls updatePassword. updatePassword reads both fields, stops with a toast if
 * either is empty, and otherwise sends them to the API behind a progress dialog. On success it
 * shows a toast and closes through tryFinish.
 */
package com.lanmeto.music2gather.fragments.my;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.helper.QuickToast;
import com.lanmeto.music2gather.rx.RxUtils;
import com.lanmeto.music2gather.ui.InputField;
import com.lanmeto.music2gather.ui.M2GProgressDialog;
import com.lanmeto.music2gather.ui.NavigationBar;

public class PasswordFragment extends BaseEditProfileFragment {

    /**
     * Character cap applied to both the old and the new password field when the view is created.
     */
    public static final int MAX_PASSWORD_LENGTH = 20;

    @BindView(R.id.password_old)
    InputField passwordOldView;

    @BindView(R.id.password_new)
    InputField passwordNewView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password, container, false);
        // Binding has to come before the setMaxLength calls below, since it is what assigns
        // passwordOldView and passwordNewView.
        ButterKnife.bind(this, view);

        navigationBar.setTitle(R.string.password);
        navigationBar.setLeftButtonType(NavigationBar.ButtonType.ACTION);
        navigationBar.setRightActionType(NavigationBar.ButtonType.ACTION);
        navigationBar.setLeftActionText(R.string.action_cancel);
        navigationBar.setRightActionText(R.string.action_confirm);
        navigationBar.setLeftAction(this::cancel);
        navigationBar.setRightAction(this::updatePassword);

        passwordOldView.setMaxLength(MAX_PASSWORD_LENGTH);
        passwordNewView.setMaxLength(MAX_PASSWORD_LENGTH);

        return view;
    }

    /**
     * Both fields are checked before any request is made, so an empty entry never reaches the API.
     */
    private void updatePassword() {
        String oldPassword = passwordOldView.getText().toString();
        String newPassword = passwordNewView.getText().toString();

        // TextUtils.isEmpty is true only for null or zero-length text, so a password of spaces
        // passes this check.
        if (TextUtils.isEmpty(oldPassword)) {
            QuickToast.show(R.string.please_enter_new_password);
            return;
        }

        if (TextUtils.isEmpty(newPassword)) {
            QuickToast.show(R.string.please_enter_new_password);
            return;
        }

        // The dialog is shown before subscribing, and both doOnNext and doOnError dismiss it, so
        // it is removed whether the request succeeds or fails.
        ProgressDialog progressDialog = M2GProgressDialog.show(getContext());
        getApiManager().setUserPassword(oldPassword, newPassword)
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .doOnNext(o -> progressDialog.dismiss())
                .doOnError(err -> progressDialog.dismiss())
                .subscribe(o -> {
                    Toast.makeText(getContext(), R.string.update_ok, Toast.LENGTH_SHORT).show();
                    tryFinish();
                }, this::onError);

    }

    /**
     * Leaves the screen without calling the API, using the same tryFinish as the success path.
     */
    private void cancel() {
        tryFinish();
    }
}
