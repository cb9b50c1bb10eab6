/*
 * Sets the presenter and apiManager fields of a MemoEditorDialog, taking one value from each
 * stored Provider whenever injectMembers runs. The two static setters can also assign a given
 * presenter or API manager directly, one field at a time.
 */
package com.lanmeto.music2gather.fragments;

import com.lanmeto.music2gather.controller.MemoPresenter;
import com.lanmeto.music2gather.data.api.ApiManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MemoEditorDialog_MembersInjector implements MembersInjector<MemoEditorDialog> {
  private final Provider<MemoPresenter> presenterProvider;

  private final Provider<ApiManager> apiManagerProvider;

  public MemoEditorDialog_MembersInjector(
      Provider<MemoPresenter> presenterProvider, Provider<ApiManager> apiManagerProvider) {  
    this.presenterProvider = presenterProvider;
    this.apiManagerProvider = apiManagerProvider;
  }

  public static MembersInjector<MemoEditorDialog> create(
      Provider<MemoPresenter> presenterProvider, Provider<ApiManager> apiManagerProvider) {  
    return new MemoEditorDialog_MembersInjector(presenterProvider, apiManagerProvider);
  }

  @Override
  public void injectMembers(MemoEditorDialog instance) {  
    // The presenter is set before the API manager, and each get may return a new or a shared
    // object depending on how its provider is bound.
    injectPresenter(instance, presenterProvider.get());
    injectApiManager(instance, apiManagerProvider.get());
  }

  public static void injectPresenter(
      MemoEditorDialog instance, MemoPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectApiManager(
      MemoEditorDialog instance, ApiManager apiManager) {
    instance.apiManager = apiManager;
  }
}
