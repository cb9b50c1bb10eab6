/*
 * Fills the injectable fields of a SearchActivity from seven providers. The six values shared with
 * the base activity go through BaseActivity_MembersInjector's static setters, and the filter
 * helper is then assigned through injectFilterItemHelper. Each call to injectMembers calls get()
 * on every provider once. Whether repeated calls hand out the same objects therefore depends on
 * how each provider is scoped. The constructor and create take the same providers in the same
 * order and build the same injector.
 */
package com.lanmeto.music2gather.view.activities;

import com.lanmeto.music2gather.activities.BaseActivity_MembersInjector;
import com.lanmeto.music2gather.data.ModelRepo;
import com.lanmeto.music2gather.data.api.ApiManager;
import com.lanmeto.music2gather.helper.FilterItemHelper;
import com.lanmeto.music2gather.helper.PrefsHelper;
import com.lanmeto.music2gather.rx.RxBus;
import com.lanmeto.music2gather.rx.RxNotificationCenter;
import com.lanmeto.music2gather.rx.RxUserCenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchActivity_MembersInjector implements MembersInjector<SearchActivity> {
  private final Provider<PrefsHelper> prefsHelperProvider;

  private final Provider<ApiManager> apiManagerProvider;

  private final Provider<RxNotificationCenter> notificationCenterProvider;

  private final Provider<RxUserCenter> userCenterProvider;

  private final Provider<RxBus> rxBusProvider;

  private final Provider<ModelRepo> modelRepoProvider;

  private final Provider<FilterItemHelper> filterItemHelperProvider;

  public SearchActivity_MembersInjector(
      Provider<PrefsHelper> prefsHelperProvider,
      Provider<ApiManager> apiManagerProvider,
      Provider<RxNotificationCenter> notificationCenterProvider,
      Provider<RxUserCenter> userCenterProvider,
      Provider<RxBus> rxBusProvider,
      Provider<ModelRepo> modelRepoProvider,
      Provider<FilterItemHelper> filterItemHelperProvider) {
    this.prefsHelperProvider = prefsHelperProvider;
    this.apiManagerProvider = apiManagerProvider;
    this.notificationCenterProvider = notificationCenterProvider;
    this.userCenterProvider = userCenterProvider;
    this.rxBusProvider = rxBusProvider;
    this.modelRepoProvider = modelRepoProvider;
    this.filterItemHelperProvider = filterItemHelperProvider;
  }

  /**
   * Builds the same injector as the constructor but returns it typed as the MembersInjector
   * interface, so callers need only that type.
   */
  public static MembersInjector<SearchActivity> create(
      Provider<PrefsHelper> prefsHelperProvider,
      Provider<ApiManager> apiManagerProvider,
      Provider<RxNotificationCenter> notificationCenterProvider,
      Provider<RxUserCenter> userCenterProvider,
      Provider<RxBus> rxBusProvider,
      Provider<ModelRepo> modelRepoProvider,
      Provider<FilterItemHelper> filterItemHelperProvider) {
    return new SearchActivity_MembersInjector(
        prefsHelperProvider,
        apiManagerProvider,
        notificationCenterProvider,
        userCenterProvider,
        rxBusProvider,
        modelRepoProvider,
        filterItemHelperProvider);
  }

  /**
   * Base-class members are written first and the subclass's own filterItemHelper last, so a base
   * setter never sees this class's field set and this class's field is always the final write.
   */
  @Override
  public void injectMembers(SearchActivity instance) {
    BaseActivity_MembersInjector.injectPrefsHelper(instance, prefsHelperProvider.get());
    BaseActivity_MembersInjector.injectApiManager(instance, apiManagerProvider.get());
    BaseActivity_MembersInjector.injectNotificationCenter(
        instance, notificationCenterProvider.get());
    BaseActivity_MembersInjector.injectUserCenter(instance, userCenterProvider.get());
    BaseActivity_MembersInjector.injectRxBus(instance, rxBusProvider.get());
    BaseActivity_MembersInjector.injectModelRepo(instance, modelRepoProvider.get());
    injectFilterItemHelper(instance, filterItemHelperProvider.get());
  }

  /**
   * Public and static, so the assignment can be made without an injector instance; it writes the
   * field directly, and a null filterItemHelper is stored as given.
   */
  public static void injectFilterItemHelper(
      SearchActivity instance, FilterItemHelper filterItemHelper) {
    instance.filterItemHelper = filterItemHelper;
  }
}
