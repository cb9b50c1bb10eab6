/*
 * Edits the current user's about-me text and website. onCreateView sets up the shared navigation
 * bar with Cancel and Save actions, caps the text at 150 characters and keeps a remaining-count
 * label up to date as the user types. onResume fills both fields from the stored user, read
 * through a short-lived Realm instance. onSave sends both values to the user center and shows a
 * progress dialog until the call emits or fails. Success shows a toast and closes the screen
 * through tryFinish, and failure goes to onError.
 */
package com.lanmeto.music2gather.fragments.my;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.data.store.RLMUser;
import com.lanmeto.music2gather.helper.QuickToast;
import com.lanmeto.music2gather.rx.RxUtils;
import com.lanmeto.music2gather.ui.InputField;
import com.lanmeto.music2gather.ui.M2GProgressDialog;
import com.lanmeto.music2gather.ui.NavigationBar;
import com.jakewharton.rxbinding.widget.RxTextView;

import io.realm.Realm;

public class AboutMeFragment extends BaseEditProfileFragment {
    /**
     * Upper bound for the about-me text, used both by the input filter and by the remaining-count
     * calculation.
     */
    public static final int MAX_LENGTH_OF_ABOUT_ME = 150;

    /**
     * Format string for the remaining-count label; it receives one int argument.
     */
    @BindString(R.string.about_me_remain_text_count) String remainTextFormat;

    @BindView(R.id.about_me_edit_text) EditText editText;
    @BindView(R.id.remain) TextView remainView;
    @BindView(R.id.website) InputField websiteField;

    @Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_me, container, false);
        ButterKnife.bind(this, view);

        navigationBar.setTitle(R.string.about_me);
        navigationBar.setLeftButtonType(NavigationBar.ButtonType.ACTION);
        navigationBar.setLeftActionText(R.string.action_cancel);
        navigationBar.setRightActionType(NavigationBar.ButtonType.ACTION);
        navigationBar.setRightActionText(R.string.action_save);
        navigationBar.setLeftAction(this::onCancel);
        navigationBar.setRightAction(this::onSave);

        // The filters are set before the text-change stream starts, so text set later in onResume
        // is also cut to 150 characters.
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH_OF_ABOUT_ME)};
        editText.setFilters(filters);
        RxTextView.textChanges(editText)
                .compose(bindToLifecycle())
                .map(text -> {
                    // For example, 120 typed characters give 150 - 120 = 30, which is formatted
                    // into the label.
                    int remain = MAX_LENGTH_OF_ABOUT_ME - text.length();
                    return String.format(remainTextFormat, remain);
                }).subscribe(remainView::setText);

        return view;
    }

    @Override public void onResume() {
        super.onResume();
        // Opens its own Realm just for this read and closes it before returning; the Realm kept by
        // the base class for the change listener is separate.
        Realm realm = Realm.getDefaultInstance();
        RLMUser currentUser = getUserCenter().currentUser(realm);
        if (currentUser != null) {
            editText.setText(currentUser.realmGet$introduction());
            websiteField.setText(currentUser.realmGet$website());
        }
        realm.close();
    }

    private void onCancel() {
        getActivity().finish();
    }

    private void onSave() {
        String aboutMe = editText.getText().toString();
        String website = websiteField.getText().toString();
        ProgressDialog progressDialog = M2GProgressDialog.show(getContext());
        // Both dismiss hooks run before the subscriber's callbacks, so the dialog is gone before
        // the toast shows or onError runs.
        getUserCenter()
                .setAboutMe(aboutMe, website)
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .doOnNext(user -> progressDialog.dismiss())
                .doOnError(err -> progressDialog.dismiss())
                .subscribe(user -> {
                    QuickToast.showSuccess(R.string.update_ok);
                    tryFinish();
                }, this::onError);
    }
}
