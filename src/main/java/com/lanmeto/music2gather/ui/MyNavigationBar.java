/*
 * Header bar for the screen titled "my", with a title, search and edit buttons, an offline-access
 * control with a download dot, and a record count. The constructor sets a resting state: the
 * count, dot and edit button are hidden and the offline control is grey. Setters then switch these
 * pieces, and taps come back as RxJava click streams. Both setOffline and setOfflineAccessVisible
 * write the edit button's visibility, so whichever runs last decides it.
 */
package com.lanmeto.music2gather.ui;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;
import com.jakewharton.rxbinding.view.RxView;

import rx.Observable;

public class MyNavigationBar extends LinearLayout {
    @BindView(R.id.navi_title)
    TextView titleView;

    @BindView(R.id.navi_edit)
    View editButton;

    @BindView(R.id.navi_search)
    View searchButton;

    @BindView(R.id.downloadableContainer)
    View downloadableContainer;

    @BindView(R.id.offlineIconView)
    ImageView offlineIconView;

    @BindView(R.id.offlineTextView)
    TextView offlineTextView;

    @BindView(R.id.redDotView)
    View redDotView;

    @BindView(R.id.totalCountView)
    TextView totalCountView;

    @BindColor(R.color.key_red)
    int redColor;

    @BindColor(R.color.grey_64)
    int greyColor;

    @BindString(R.string.total_records)
    String totalRecordsFormat;


    public MyNavigationBar(@NonNull Context context) {
        this(context, null);
    }

    public MyNavigationBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyNavigationBar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyle) {
        super(context, attrs, defStyle);

        View view = inflate(context, R.layout.view_my_navigation_bar, this);
        ButterKnife.bind(this, view);

        titleView.setText(R.string.my);
        // The count stays hidden until setTotalCountVisible(true) is called; setTotalCount alone
        // does not show it.
        setTotalCountVisible(false);

        offlineIconView.setImageResource(R.drawable.icon_download);
        offlineTextView.setTextColor(greyColor);
        redDotView.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);
    }

    public void setOffline(boolean offline) {
        // Offline mode shows the edit button and turns the download icon and label red. Leaving it
        // restores the grey look and hides the edit button.
        if (offline) {
            editButton.setVisibility(VISIBLE);
            offlineIconView.setImageResource(R.drawable.icon_download_focus);
            offlineTextView.setTextColor(redColor);
        } else {
            editButton.setVisibility(View.GONE);
            offlineIconView.setImageResource(R.drawable.icon_download);
            offlineTextView.setTextColor(greyColor);
        }
    }

    public void setSearchVisible(boolean visible) {
        if (visible) {
            searchButton.setVisibility(VISIBLE);
        } else {
            searchButton.setVisibility(GONE);
        }
    }

    public void setOfflineAccessVisible(boolean visible) {
        // Both views are hidden first, and only the container comes back when visible. The edit
        // button therefore stays hidden even after an earlier setOffline(true), until setOffline
        // is called again.
        downloadableContainer.setVisibility(GONE);
        editButton.setVisibility(GONE);
        if (visible) {
            downloadableContainer.setVisibility(VISIBLE);
        }
    }


    public void setHasOnGoingDownload(boolean visible) {
        if (visible) {
            redDotView.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the red dot from the layout rather than only hiding it.
            redDotView.setVisibility(View.GONE);
        }
    }

    @NonNull
    public Observable<Void> editClicks() {
        return RxView.clicks(editButton);
    }

    @NonNull
    public Observable<Void> searchClicks() {
        return RxView.clicks(searchButton);
    }

    @NonNull
    public Observable<Void> offlineClicks() {
        return RxView.clicks(downloadableContainer);
    }

    public void setTotalCountVisible(boolean visible) {
        if (visible) {
            totalCountView.setVisibility(View.VISIBLE);
        } else {
            totalCountView.setVisibility(View.GONE);
        }
    }

    public void setTotalCount(int count) {
        // Formatted with the default locale. The text changes even while the view is hidden.
        totalCountView.setText(String.format(totalRecordsFormat, count));
    }
}
