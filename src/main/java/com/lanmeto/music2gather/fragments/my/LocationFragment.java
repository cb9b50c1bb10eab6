/*
 * Edits the current user's country and city. onCreateView sets up Cancel and Save on the shared
 * navigation bar, caps each field at 20 characters, and fills both from the "country" and "city"
 * extras of the hosting activity's intent rather than from the stored user. Save sends both texts
 * to the user center; success shows a toast and closes the screen through tryFinish, and failure
 * goes to onError. Cancel finishes the activity without saving.
 */
package com.lanmeto.music2gather.fragments.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.helper.QuickToast;
import com.lanmeto.music2gather.rx.RxUtils;
import com.lanmeto.music2gather.ui.InputField;
import com.lanmeto.music2gather.ui.NavigationBar;

public class LocationFragment extends BaseEditProfileFragment {
    /**
     * Length limit applied to both the country and city fields through an input filter.
     */
    public final int MAX_LENGTH_OF_FIELD = 20;
    @BindView(R.id.location_country) InputField countryView;
    @BindView(R.id.location_city) InputField cityView;

    @Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location, container, false);
        ButterKnife.bind(this, view);

        navigationBar.setTitle(R.string.location);
        navigationBar.setLeftButtonType(NavigationBar.ButtonType.ACTION);
        navigationBar.setLeftActionText(R.string.action_cancel);
        navigationBar.setRightActionType(NavigationBar.ButtonType.ACTION);
        navigationBar.setRightActionText(R.string.action_save);
        navigationBar.setLeftAction(this::onCancel);
        navigationBar.setRightAction(this::onSave);

        setMaxLengthOfInputField(countryView);
        setMaxLengthOfInputField(cityView);

        Intent intent = getActivity().getIntent();
        // The filters are installed before this, so a longer extra is cut to 20 characters, and a
        // missing extra gives null, which setText shows as empty.
        if (intent != null) {
            String country = intent.getStringExtra("country");
            String city = intent.getStringExtra("city");
            countryView.getEditText().setText(country);
            cityView.getEditText().setText(city);
        }
        return view;
    }

    /**
     * Replaces any filters already on the inner edit text with a single length filter; the
     * parameter is used for both the country and the city field.
     */
    private void setMaxLengthOfInputField(InputField countryView) {
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH_OF_FIELD)};
        countryView.getEditText().setFilters(filters);
    }

    void onCancel() {
        getActivity().finish();
    }

    /**
     * Empty fields are sent as empty strings; this method does not check them.
     */
    void onSave() {
        String country = countryView.getText().toString();
        String city = cityView.getText().toString();
        getUserCenter().setLocation(country, city)
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .subscribe(user -> {
                    QuickToast.showSuccess(R.string.update_ok);
                    tryFinish();
                }, this::onError);
    }
}
