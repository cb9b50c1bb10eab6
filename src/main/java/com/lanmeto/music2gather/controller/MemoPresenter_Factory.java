/*
 * Dagger factory that builds a MemoPresenter from the context and ApiManager providers. A new
 * instance is created on every call to get, and create wraps the two providers.
 */
package com.lanmeto.music2gather.controller;

import android.content.Context;

import com.lanmeto.music2gather.data.api.ApiManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MemoPresenter_Factory implements Factory<MemoPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<ApiManager> apiManagerProvider;

  public MemoPresenter_Factory(
      Provider<Context> contextProvider, Provider<ApiManager> apiManagerProvider) {
    this.contextProvider = contextProvider;
    this.apiManagerProvider = apiManagerProvider;
  }

  @Override
  public MemoPresenter get() {
    // Both providers are queried again on each call, so any reuse of instances depends on the
    // component that holds this factory.
    return new MemoPresenter(contextProvider.get(), apiManagerProvider.get());
  }

  public static Factory<MemoPresenter> create(
      Provider<Context> contextProvider, Provider<ApiManager> apiManagerProvider) {
    return new MemoPresenter_Factory(contextProvider, apiManagerProvider);
  }
}
