/*
 * Shows build information on a splash screen, then after three seconds opens MainActivity and
 * closes itself.
 */
package com.lanmeto.music2gather.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmeto.music2gather.R;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;

public class Splash2Activity extends AppCompatActivity {

    @BindView(R.id.version) TextView versionView;

    private Subscription timerSubscription;

    @SuppressLint("DefaultLocale")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        versionView.setText(String.format(
                "Version:%s_%s (%d)",
                "1.14.11",
                "6ea296fd",
                10153
        ));
        // The subscription is kept so onDestroy can cancel it; without that, leaving the splash
        // early would still launch the main screen after the delay.
        timerSubscription = Observable.timer(3, TimeUnit.SECONDS).subscribe(this::toMain);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    }

    /**
     * The timer value is ignored, and finishing removes the splash so Back from the main screen
     * does not return here.
     */
    private void toMain(final Long aLong) {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // The field is still null if the activity is destroyed before onCreate assigns it.
        if (timerSubscription != null) {
            timerSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
