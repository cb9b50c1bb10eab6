/*
 * Review screen that shows when practice began and how long it has lasted, and opens the practice
 * list when clicked. setPracticeSummary writes into two bound TextViews, so it can only run after
 * onCreateView has bound them.
 */
package com.lanmeto.music2gather.fragments.b1;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.B1DetailActivity;
import com.lanmeto.music2gather.data.api.model.JSON;
import com.lanmeto.music2gather.helper.CommonUtils;

import java.text.DateFormat;

public class B1ReviewFragment extends B1Fragment {
    @BindView(R.id.first_practice_time)
    TextView firstPracticeTimeView;
    @BindView(R.id.total_practice_duration)
    TextView totalPracticeDurationView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bundle_review, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    /**
     * Requires the host activity to be a B1DetailActivity; it opens the practice memo at index 0.
     */
    @OnClick(R.id.view_practices)
    void onViewPractices() {
        B1DetailActivity activity = (B1DetailActivity) getActivity();
        activity.openPracticeMemo(0);
    }

    /**
     * Formats the start date in the default locale's date style and inserts it into the
     * formatted_practice_since string through String.format. The duration text comes from
     * CommonUtils.formatPracticeDuration.
     */
    protected void setPracticeSummary(JSON.PracticeSummary summary) {
        final java.text.DateFormat dateFormat = DateFormat.getDateInstance();
        final String formatted = getString(R.string.formatted_practice_since);
        firstPracticeTimeView.setText(String.format(formatted, dateFormat.format(summary.getSince())));
        totalPracticeDurationView.setText(CommonUtils.formatPracticeDuration(summary.getDuration()));
    }
}
