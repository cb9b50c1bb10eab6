/*
 * Sets the dialog's userCenter field through Dagger's MembersInjector contract, taking an
 * RxUserCenter from the stored provider each time injectMembers runs.
 */
package com.lanmeto.music2gather.view.fragments;

import com.lanmeto.music2gather.rx.RxUserCenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShareClaimAwardDialog_MembersInjector implements MembersInjector<ShareClaimAwardDialog> {
  private final Provider<RxUserCenter> userCenterProvider;

  public ShareClaimAwardDialog_MembersInjector(Provider<RxUserCenter> userCenterProvider) {
    this.userCenterProvider = userCenterProvider;
  }

  public static MembersInjector<ShareClaimAwardDialog> create(
      Provider<RxUserCenter> userCenterProvider) {
    return new ShareClaimAwardDialog_MembersInjector(userCenterProvider);
  }

  @Override
  public void injectMembers(ShareClaimAwardDialog instance) {
    // get() is called on every injection, so whether dialogs share one RxUserCenter depends on how
    // the provider is scoped.
    injectUserCenter(instance, userCenterProvider.get());
  }

  public static void injectUserCenter(ShareClaimAwardDialog instance, RxUserCenter userCenter) {
    instance.userCenter = userCenter;
  }
}
