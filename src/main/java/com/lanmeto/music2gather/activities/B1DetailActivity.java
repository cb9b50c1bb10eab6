/*
 * Abstract base screen for showing a score or course in detail. It wires a header app bar, a
 * bottom sheet, a record footer and a social/purchase footer to app-wide RxBus events. App-bar
 * scrolling posts HeaderVisibility, which expands or collapses the bottom sheet, and TabChanged
 * events pick which footer is shown. Subclasses supply the product, the data fetch, the memo
 * editor, practice toggling and the orientation layouts. Offline download state comes from a
 * Realm-backed OfflineProduct whose change listener refreshes the download control. Fetching waits
 * on a runtime permission grant, and later login and purchase refreshes only run once that grant
 * has been seen.
 */
package com.lanmeto.music2gather.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.lanmeto.music2gather.M2GApp;
import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.controller.B1PresenterCenter;
import com.lanmeto.music2gather.data.api.model.AbstractProduct;
import com.lanmeto.music2gather.data.api.model.JSON;
import com.lanmeto.music2gather.data.api.model.Publisher;
import com.lanmeto.music2gather.data.event.EditMemo;
import com.lanmeto.music2gather.data.event.ExpandB1Header;
import com.lanmeto.music2gather.data.event.HeaderVisibility;
import com.lanmeto.music2gather.data.event.HideB1Header;
import com.lanmeto.music2gather.data.event.ProductPropertyCount;
import com.lanmeto.music2gather.data.event.TabChanged;
import com.lanmeto.music2gather.data.store.OfflineProduct;
import com.lanmeto.music2gather.data.store.RLMUser;
import com.lanmeto.music2gather.fragments.MemoEditorDialog;
import com.lanmeto.music2gather.helper.ActivityHelper;
import com.lanmeto.music2gather.helper.CharityHelper;
import com.lanmeto.music2gather.helper.QuickToast;
import com.lanmeto.music2gather.options.DeviceOrientation;
import com.lanmeto.music2gather.options.DownloadStatus;
import com.lanmeto.music2gather.options.FooterType;
import com.lanmeto.music2gather.options.HostType;
import com.lanmeto.music2gather.options.PageTurn;
import com.lanmeto.music2gather.options.PracticeState;
import com.lanmeto.music2gather.options.ProductType;
import com.lanmeto.music2gather.options.RequestCode;
import com.lanmeto.music2gather.options.TabType;
import com.lanmeto.music2gather.rx.RxUtils;
import com.lanmeto.music2gather.ui.LoadingView;
import com.lanmeto.music2gather.ui.SocialAndPurchaseView;
import com.bumptech.glide.Glide;
import com.jakewharton.rxbinding.view.RxView;
import com.michaelflisar.rxbus2.RxBus;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.trello.rxlifecycle.android.ActivityEvent;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import timber.log.Timber;

/**
 * Holds the shared views, bus subscriptions and Realm instance for every detail screen; subclasses
 * fill in the abstract hooks and call checkPermissionAndFetchData to start loading.
 */
public abstract class B1DetailActivity extends ProductLikableActivity {

    /**
     * Tag shared by the full-screen fragment helpers so that open, replace, close and remove all
     * act on the same fragment in fs_container.
     */
    private static final String FS_TAG = "fs_tag";
    @BindView(R.id.add_and_view_record)
    View recordFooter;
    @BindView(R.id.purchase_view)
    SocialAndPurchaseView purchaseView;
    @BindView(R.id.progress)
    LoadingView loadingView;
    @BindView(R.id.tab_layout_1)
    TabLayout tabLayout;
    @BindView(R.id.appbar_layout)
    AppBarLayout appBarLayout;
    @BindView(R.id.content)
    View contentView;
    @BindView(R.id.avatar)
    CircleImageView avatarView;
    @BindView(R.id.user_name)
    TextView publisherNameView;
    @BindView(R.id.update)
    TextView updateDateView;
    @BindView(R.id.rootFrameLayout)
    FrameLayout rootFrameLayout;
    @BindView(R.id.header)
    View headerView;
    @BindView(R.id.bottom_sheet)
    View bottomSheet;
    @BindView(R.id.tv_debug)
    TextView debugTextView;
    @BindView(R.id.check_question_container)
    protected View checkQuestionContainer;
    @BindView(R.id.nextQuestionButton)
    protected Button nextQuestionButton;
    @BindView(R.id.helpButton)
    protected Button helpButton;
    @BindView(R.id.homeButton)
    protected View homeButton;
    protected B1PresenterCenter presenterCenter;
    protected TabType currentTabType;
    /**
     * Starts false, so the first offset callback with the bar at least half open posts VISIBLE
     * once.
     */
    boolean appBarVisible;
    View footer;
    /**
     * Pending one-second hide timer from delayHideHeader; null when nothing is scheduled.
     */
    protected Subscription hideHeaderSubs;

    /**
     * Gates MyOrientationEventListener; subclasses clear it through
     * setOrientationSensorEnabledWhenLandscape to stop sensor rotation.
     */
    private boolean enableOrientationSensorWhenLandscape = true;
    private MyOrientationEventListener orientationEventListener;
    /**
     * Set only by checkPermissionAndFetchData; login and purchase results refetch only once it is
     * true.
     */
    private boolean permissionGranted = false;

    /**
     * Publisher uid from setPublisher, used to open the publisher's page and to tell whether the
     * viewer owns the product; 0 until setPublisher runs.
     */
    private int publisherId;
    private boolean isCharity;
    private final DownloadableChangeListener downloadableChangeListener = new DownloadableChangeListener();
    /**
     * Opened when the activity is constructed and closed in onDestroy; the offline product and the
     * current-user lookups read through it.
     */
    @NonNull
    private final Realm realm = Realm.getDefaultInstance();
    /**
     * Null between onPause and the next onDataLoaded, which re-creates it and re-attaches the
     * listener.
     */
    @Nullable
    private OfflineProduct offlineProduct;

    /**
     * Posts HeaderVisibility only when the bar crosses half its height, not on every scroll pixel.
     */
    final AppBarLayout.OnOffsetChangedListener appBarLayoutOffsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(@NonNull AppBarLayout appBarLayout, int verticalOffset) {
            // Height is halved as an int before widening, so a 301-pixel bar gives 150; an offset
            // of -160 then counts as closed and -149 as open.
            final float visibleValue = appBarLayout.getHeight() / 2;
            if (Math.abs(verticalOffset) >= visibleValue) {
                // if appBarLayout close
                if (appBarVisible) {
                    appBarVisible = false;
                    getRxBus().post(HeaderVisibility.INVISIBLE);
                }
            } else {
                // if appBarLayout open
                if (!appBarVisible) {
                    appBarVisible = true;
                    getRxBus().post(HeaderVisibility.VISIBLE);
                }
            }
        }
    };

    /**
     * Routes to the screen for the product type: scores open the bundle list, and courses open the
     * course detail at an optional page. Other types open nothing.
     */
    public static void open(@NonNull Activity activity, @NonNull JSON.Product product, @Nullable Integer pageNumber) {
        final ProductType productType = product.getType();
        if (ProductType.SCORE == productType) {
            CourseBundlesActivity.open(activity, product);
        } else if (ProductType.COURSE == productType) {
            CourseDetailActivity.open(activity, product.getScoreId(), product.getCourseId(), pageNumber);
        }
    }

    public static void open(@NonNull Activity activity, @NonNull JSON.Product product) {
        open(activity, product, null);
    }

    /**
     * Watches raw sensor angles and, near either landscape angle, hands rotation back to the
     * sensor.
     */
    private class MyOrientationEventListener extends OrientationEventListener {
        /**
         * Enables itself on construction, so it reports angles from onCreate until onDestroy
         * disables it.
         */
        MyOrientationEventListener(Context context) {
            super(context);
            enable();
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Matches only angles strictly within 10 degrees: 85 or 275 match, while 100 or 80 do
            // not, because the check uses strict less-than.
            if ((epsilonCheck(orientation, 90, 10) || epsilonCheck(orientation, 270, 10)) && enableOrientationSensorWhenLandscape) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }

        private boolean epsilonCheck(int a, int b, int epsilon) {
            return Math.abs(a - b) < epsilon;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the layout exists; it only calls setRequestedOrientation, so it does not
        // need the bound views.
        orientationEventListener = new MyOrientationEventListener(this);

        setContentView(R.layout.activity_bundle_detail);

        // Must follow setContentView, because binding looks up the annotated view ids in the
        // inflated layout.
        ButterKnife.bind(this);

        // Injection runs before anything below calls getRxBus or getPrefsHelper.
        M2GApp.getInjector().inject(this);

        presenterCenter = new B1PresenterCenter(getRxBus());

        // All footers start hidden until the first TabChanged event picks one through
        // setFooterType.
        checkQuestionContainer.setVisibility(View.GONE);
        // consume clicks on the record footer
        recordFooter.setVisibility(View.GONE);
        // The empty listener makes the footer clickable, so taps on it stop there instead of
        // reaching views underneath.
        recordFooter.setOnClickListener(view -> {
        });
        purchaseView.setVisibility(View.GONE);
        appBarLayout.addOnOffsetChangedListener(appBarLayoutOffsetChangedListener);

        configButtonBarVisibility();
        ActivityHelper.INSTANCE.configSystemUIVisibility(B1DetailActivity.this);

        // Lets other components hide the header either at once or after the one-second delay,
        // depending on the event's delayed flag.
        getRxBus().subscribe(HideB1Header.class)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(e -> {
                    if (e.delayed) {
                        delayHideHeader();
                    } else {
                        hideHeader();
                    }
                }, RxUtils.silentError());

        // Expanding cancels any pending delayed hide first, so an earlier timer cannot collapse
        // the header straight after it opens.
        getRxBus().subscribe(ExpandB1Header.class)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(e -> {
                    cancelHideHeaderSchedule();
                    appBarLayout.setExpanded(true, true);
                }, RxUtils.silentError());

        purchaseView.showDownloadable(true);
        purchaseView.setOnPurchaseClickListener(() -> {
            onPurchaseButtonClicked();
            return null;
        });
        purchaseView.setOnLikeClickListener(() -> {
            onLikeButtonClicked();
            return null;
        });
        purchaseView.setOnCommentsClickListener(() -> {
            // The first argument is true only when the signed-in uid equals the publisher set by
            // setPublisher.
            onCommentClicked(publisherId == getPrefsHelper().getUid(), getProductType(), getProductId(), purchaseView.getComments());
            return null;
        });
        purchaseView.setOnShareClickListener(() -> {
            final AbstractProduct product = getAbstractProduct();
            if (product != null) {
                onShareClicked(product.getTitle(), product.getType(), product.getId());
            }
            return null;
        });

        final B1DetailActivity activity = this;
        RxView.clicks(helpButton)
                .map(v -> 0)
                .compose(bindToLifecycle())
                .subscribe(x -> B1TutorialActivity.open(activity));
        RxView.clicks(homeButton)
                .compose(bindToLifecycle())
                .subscribe(this::goHome);

        // The debug text view is shown only when the preferences point at the staging host.
        if (getPrefsHelper().getHostType() == HostType.STAGING) {
            debugTextView.setVisibility(View.VISIBLE);
        } else {
            debugTextView.setVisibility(View.GONE);
        }

        // Tracks download state for this score/course pair; the listener keeps the purchase view's
        // download control in sync with Realm changes.
        offlineProduct = OfflineProduct.findOrCreate(realm, getProductType(), getScoreId(), getCourseId());
        offlineProduct.addChangeListener(downloadableChangeListener);

    }

    /**
     * @return true if the logged-in user has finished downloading this product
     */
    protected boolean hasOfflineCache() {
        // Logged-out users never count as having a cache.
        if (!getUserCenter().isLoggedIn()) {
            return false;
        }
        // Uses its own Realm instance closed in finally, so the check does not depend on the
        // activity's realm or offlineProduct, which may be null after onPause.
        final Realm realm = Realm.getDefaultInstance();
        try {
            final OfflineProduct offlineProduct = OfflineProduct.findOrCreate(realm, getProductType(), getScoreId(), getCourseId());
            // A product record without an entry for this uid counts as not downloaded, and so does
            // any status other than FINISHED.
            if (offlineProduct.containsUser(getPrefsHelper().getUid())) {
                return offlineProduct.getStatus(getPrefsHelper().getUid()) == DownloadStatus.FINISHED;
            }
            return false;
        } finally {
            realm.close();
        }
    }

    @Override
    protected void onCommentsUpdated(int count) {
        purchaseView.setComments(count);
    }

    @Override
    protected void onSharesUpdated(int count) {
        purchaseView.setShares(count);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful login refetches only if permissions were granted earlier; otherwise the
        // pending permission flow does the fetch.
        if (RequestCode.LOGIN == requestCode && RESULT_OK == resultCode) {
            if (permissionGranted) {
                fetchData();
            }
        } else {
            // Any other result is passed to an open memo editor dialog, found by its simple class
            // name as the tag, so it can handle picked media and similar results.
            final Fragment f = getSupportFragmentManager().findFragmentByTag(MemoEditorDialog.class.getSimpleName());
            if (f != null) {
                f.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void goHome(Void aVoid) {
        final Intent intent = new Intent(this, MainActivity.class);
        // SINGLE_TOP with the home extra lets an existing MainActivity at the top receive the
        // intent instead of a new copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("home", true);
        startActivity(intent);
    }

    /**
     * Maps D-pad keys to page turns when a Bluetooth pedal is enabled: up and left go back, and
     * down and right go forward.
     */
    private boolean onDPadDown(int keyCode) {
        if (getPrefsHelper().isBluetoothPedalEnabled()) {
            if (KeyEvent.KEYCODE_DPAD_UP == keyCode || KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
                getRxBus().post(PageTurn.Companion.getPREV());
            } else if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode || KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
                getRxBus().post(PageTurn.Companion.getNEXT());
            }
        }
        // Always reports the key as handled, so D-pad keys never reach the default handling, even
        // with the pedal disabled.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return onDPadDown(keyCode);
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    public B1PresenterCenter getPresenterCenter() {
        return presenterCenter;
    }

    protected abstract void openMemoEditor();

    public void openPracticeMemo(int startTab) {
        MemoRecordActivity.launch(this, getProductType(), getProductId(), startTab);
    }

    protected abstract void togglePracticeImpl(@Nullable final Action1<PracticeState> onEnded);

    /**
     * Asks for microphone and storage access on every toggle; the callback gets true only when
     * both are granted, and only then does the subclass start or stop practice.
     */
    public void togglePractice(@Nullable final Action1<PracticeState> onEnded) {
        new RxPermissions(this)
                .request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .compose(bindToLifecycle())
                .subscribe(allow -> {
                    if (allow) {
                        togglePracticeImpl(onEnded);
                    } else {
                        QuickToast.show("Cannot record audio.");
                    }
                });
    }

    /**
     * Resolves the id for the current type: score id for scores, course id for courses, and -1 for
     * any other type.
     */
    protected int getProductId() {
        final ProductType productType = getProductType();
        if (ProductType.SCORE == productType) {
            return getScoreId();
        } else if (ProductType.COURSE == productType) {
            return getCourseId();
        } else {
            return -1;
        }
    }


    protected int getScoreId() {
        final Intent intent = getIntent();
        // Deep-link intents carry ids as strings, plain intents as ints. A missing int extra gives
        // 0, while missing deep-link extras or a missing or non-numeric score_id give -1.
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            Bundle extra = intent.getExtras();
            if (extra != null) {
                try {
                    return Integer.valueOf(extra.getString("score_id"));
                } catch (NumberFormatException e) {
                    Timber.e(e.toString());
                    return -1;
                }
            } else {
                Timber.e("無法取得scoreId, parameter is null");
                return -1;
            }
        } else {
            // Plain intents read an int extra that defaults to 0 when it is absent.
            return intent.getIntExtra("score_id", 0);
        }
    }

    /**
     * Same sources as getScoreId; in the deep-link case, a missing or non-numeric course_id makes
     * Integer.valueOf throw, and the catch turns that into -1.
     */
    protected int getCourseId() {
        try {
            final Intent intent = getIntent();
            if (intent.getBooleanExtra("is_deep_link_flag", false)) {
                Bundle extra = intent.getExtras();
                if (extra != null) {
                    return Integer.valueOf(extra.getString("course_id"));
                } else {
                    return -1;
                }
            } else {
                return intent.getIntExtra("course_id", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e(e.toString());
            return -1;
        }
    }

    @Override
    protected void onPurchaseSuccessful(@NonNull AbstractProduct product) {
        // After a purchase, data is reloaded only if the permission flow has already succeeded.
        if (permissionGranted) {
            fetchData();
        }
    }

    /**
     * Adds the fragment over the content with a fade and a back-stack entry, so the back key pops
     * it.
     */
    public void openFSFragment(@NonNull Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fs_container, fragment, FS_TAG)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Uses commit, which unlike the AllowingStateLoss variants below throws if called after the
     * activity state is saved.
     */
    public void closeFSFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment installedFragment = fragmentManager.findFragmentByTag(FS_TAG);
        if (installedFragment != null) {
            fragmentManager.beginTransaction()
                    .remove(installedFragment)
                    .commit();
        }
    }

    /**
     * Updates the like state and count, then broadcasts the new count keyed by the course id
     * through the static bus so other screens can refresh.
     */
    protected void onLike(@NonNull JSON.LikeResult likeResult) {
        purchaseView.setLiked(likeResult.isSet);
        purchaseView.setLikes(likeResult.count);
        purchaseView.getCenterOfLikeButton();
        RxBus.get().send(ProductPropertyCount.createCourseLikeCount(getCourseId(), likeResult.count));
        // The charity animation plays only when the user has just liked, not unliked, and the
        // product was flagged through setCharity.
        if (likeResult.isSet && isCharity) {
            CharityHelper.playCharity(rootFrameLayout, purchaseView.getLikeView(), getFragmentManager());
        }
    }

    private void onPurchaseButtonClicked() {
        final AbstractProduct product = getAbstractProduct();
        if (product != null) {
            confirmPurchase(product, null);
        }
    }

    @Nullable
    public abstract AbstractProduct getAbstractProduct();

    @Nullable
    protected abstract JSON.Product getProduct();

    protected abstract ProductType getProductType();

    /**
     * Re-attaches the offline record if onPause dropped it, merges the fetched product into Realm,
     * and refreshes the download control for the current user, or -1 when nobody is signed in.
     */
    protected void onDataLoaded(@NonNull JSON.Product product) {
        // Realm Object
        if (offlineProduct == null) {
            offlineProduct = OfflineProduct.findOrCreate(realm, product);
            offlineProduct.addChangeListener(downloadableChangeListener);
        }
        offlineProduct.syncWith(realm, product);
        final RLMUser user = getUserCenter().currentUser(realm);
        if (user != null) {
            purchaseView.updateDownloadable(offlineProduct, user.id);
        } else {
            purchaseView.updateDownloadable(offlineProduct, -1);
        }
        // The tutorial opens on every data load unless the user has turned B1 help off.
        if (!getPrefsHelper().isB1HelpDisabled()) {
            B1TutorialActivity.open(this);
        }
    }

    /**
     * Detaching on pause stops Realm callbacks from touching views while the activity is not
     * visible.
     */
    private void unbindDownloadable() {
        if (offlineProduct != null) {
            offlineProduct.removeChangeListener(downloadableChangeListener);
            offlineProduct = null;
        }
    }

    protected void setOrientationSensorEnabledWhenLandscape(boolean enabled) {
        this.enableOrientationSensorWhenLandscape = enabled;
    }

    protected abstract void fetchData();

    protected boolean isLandscape() {
        return Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation;
    }

    /**
     * Starts loading: requests microphone, storage and camera together, then either expands the
     * bottom sheet and fetches, or shows a toast and closes the screen. The result is stored in
     * permissionGranted for later refetches.
     */
    protected void checkPermissionAndFetchData() {
        new RxPermissions(this)
                .request(Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                .subscribe(allow -> {
                    permissionGranted = allow;
                    if (allow) {
                        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                        fetchData();
                    } else {
                        QuickToast.show("Need Access Permissions");
                        finish();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.INSTANCE.hideStatusBar(this);
        // Subscribes on each resume and unsubscribes at pause, so subscriptions never stack across
        // resume cycles.
        getRxBus().subscribe(TabChanged.class)
                .map(event -> event.type)
                .doOnNext(type -> currentTabType = type)
                .map(type -> {
                    // Lesson, explanation and practice tabs show the record footer; listen,
                    // source, intro and course tabs show the social/purchase footer; any other tab
                    // shows none.
                    switch (type) {
                        case LESSON:
                        case LESSON_EXPLAIN:
                        case PRACTICE:
                            return FooterType.ADD_AND_VIEW_RECORD;
                        case LISTEN:
                        case SOURCE:
                        case INTRO:
                        case COURSE:
                            return FooterType.SOCIAL_AND_RELATIVE_BUNDLES;
                        default:
                            return FooterType.NONE;
                    }
                })
                .compose(bindUntilEvent(ActivityEvent.PAUSE))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setFooterType);
    }


    @Override
    protected void onPause() {
        super.onPause();
        unbindDownloadable();
    }

    @Override
    protected void onDestroy() {
        // Everything created in onCreate is released here, and the shared realm is closed last,
        // before super.
        presenterCenter.dispose();
        orientationEventListener.disable();
        realm.close();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Configuration changes are ignored until the first TabChanged event has set a tab.
        if (null == currentTabType) {
            return;
        }

        final int orientation = getResources().getConfiguration().orientation;
        presenterCenter.setDeviceOrientation(DeviceOrientation.fromInt(orientation));

        // In landscape the offset listener is removed, so header scrolling no longer toggles the
        // bottom sheet. Portrait adds it back and re-expands the header.
        if (isLandscape()) {
            appBarLayout.removeOnOffsetChangedListener(appBarLayoutOffsetChangedListener);
            onLandscape();
        } else {
            appBarLayout.addOnOffsetChangedListener(appBarLayoutOffsetChangedListener);
            onPortrait();
            appBarLayout.setExpanded(true, true);
        }
    }

    protected abstract void onLandscape();

    protected abstract void onPortrait();

    /**
     * Peek height 0 makes the collapsed sheet fully hidden; HeaderVisibility events from the
     * app-bar listener then show or hide it in step with the header.
     */
    private void configButtonBarVisibility() {
        final BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        bottomSheetBehavior.setPeekHeight(0);

        getRxBus().subscribe(HeaderVisibility.class)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    if (event.visible) {
                        Timber.v("BottomSheetBehavior.STATE_EXPANDED");
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                    } else {
                        Timber.v("BottomSheetBehavior.STATE_COLLAPSED");
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the status bar again on each focus change, since dialogs and other windows can
        // bring it back.
        ActivityHelper.INSTANCE.hideStatusBar(B1DetailActivity.this);
    }

    /**
     * Safe to call repeatedly: it unsubscribes at most once and then clears the field.
     */
    void cancelHideHeaderSchedule() {
        if (hideHeaderSubs != null) {
            hideHeaderSubs.unsubscribe();
            hideHeaderSubs = null;
        }
    }

    private void hideHeader() {
        cancelHideHeaderSchedule();
        appBarLayout.setExpanded(false, true);
    }

    /**
     * Replaces any pending timer, so repeated requests keep only the latest one-second countdown.
     */
    private void delayHideHeader() {
        cancelHideHeaderSchedule();
        hideHeaderSubs = Observable.timer(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(__ -> appBarLayout.setExpanded(false, true));
    }

    /**
     * Hides both footers first, then shows at most one and records it in footer; NONE leaves both
     * hidden and footer null.
     */
    void setFooterType(FooterType footerType) {
        footer = null;
        recordFooter.setVisibility(View.GONE);
        purchaseView.setVisibility(View.GONE);

        if (FooterType.ADD_AND_VIEW_RECORD == footerType) {
            recordFooter.setVisibility(View.VISIBLE);
            footer = recordFooter;
        } else if (FooterType.SOCIAL_AND_RELATIVE_BUNDLES == footerType) {
            purchaseView.setVisibility(View.VISIBLE);
            footer = purchaseView;
        }
    }

    @SuppressLint("DefaultLocale")
    protected void setPublisher(@NonNull Publisher publisher) {
        Glide.with(this).load(publisher.getAvatar()).into(avatarView);
        publisherNameView.setText(publisher.getName());
        publisherId = publisher.getUid();
    }

    protected void setPublishDate(@NonNull String publishDate) {
        // Produces the localized updated label, a colon with no space, then the given date text.
        updateDateView.setText(String.format("%s:%s", getString(R.string.updated), publishDate));
    }

    /**
     * Content is made INVISIBLE, not GONE, while loading, so it keeps its layout space and nothing
     * jumps when it reappears.
     */
    protected void setLoading(boolean loading) {
        if (loading) {
            contentView.setVisibility(View.INVISIBLE);
            loadingView.show();
        } else {
            contentView.setVisibility(View.VISIBLE);
            loadingView.hide();
        }
    }

    /**
     * Optional because the layout may lack a back view; ButterKnife then skips the binding instead
     * of failing.
     */
    @Optional
    @OnClick(R.id.back)
    void onBack() {
        finish();
    }

    @OnClick(R.id.avatar)
    void onAvatarClick() {
        UserContentActivity.openWithUid(this, publisherId);
    }

    @OnClick(R.id.add_memo)
    void onCreateMemo() {
        // Both memo actions run only when the device is online; an EditMemo event is posted before
        // the subclass opens its editor.
        runWithInternetConnection(() -> {
            getRxBus().post(new EditMemo());
            openMemoEditor();
            return null;
        });
    }

    @OnClick(R.id.view_record)
    void showMyRecords() {
        runWithInternetConnection(() -> {
            // Opens the memo record screen on tab index 1 instead of the default tab.
            openPracticeMemo(1);
            return null;
        });
    }

    /**
     * Swaps the full-screen fragment without a back-stack entry, and allows the commit after state
     * save.
     */
    protected void replaceFSFragment(@NonNull Fragment replacement) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fs_container, replacement, FS_TAG)
                .commitAllowingStateLoss();
    }

    protected void removeFSFragment() {
        final Fragment installedFragment = getSupportFragmentManager().findFragmentByTag(FS_TAG);
        if (installedFragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(installedFragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Exactly one of the two buttons is left visible: help when lesson help is enabled, home
     * otherwise.
     */
    protected void setLessonHelpEnabled(boolean enabled) {
        homeButton.setVisibility(View.GONE);
        helpButton.setVisibility(View.GONE);
        if (enabled) {
            helpButton.setVisibility(View.VISIBLE);
        } else {
            homeButton.setVisibility(View.VISIBLE);
        }
    }

    protected void setCharity(boolean isCharity) {
        this.isCharity = isCharity;
    }

    /**
     * Runs each time Realm reports a change to the tracked OfflineProduct, using the same user-id
     * or -1 rule as onDataLoaded.
     */
    private class DownloadableChangeListener implements RealmChangeListener<OfflineProduct> {
        @Override
        public void onChange(OfflineProduct element) {
            final RLMUser user = getUserCenter().currentUser(realm);
            if (user != null) {
                purchaseView.updateDownloadable(element, user.id);
            } else {
                purchaseView.updateDownloadable(element, -1);
            }

        }
    }

}
