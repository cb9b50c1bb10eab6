/*
 * Wires the app's shared services into activities, fragments, dialogs, presenters and view models
 * using Dagger. A Builder collects an AppModule, which is required, and an ApiModule, which is
 * created if absent. The constructor then builds a chain of DoubleCheck-wrapped providers, so each
 * service is created once per component, on first request, and reused after that. Each public
 * inject overload forwards to a private method that pulls instances from those providers and hands
 * them to the target's MembersInjector, which sets its fields. Nothing is constructed until an
 * inject call first needs it, and the constructor runs initialize before any inject call can
 * happen.
 */
package com.lanmeto.music2gather.di;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanmeto.music2gather.M2GApp;
import com.lanmeto.music2gather.M2GApp_LifeCycleCallback_MembersInjector;
import com.lanmeto.music2gather.M2GApp_MembersInjector;
import com.lanmeto.music2gather.activities.B1DetailActivity;
import com.lanmeto.music2gather.activities.BaseActivity;
import com.lanmeto.music2gather.activities.BaseActivity_MembersInjector;
import com.lanmeto.music2gather.activities.MemoDetailActivity;
import com.lanmeto.music2gather.activities.MemoDetailActivity_MembersInjector;
import com.lanmeto.music2gather.controller.MemoPresenter;
import com.lanmeto.music2gather.controller.MemoPresenter_Factory;
import com.lanmeto.music2gather.controller.PracticePresenter;
import com.lanmeto.music2gather.controller.PracticePresenter_MembersInjector;
import com.lanmeto.music2gather.data.ModelRepo;
import com.lanmeto.music2gather.data.ModelRepo_Factory;
import com.lanmeto.music2gather.data.api.ApiManager;
import com.lanmeto.music2gather.data.api.ApiManager_Factory;
import com.lanmeto.music2gather.data.api.M2GService;
import com.lanmeto.music2gather.data.api.M2GServiceLegacy;
import com.lanmeto.music2gather.download.DownloadService;
import com.lanmeto.music2gather.download.DownloadService_Manager_MembersInjector;
import com.lanmeto.music2gather.fragments.BaseFragment;
import com.lanmeto.music2gather.fragments.BaseFragment_MembersInjector;
import com.lanmeto.music2gather.fragments.BlueToothPedalDialog;
import com.lanmeto.music2gather.fragments.BlueToothPedalDialog_MembersInjector;
import com.lanmeto.music2gather.fragments.FilterPicker;
import com.lanmeto.music2gather.fragments.FilterPicker_MembersInjector;
import com.lanmeto.music2gather.fragments.MemoEditorDialog;
import com.lanmeto.music2gather.fragments.MemoEditorDialog_MembersInjector;
import com.lanmeto.music2gather.fragments.b1.B1Fragment;
import com.lanmeto.music2gather.fragments.b1.LandscapeFragment;
import com.lanmeto.music2gather.helper.FilterItemHelper;
import com.lanmeto.music2gather.helper.FilterItemHelper_Factory;
import com.lanmeto.music2gather.helper.PrefsHelper;
import com.lanmeto.music2gather.helper.PrefsHelper_Factory;
import com.lanmeto.music2gather.rx.RxBus;
import com.lanmeto.music2gather.rx.RxBus_Factory;
import com.lanmeto.music2gather.rx.RxNotificationCenter;
import com.lanmeto.music2gather.rx.RxNotificationCenter_Factory;
import com.lanmeto.music2gather.rx.RxUserCenter;
import com.lanmeto.music2gather.rx.RxUserCenter_Factory;
import com.lanmeto.music2gather.view.activities.SearchActivity;
import com.lanmeto.music2gather.view.activities.SearchActivity_MembersInjector;
import com.lanmeto.music2gather.view.activities.ViewMemoImagesActivity;
import com.lanmeto.music2gather.view.activities.ViewMemoImagesActivity_MembersInjector;
import com.lanmeto.music2gather.view.fragments.ShareClaimAwardDialog;
import com.lanmeto.music2gather.view.fragments.ShareClaimAwardDialog_MembersInjector;
import com.lanmeto.music2gather.viewmodels.BaseViewModel;
import com.lanmeto.music2gather.viewmodels.BaseViewModel_MembersInjector;
import com.lanmeto.music2gather.viewmodels.NU1ViewModel;
import com.lanmeto.music2gather.viewmodels.NU1ViewModel_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Holds one provider per shared service. Every inject method reads from these same fields, so all
 * injected objects share the same service instances for as long as this component lives.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Each Provider field holds a DoubleCheck wrapper, so repeated get() calls return the same
   * instance. Every field is assigned once in initialize and never reassigned.
   */
  private Provider<Context> providesContextProvider;

  private Provider<SharedPreferences> getSharedPreferencesProvider;

  private Provider<RxBus> rxBusProvider;

  private Provider<PrefsHelper> prefsHelperProvider;

  /**
   * The legacy service and the M2GService provider below are separate providers built from the
   * same ApiModule and PrefsHelper. They therefore yield two distinct objects, each cached on its
   * own.
   */
  private Provider<M2GServiceLegacy> providesM2GLegacyServiceProvider;

  private Provider<ApiManager> apiManagerProvider;

  private Provider<RxUserCenter> rxUserCenterProvider;

  private Provider<RxNotificationCenter> rxNotificationCenterProvider;

  private Provider<M2GService> providesM2GServiceProvider;

  private Provider<ModelRepo> modelRepoProvider;

  private Provider<FilterItemHelper> filterItemHelperProvider;

  private Provider<MemoPresenter> memoPresenterProvider;

  /**
   * The constructor is private, so the only way in is Builder.build. That guarantees appModule is
   * non-null and apiModule is set by the time initialize reads them.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.getSharedPreferencesProvider =
        DoubleCheck.provider(AppModule_GetSharedPreferencesFactory.create(builder.appModule));

    // RxBus has no dependencies, so it can be built at any point before PrefsHelper.
    this.rxBusProvider = DoubleCheck.provider(RxBus_Factory.create());

    // PrefsHelper is the most widely shared dependency. It feeds both services, ApiManager,
    // RxUserCenter, ModelRepo and FilterItemHelper, so it must be assigned before any of them.
    this.prefsHelperProvider =
        DoubleCheck.provider(
            PrefsHelper_Factory.create(getSharedPreferencesProvider, rxBusProvider));

    // ApiManager below takes this legacy service as input, so this assignment has to come first.
    this.providesM2GLegacyServiceProvider =
        DoubleCheck.provider(
            ApiModule_ProvidesM2GLegacyServiceFactory.create(builder.apiModule, prefsHelperProvider));

    this.apiManagerProvider =
        DoubleCheck.provider(
            ApiManager_Factory.create(providesM2GLegacyServiceProvider, prefsHelperProvider));

    // RxUserCenter must precede RxNotificationCenter, because the notification center's factory
    // receives rxUserCenterProvider.
    this.rxUserCenterProvider =
        DoubleCheck.provider(RxUserCenter_Factory.create(apiManagerProvider, prefsHelperProvider));

    this.rxNotificationCenterProvider =
        DoubleCheck.provider(
            RxNotificationCenter_Factory.create(apiManagerProvider, rxUserCenterProvider));

    this.providesM2GServiceProvider =
        DoubleCheck.provider(
            ApiModule_ProvidesM2GServiceFactory.create(builder.apiModule, prefsHelperProvider));

    // ModelRepo combines four providers. The one assigned most recently,
    // providesM2GServiceProvider, must already exist here. The first get() on this provider
    // creates the whole chain beneath it: SharedPreferences, RxBus, PrefsHelper, both services,
    // ApiManager and RxUserCenter.
    this.modelRepoProvider =
        DoubleCheck.provider(
            ModelRepo_Factory.create(
                providesM2GServiceProvider,
                rxUserCenterProvider,
                apiManagerProvider,
                prefsHelperProvider));

    this.filterItemHelperProvider =
        DoubleCheck.provider(
            FilterItemHelper_Factory.create(prefsHelperProvider, apiManagerProvider));

    this.providesContextProvider =
        DoubleCheck.provider(AppModule_ProvidesContextFactory.create(builder.appModule));

    // MemoPresenter is also wrapped in DoubleCheck. As a result, MemoEditorDialog,
    // ViewMemoImagesActivity and MemoDetailActivity all receive the same presenter instance.
    this.memoPresenterProvider =
        DoubleCheck.provider(
            MemoPresenter_Factory.create(providesContextProvider, apiManagerProvider));
  }

  /**
   * Java picks an inject overload by the argument's static type. A SearchActivity passed through a
   * BaseActivity reference would run the BaseActivity overload and never receive its
   * FilterItemHelper.
   */
  @Override
  public void inject(M2GApp m2GApp) {
    injectM2GApp(m2GApp);
  }

  @Override
  public void inject(BaseFragment baseFragment) {
    injectBaseFragment(baseFragment);
  }

  @Override
  public void inject(BaseActivity baseActivity) {
    injectBaseActivity(baseActivity);
  }

  @Override
  public void inject(SearchActivity searchActivity) {
    injectSearchActivity(searchActivity);
  }

  @Override
  public void inject(B1DetailActivity b1DetailActivity) {
    injectB1DetailActivity(b1DetailActivity);
  }

  @Override
  public void inject(B1Fragment b1Fragment) {
    injectB1Fragment(b1Fragment);
  }

  @Override
  public void inject(M2GApp.LifeCycleCallback lifeCycleCallback) {
    injectLifeCycleCallback(lifeCycleCallback);
  }

  @Override
  public void inject(MemoEditorDialog memoEditorDialog) {
    injectMemoEditorDialog(memoEditorDialog);
  }

  @Override
  public void inject(ViewMemoImagesActivity viewMemoImagesActivity) {
    injectViewMemoImagesActivity(viewMemoImagesActivity);
  }

  @Override
  public void inject(LandscapeFragment landscapeFragment) {
    injectLandscapeFragment(landscapeFragment);
  }

  @Override
  public void inject(MemoDetailActivity memoDetailActivity) {
    injectMemoDetailActivity(memoDetailActivity);
  }

  @Override
  public void inject(PracticePresenter practicePresenter) {
    injectPracticePresenter(practicePresenter);
  }

  @Override
  public void inject(DownloadService.Manager manager) {
    injectManager(manager);
  }

  @Override
  public void inject(BlueToothPedalDialog blueToothPedalDialog) {
    injectBlueToothPedalDialog(blueToothPedalDialog);
  }

  @Override
  public void inject(FilterPicker filterPicker) {
    injectFilterPicker(filterPicker);
  }

  @Override
  public void inject(NU1ViewModel nu1ViewModel) {
    injectNU1ViewModel(nu1ViewModel);
  }

  @Override
  public void inject(BaseViewModel baseViewModel) {
    injectBaseViewModel(baseViewModel);
  }

  @Override
  public void inject(ShareClaimAwardDialog shareClaimAwardDialog) {
    injectShareClaimAwardDialog(shareClaimAwardDialog);
  }

  /**
   * Only PrefsHelper is set here. The first call builds SharedPreferences and RxBus, but not the
   * network services.
   */
  private M2GApp injectM2GApp(M2GApp instance) {
    M2GApp_MembersInjector.injectPrefsHelper(instance, prefsHelperProvider.get());
    return instance;
  }

  /**
   * Sets the six shared fields that BaseFragment declares. The ModelRepo lookup at the end forces
   * creation of the full service chain on first use.
   */
  private BaseFragment injectBaseFragment(BaseFragment instance) {
    BaseFragment_MembersInjector.injectPrefsHelper(instance, prefsHelperProvider.get());
    BaseFragment_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    BaseFragment_MembersInjector.injectNotificationCenter(
        instance, rxNotificationCenterProvider.get());
    BaseFragment_MembersInjector.injectUserCenter(instance, rxUserCenterProvider.get());
    BaseFragment_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    BaseFragment_MembersInjector.injectModelRepo(instance, modelRepoProvider.get());
    return instance;
  }

  /**
   * Sets the same six shared fields as BaseFragment, through BaseActivity's injector. Subclass
   * methods below repeat these calls because each concrete type gets its own inject method rather
   * than delegating here.
   */
  private BaseActivity injectBaseActivity(BaseActivity instance) {
    BaseActivity_MembersInjector.injectPrefsHelper(instance, prefsHelperProvider.get());
    BaseActivity_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    BaseActivity_MembersInjector.injectNotificationCenter(
        instance, rxNotificationCenterProvider.get());
    BaseActivity_MembersInjector.injectUserCenter(instance, rxUserCenterProvider.get());
    BaseActivity_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    BaseActivity_MembersInjector.injectModelRepo(instance, modelRepoProvider.get());
    return instance;
  }

  /**
   * The six base fields are set through BaseActivity_MembersInjector because those fields are
   * declared on BaseActivity. Only FilterItemHelper is specific to SearchActivity.
   */
  private SearchActivity injectSearchActivity(SearchActivity instance) {
    BaseActivity_MembersInjector.injectPrefsHelper(instance, prefsHelperProvider.get());
    BaseActivity_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    BaseActivity_MembersInjector.injectNotificationCenter(
        instance, rxNotificationCenterProvider.get());
    BaseActivity_MembersInjector.injectUserCenter(instance, rxUserCenterProvider.get());
    BaseActivity_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    BaseActivity_MembersInjector.injectModelRepo(instance, modelRepoProvider.get());
    SearchActivity_MembersInjector.injectFilterItemHelper(instance, filterItemHelperProvider.get());
    return instance;
  }

  /**
   * B1DetailActivity receives exactly the BaseActivity fields and nothing of its own.
   */
  private B1DetailActivity injectB1DetailActivity(B1DetailActivity instance) {
    BaseActivity_MembersInjector.injectPrefsHelper(instance, prefsHelperProvider.get());
    BaseActivity_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    BaseActivity_MembersInjector.injectNotificationCenter(
        instance, rxNotificationCenterProvider.get());
    BaseActivity_MembersInjector.injectUserCenter(instance, rxUserCenterProvider.get());
    BaseActivity_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    BaseActivity_MembersInjector.injectModelRepo(instance, modelRepoProvider.get());
    return instance;
  }

  /**
   * B1Fragment gets the six BaseFragment fields and no extra ones. LandscapeFragment below is
   * handled the same way.
   */
  private B1Fragment injectB1Fragment(B1Fragment instance) {
    BaseFragment_MembersInjector.injectPrefsHelper(instance, prefsHelperProvider.get());
    BaseFragment_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    BaseFragment_MembersInjector.injectNotificationCenter(
        instance, rxNotificationCenterProvider.get());
    BaseFragment_MembersInjector.injectUserCenter(instance, rxUserCenterProvider.get());
    BaseFragment_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    BaseFragment_MembersInjector.injectModelRepo(instance, modelRepoProvider.get());
    return instance;
  }

  /**
   * The lifecycle callback gets four of the shared services. It receives no RxBus or ModelRepo, so
   * injecting it never triggers the M2GService or ModelRepo creation.
   */
  private M2GApp.LifeCycleCallback injectLifeCycleCallback(M2GApp.LifeCycleCallback instance) {
    M2GApp_LifeCycleCallback_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    M2GApp_LifeCycleCallback_MembersInjector.injectPrefsHelper(instance, prefsHelperProvider.get());
    M2GApp_LifeCycleCallback_MembersInjector.injectNotificationCenter(
        instance, rxNotificationCenterProvider.get());
    M2GApp_LifeCycleCallback_MembersInjector.injectUserCenter(
        instance, rxUserCenterProvider.get());
    return instance;
  }

  /**
   * This dialog is not given the BaseFragment fields here, only the shared MemoPresenter and
   * ApiManager.
   */
  private MemoEditorDialog injectMemoEditorDialog(MemoEditorDialog instance) {
    MemoEditorDialog_MembersInjector.injectPresenter(instance, memoPresenterProvider.get());
    MemoEditorDialog_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    return instance;
  }

  /**
   * This is the BaseActivity set plus the shared MemoPresenter. MemoDetailActivity below follows
   * the identical pattern.
   */
  private ViewMemoImagesActivity injectViewMemoImagesActivity(ViewMemoImagesActivity instance) {
    BaseActivity_MembersInjector.injectPrefsHelper(instance, prefsHelperProvider.get());
    BaseActivity_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    BaseActivity_MembersInjector.injectNotificationCenter(
        instance, rxNotificationCenterProvider.get());
    BaseActivity_MembersInjector.injectUserCenter(instance, rxUserCenterProvider.get());
    BaseActivity_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    BaseActivity_MembersInjector.injectModelRepo(instance, modelRepoProvider.get());
    ViewMemoImagesActivity_MembersInjector.injectPresenter(instance, memoPresenterProvider.get());
    return instance;
  }

  private LandscapeFragment injectLandscapeFragment(LandscapeFragment instance) {
    BaseFragment_MembersInjector.injectPrefsHelper(instance, prefsHelperProvider.get());
    BaseFragment_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    BaseFragment_MembersInjector.injectNotificationCenter(
        instance, rxNotificationCenterProvider.get());
    BaseFragment_MembersInjector.injectUserCenter(instance, rxUserCenterProvider.get());
    BaseFragment_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    BaseFragment_MembersInjector.injectModelRepo(instance, modelRepoProvider.get());
    return instance;
  }

  private MemoDetailActivity injectMemoDetailActivity(MemoDetailActivity instance) {
    BaseActivity_MembersInjector.injectPrefsHelper(instance, prefsHelperProvider.get());
    BaseActivity_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    BaseActivity_MembersInjector.injectNotificationCenter(
        instance, rxNotificationCenterProvider.get());
    BaseActivity_MembersInjector.injectUserCenter(instance, rxUserCenterProvider.get());
    BaseActivity_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    BaseActivity_MembersInjector.injectModelRepo(instance, modelRepoProvider.get());
    MemoDetailActivity_MembersInjector.injectPresenter(instance, memoPresenterProvider.get());
    return instance;
  }

  /**
   * The presenter's fields are filled on an instance the caller already created, so it must call
   * this before using ApiManager or PrefsHelper.
   */
  private PracticePresenter injectPracticePresenter(PracticePresenter instance) {
    PracticePresenter_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    PracticePresenter_MembersInjector.injectPrefsHelper(instance, prefsHelperProvider.get());
    return instance;
  }

  /**
   * The download manager needs only ApiManager and PrefsHelper. Injecting it still builds the
   * legacy service, because ApiManager depends on it.
   */
  private DownloadService.Manager injectManager(DownloadService.Manager instance) {
    DownloadService_Manager_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    DownloadService_Manager_MembersInjector.injectPrefsHelper(instance, prefsHelperProvider.get());
    return instance;
  }

  /**
   * This is the narrowest injection besides ShareClaimAwardDialog: just PrefsHelper.
   */
  private BlueToothPedalDialog injectBlueToothPedalDialog(BlueToothPedalDialog instance) {
    BlueToothPedalDialog_MembersInjector.injectPrefsHelper(instance, prefsHelperProvider.get());
    return instance;
  }

  /**
   * FilterPicker shares the FilterItemHelper singleton with SearchActivity, so both see the same
   * instance.
   */
  private FilterPicker injectFilterPicker(FilterPicker instance) {
    FilterPicker_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    FilterPicker_MembersInjector.injectPrefsHelper(instance, prefsHelperProvider.get());
    FilterPicker_MembersInjector.injectFilterItemHelper(instance, filterItemHelperProvider.get());
    return instance;
  }

  /**
   * This method sets only ModelRepo. Any BaseViewModel fields are set here only if
   * NU1ViewModel_MembersInjector sets them, since this method does not call
   * BaseViewModel_MembersInjector.
   */
  private NU1ViewModel injectNU1ViewModel(NU1ViewModel instance) {
    NU1ViewModel_MembersInjector.injectModelRepo(instance, modelRepoProvider.get());
    return instance;
  }

  /**
   * Sets ModelRepo, PrefsHelper and RxUserCenter on a view model that the caller constructed.
   */
  private BaseViewModel injectBaseViewModel(BaseViewModel instance) {
    BaseViewModel_MembersInjector.injectModelRepo(instance, modelRepoProvider.get());
    BaseViewModel_MembersInjector.injectPrefsHelper(instance, prefsHelperProvider.get());
    BaseViewModel_MembersInjector.injectUserCenter(instance, rxUserCenterProvider.get());
    return instance;
  }

  /**
   * Only RxUserCenter is injected. Its first use builds ApiManager and PrefsHelper beneath it.
   */
  private ShareClaimAwardDialog injectShareClaimAwardDialog(ShareClaimAwardDialog instance) {
    ShareClaimAwardDialog_MembersInjector.injectUserCenter(instance, rxUserCenterProvider.get());
    return instance;
  }

  /**
   * Collects the two modules before the component is built. Setters can be called in any order and
   * repeatedly; the last value set wins.
   */
  public static final class Builder {
    private AppModule appModule;

    private ApiModule apiModule;

    private Builder() {}

    /**
     * With no AppModule set, build throws IllegalStateException naming the module's canonical
     * class name, because SharedPreferences and Context have no default source. A missing
     * ApiModule is replaced with one from its no-argument constructor, so
     * builder().appModule(m).build() is enough.
     */
    public AppComponent build() {
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (apiModule == null) {
        this.apiModule = new ApiModule();
      }
      return new DaggerAppComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      // checkNotNull rejects null at the time it is set, so a null module fails here instead of
      // surfacing later in build or in a factory.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * Optional: supplying a module here replaces the default that build would otherwise create,
     * for example one configured for tests.
     */
    public Builder apiModule(ApiModule apiModule) {
      this.apiModule = Preconditions.checkNotNull(apiModule);
      return this;
    }
  }
}
