/*
 * Fragment that inflates the introduction layout and binds its introductionView TextView; no text
 * is set here.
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

import com.lanmeto.music2gather.R;

public class B1IntroductionFragment extends B1Fragment {
    /**
     * Assigned by ButterKnife.bind in onCreateView; it is null before that and again after the
     * binding is cleared.
     */
    @BindView(R.id.introductionView)
    protected TextView introductionView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             final ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view itself;
        // passing container still lets the layout params resolve.
        final View view = inflater.inflate(R.layout.fragment_bundle_introduction, container, false);
        ButterKnife.bind(this, view);

        return view;
    }
}
