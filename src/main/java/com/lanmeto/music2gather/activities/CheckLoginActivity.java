/*
 * Base class for screens that react to both login state and network connectivity. The two streams
 * are merged into Change snapshots that are delivered on the main thread to the subclass hook
 * onLoginConnectionChanged. The subscription is created in onCreate and passed through
 * bindToLifecycle.
 */
package com.lanmeto.music2gather.activities;

import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.lanmeto.music2gather.data.event.AuthChanged;
import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public abstract class CheckLoginActivity extends BaseActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // combineLatest stays silent until both sources have emitted at least once, then emits again
    // whenever either changes. Any auth value other than AuthChanged.LOGIN counts as logged out,
    // and any network state other than CONNECTED counts as offline; for example, CONNECTING maps
    // to false.
    Observable.combineLatest(getUserCenter().authChanged(),
        ReactiveNetwork.observeNetworkConnectivity(getApplicationContext())
            .map(connectivity -> connectivity.getState() == NetworkInfo.State.CONNECTED),
        (changed, b) -> new Change(changed == AuthChanged.LOGIN, b))
        .observeOn(AndroidSchedulers.mainThread())
        .compose(bindToLifecycle())
        .subscribe(this::onLoginConnectionChanged);
  }

  /**
   * Immutable pair holding the latest combined login and connection values.
   */
  public final static class Change {
    public final boolean isLoggedIn;
    public final boolean hasConnection;

    Change(boolean isLoggedIn, boolean hasConnection) {
      this.isLoggedIn = isLoggedIn;
      this.hasConnection = hasConnection;
    }
  }

  /**
   * Runs on the main thread and can be called repeatedly with identical values, since either
   * source may emit again without anything changing.
   */
  protected abstract void onLoginConnectionChanged(@NonNull Change change);
}
