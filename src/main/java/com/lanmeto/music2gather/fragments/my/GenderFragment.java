/*
 * Shows and changes the current user's gender. The screen reads the stored gender on resume and
 * again whenever the base-class listener reports a user change, and it shows the choice as one of
 * two check marks. Tapping boy or girl stores the choice, hides both marks and sends the update to
 * the user center. Success shows a toast, and failure goes to onError. The back action finishes
 * the activity.
 */
package com.lanmeto.music2gather.fragments.my;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.data.store.RLMUser;
import com.lanmeto.music2gather.helper.QuickToast;
import com.lanmeto.music2gather.options.Gender;
import com.lanmeto.music2gather.rx.RxUtils;
import com.lanmeto.music2gather.ui.NavigationBar;

import io.realm.Realm;

public class GenderFragment extends BaseEditProfileFragment {
    @BindView(R.id.check_boy) View boyChecker;
    @BindView(R.id.check_girl) View girlChecker;

    /**
     * Last gender shown or chosen; commitGender sends this value.
     */
    Gender gender;

    @Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gender, container, false);
        ButterKnife.bind(this, view);

        navigationBar.setTitle(R.string.gender);
        navigationBar.setLeftButtonType(NavigationBar.ButtonType.BACK);
        navigationBar.setLeftAction(this::back);
        return view;
    }

    @Override public void onResume() {
        super.onResume();
        Realm realm = Realm.getDefaultInstance();
        RLMUser currentUser = getUserCenter().currentUser(realm);
        if (currentUser != null) {
            // Gender.from maps the stored value to the enum; any result other than BOY or GIRL
            // leaves both marks hidden.
            setGender(Gender.from(currentUser.realmGet$gender()));
        }
        realm.close();
    }

    @Override public void onChange(RLMUser currentUser) {
        setGender(Gender.from(currentUser.realmGet$gender()));
    }

    private void back() {
        getActivity().finish();
    }

    /**
     * Both marks are reset to GONE first, so at most one is visible afterwards. For example, GIRL
     * leaves the boy mark hidden and shows only the girl mark.
     */
    private void setGender(Gender gender) {
        this.gender = gender;
        boyChecker.setVisibility(View.GONE);
        girlChecker.setVisibility(View.GONE);
        if (Gender.BOY == gender) {
            boyChecker.setVisibility(View.VISIBLE);
        } else if (Gender.GIRL == gender) {
            girlChecker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE keeps the marks' layout space while the update is pending, unlike GONE in
     * setGender; a mark shows again when onChange or onResume next calls setGender.
     */
    private void commitGender() {
        boyChecker.setVisibility(View.INVISIBLE);
        girlChecker.setVisibility(View.INVISIBLE);
        getUserCenter().setGender(this.gender)
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .subscribe(aVoid -> QuickToast.showSuccess(R.string.update_ok), this::onError);
    }

    @OnClick(R.id.boy)
    public void onBoy() {
        this.gender = Gender.BOY;
        commitGender();
    }

    @OnClick(R.id.girl)
    public void onGirl() {
        this.gender = Gender.GIRL;
        commitGender();
    }
}
