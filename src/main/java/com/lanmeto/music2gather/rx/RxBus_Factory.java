/*
 * Dagger factory for RxBus; both the shared factory instance and the static proxy build a new
 * RxBus on each call.
 */
package com.lanmeto.music2gather.rx;

import dagger.internal.Factory;

public final class RxBus_Factory implements Factory<RxBus> {
  private static final RxBus_Factory INSTANCE = new RxBus_Factory();

  @Override
  public RxBus get() {
    return new RxBus();
  }

  public static Factory<RxBus> create() {
    return INSTANCE;
  }

  /** Proxies {@link RxBus}. */
  public static RxBus newRxBus() {
    return new RxBus();
  }
}
