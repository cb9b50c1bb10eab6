/*
 * Uploads the signed-in user's locally stored practice recordings one at a time, shows progress,
 * and cycles background images. When everything is uploaded, it deletes the stored records and
 * closes. onResume queries the user's practices and attaches a change listener, so every change to
 * an uploaded flag refreshes the progress text. It then starts the upload chain, where
 * uploadPracticeRecord calls itself after marking each record until none remain. One Realm
 * instance opened with the activity serves every step and is closed in onDestroy.
 */
package com.lanmeto.music2gather.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.data.store.RLMPractice;
import com.lanmeto.music2gather.options.ProductType;
import com.lanmeto.music2gather.rx.RxUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.io.File;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

@SuppressWarnings("WeakerAccess")
public class SyncPracticeActivity extends BaseActivity {
    @BindString(R.string.sync_data_now) String syncDataFormat;
    @BindView(R.id.progressBar) ProgressBar progressBar;
    @BindView(R.id.statusTextView) TextView statusTextView;
    @BindView(R.id.backDropView) ImageView backDropView;
    /**
     * A live query for the current uid, reassigned in each onResume; its listener is attached only
     * between onResume and onPause.
     */
    private RealmResults<RLMPractice> practices;
    private final PracticeChangeListener practiceChangeListener = new PracticeChangeListener();
    /**
     * Opened when the activity is constructed and shared by the query, the upload callbacks and
     * the final delete; it must stay open until onDestroy.
     */
    private final Realm realm = Realm.getDefaultInstance();

    private int[] backDropIds = {
            R.drawable.screenshot01,
            R.drawable.screenshot02,
            R.drawable.screenshot03,
            R.drawable.screenshot04,
            R.drawable.screenshot05,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_practice);
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final int uid = getPrefsHelper().getUid();
        practices = RLMPractice.findByUid(realm, uid);
        practices.addChangeListener(practiceChangeListener);
        updateProgress(practices);
        uploadPracticeRecord();
        // The first tick arrives after 10 seconds with value 0, so the first swap shows
        // screenshot01; each onResume starts a new interval tied to the lifecycle.
        Observable.interval(10, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> nextBackdrop(aLong.intValue()));
    }

    private void nextBackdrop(final int number) {
        // Wraps the tick count over the five images, for example tick 7 gives 7 % 5 = 2, the third
        // image.
        final int id = number % backDropIds.length;
        Glide.with(this)
                .load(backDropIds[id])
                .transition(new DrawableTransitionOptions().crossFade(500))
                .apply(new RequestOptions())
                .into(backDropView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the listener here pairs with the add in onResume, so repeated resumes never
        // stack duplicate listeners.
        practices.removeChangeListener(practiceChangeListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void uploadPracticeRecord() {
        final Realm realm = this.realm;
        final int uid = getPrefsHelper().getUid();
        // Fetches one record not yet uploaded; null means the chain is done.
        final RLMPractice practice = RLMPractice.findNotUpload(realm, uid);
        if (practice != null) {
            final ProductType productType = practice.getProductType();
            final int pid = practice.realmGet$pid();
            final File recordFile = practice.getRecordFile();
            // A record whose file is missing is marked uploaded without being sent; otherwise
            // findNotUpload would return it again and the recursion would never end.
            if (recordFile != null && recordFile.exists()) {
                getApiManager()
                        .addPractice(productType, pid, recordFile)
                        .compose(bindToLifecycle())
                        .compose(RxUtils.mainAsync())
                        .subscribe(summary -> {
                            // Setting the flag before recursing is what advances the chain to the
                            // next record, and it also triggers the change listener that updates
                            // the progress text.
                            realm.beginTransaction();
                            practice.realmSet$uploaded(true);
                            realm.commitTransaction();
                            uploadPracticeRecord();
                        }, this::onError);
            } else {
                Timber.e("無法上傳練習音檔，錄音檔不存在:%s", practice.realmGet$filePath());
                realm.executeTransaction(realmObj -> {
                    practice.realmSet$uploaded(true);
                });
                uploadPracticeRecord();
            }
        } else {
            // Nothing is left to upload, so the screen shows completion and, one second later,
            // deletes the user's records and finishes.
            Timber.d("上傳完成");
            progressBar.setVisibility(View.GONE);
            statusTextView.setText(R.string.sync_completed);
            Observable.timer(1, TimeUnit.SECONDS)
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> {
                        realm.beginTransaction();
                        // This also removes records that were skipped because their file was
                        // missing.
                        practices.deleteAllFromRealm();
                        realm.commitTransaction();
                        finish();
                    });
        }
    }

    /**
     * The empty body skips super, so Back is ignored and the user cannot leave mid-sync.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Feeds the uploaded count and total into the format, for example 2 of 5 uploaded gives the
     * arguments 2 and 5; an empty result shows completion instead.
     */
    private void updateProgress(final RealmResults<RLMPractice> practices) {
        final int count = practices.size();
        final long uploaded = RLMPractice.calculateUploaded(practices);
        if (count > 0) {
            statusTextView.setText(String.format(syncDataFormat, uploaded, count));
            Timber.v("上傳進度：%d/%d", uploaded, count);
        } else {
            progressBar.setVisibility(View.GONE);
            statusTextView.setText(R.string.sync_completed);
        }
    }

    private class PracticeChangeListener implements RealmChangeListener<RealmResults<RLMPractice>> {
        @Override
        public void onChange(final RealmResults<RLMPractice> practices) {
            updateProgress(practices);
        }
    }
}
