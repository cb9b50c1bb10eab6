/*
 * Shows a memo's images in a swipeable pager and lets the user delete the image currently on
 * screen. MemoPresenter pushes image lists into a MyView, which is attached in onResume and
 * detached in onPause. MyView forwards each list to the Adapter, which rebuilds every page.
 * Deleting asks for confirmation, then asks the presenter to remove the image at the pager's
 * current index while a progress dialog is shown. An empty list from the presenter finishes the
 * activity.
 */
package com.lanmeto.music2gather.view.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanmeto.music2gather.M2GApp;
import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.activities.BaseActivity;
import com.lanmeto.music2gather.controller.MemoPresenter;
import com.lanmeto.music2gather.data.ResourceItem;
import com.lanmeto.music2gather.helper.QuickToast;
import com.lanmeto.music2gather.helper.SimpleMemoView;
import com.lanmeto.music2gather.options.ResourceFrom;
import com.lanmeto.music2gather.rx.RxUtils;
import com.lanmeto.music2gather.ui.M2GProgressDialog;
import com.lanmeto.music2gather.ui.M2GViewPager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public class ViewMemoImagesActivity extends BaseActivity {

    @Inject
    MemoPresenter presenter;

    @BindView(R.id.view_pager)
    M2GViewPager viewPager;

    @NonNull
    Adapter adapter = new Adapter();

    @Nullable
    MyView myView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_memo_images);
        ButterKnife.bind(this);

        // Injection must finish before onResume, which is the first place the presenter is used.
        M2GApp.getInstance().getAppComponent().inject(this);

        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onLogout() {
        super.onLogout();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new MyView on every resume, so the presenter is never handed the instance it dropped
        // in the previous onPause.
        myView = new MyView();
        presenter.takeView(myView);

        Intent intent = getIntent();
        if (intent != null) {
            // Falls back to index 0 when the extra is missing. Because this runs on every resume,
            // returning to the screen jumps back to the starting image rather than the last one
            // viewed.
            int index = intent.getIntExtra("init_image_index", 0);
            viewPager.setCurrentItem(index);
        }
    }

    @Override
    protected void onPause() {
        // Drops only a view that onResume attached, and nulls myView so a repeated onPause does
        // nothing.
        if (presenter != null && myView != null) {
            presenter.dropView(myView);
            myView = null;
        }
        super.onPause();
    }

    @OnClick(R.id.back)
    void onBack() {
        finish();
    }

    @OnClick(R.id.delete)
    void onDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.alert_will_delete_image);
        // Deletion runs only from the confirm button; the cancel button just closes the dialog.
        builder.setPositiveButton(R.string.action_confirm, (dialog, which) -> {
            dialog.dismiss();
            deleteImage();
        });
        builder.setNegativeButton(R.string.action_cancel, (dialog, which) -> {
            dialog.dismiss();
        });
        builder.show();
    }

    private void deleteImage() {
        ProgressDialog progressDialog = M2GProgressDialog.show(this);

        // The visible page's index is passed as the image position, so the adapter's order must
        // match the presenter's list, which holds because the adapter copies that list as given.
        int currentItem = viewPager.getCurrentItem();
        // bindToLifecycle ties the request to the activity's lifecycle. The doOnNext and doOnError
        // hooks close the progress dialog before the success toast or onError runs.
        presenter.deleteImage(currentItem)
                .compose(bindToLifecycle())
                .compose(RxUtils.mainAsync())
                .doOnNext(aVoid -> progressDialog.dismiss())
                .doOnError(throwable -> progressDialog.dismiss())
                .subscribe(aVoid -> {
                    QuickToast.showSuccess(R.string.picture_was_deleted);
                }, this::onError);
    }

    /**
     * Receives each image list from the presenter. An empty list closes the screen instead of
     * leaving an empty pager.
     */
    private class MyView extends SimpleMemoView {

        @Override
        public void setImageItems(@NotNull List<? extends ResourceItem> imageItems) {
            if (imageItems.isEmpty()) {
                ViewMemoImagesActivity.this.finish();
            } else {
                // The adapter copies these items into its own list, so later changes to the passed
                // list do not reach the pages until the next call.
                adapter.setImageItems((List<ResourceItem>) imageItems);
            }
        }
    }

    /**
     * Builds one zoomable image page per list entry on demand and removes it again when the pager
     * discards it.
     */
    class Adapter extends PagerAdapter {

        @NonNull
        private final List<ResourceItem> imageItems = new ArrayList<>();

        @Override
        public int getCount() {
            return imageItems.size();
        }

        /**
         * Replaces the contents in place. Together with getItemPosition returning POSITION_NONE,
         * notifyDataSetChanged makes the pager destroy and recreate every page, so a deleted
         * image's page does not linger.
         */
        void setImageItems(@NonNull List<ResourceItem> imageItems) {
            this.imageItems.clear();
            this.imageItems.addAll(imageItems);

            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.view_zoomable_image, container, false);
            ImageViewTouch image = view.findViewById(R.id.image_view);
            // Starts each image fitted to the screen before any zoom.
            image.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            ProgressBar loading = view.findViewById(R.id.loading);

            ResourceItem imageItem = imageItems.get(position);
            // The spinner stays visible until one of Glide's listener callbacks hides it.
            loading.setVisibility(View.VISIBLE);
            RequestManager glide = Glide.with(container.getContext());
            // LOCAL items are loaded from a File built from path; any other source passes path to
            // Glide as a string for it to resolve.
            if (imageItem.from == ResourceFrom.LOCAL) {
                glide.load(new File(imageItem.path)).listener(new RequestListener<Drawable>() {
                    // Both callbacks only hide the spinner and return false, so Glide still
                    // applies the loaded image or the failure to the target itself.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                        loading.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                        loading.setVisibility(View.GONE);
                        return false;
                    }
                }).into(image);
            } else {
                glide.load(imageItem.path).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                        loading.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                        loading.setVisibility(View.GONE);
                        return false;
                    }
                }).into(image);
            }
            // The page is added to the container and returned as its own key, which
            // isViewFromObject then matches by identity.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            Timber.v("destroyItem:%d", position);
            // The object is the view returned by instantiateItem, so the cast always holds.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Marks every existing page as gone on each data change, forcing a full rebuild and a
            // reload of every visible image.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
