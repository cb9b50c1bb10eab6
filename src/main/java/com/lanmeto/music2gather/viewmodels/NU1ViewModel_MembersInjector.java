/*
 * Sets NU1ViewModel's modelRepo field from a stored Provider, which is asked for its value only
 * when injectMembers is called.
 */
package com.lanmeto.music2gather.viewmodels;

import com.lanmeto.music2gather.data.ModelRepo;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NU1ViewModel_MembersInjector implements MembersInjector<NU1ViewModel> {
  private final Provider<ModelRepo> modelRepoProvider;

  public NU1ViewModel_MembersInjector(Provider<ModelRepo> modelRepoProvider) {
    this.modelRepoProvider = modelRepoProvider;
  }

  public static MembersInjector<NU1ViewModel> create(Provider<ModelRepo> modelRepoProvider) {
    return new NU1ViewModel_MembersInjector(modelRepoProvider);
  }

  @Override
  public void injectMembers(NU1ViewModel instance) {
    injectModelRepo(instance, modelRepoProvider.get());
  }

  public static void injectModelRepo(NU1ViewModel instance, ModelRepo modelRepo) {
    // The field is written directly with no null check, so passing null replaces any repository
    // already assigned.
    instance.modelRepo = modelRepo;
  }
}
