// Stand-in for RxActivityResult 2 (rx_activity_result2) written for this project. The activity
// is started for result by a headless, retained android.app.Fragment added to the caller, which
// emits one Result (with the activity then showing it as targetUI) and removes itself.
package rx_activity_result2;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public final class RxActivityResult {
    private static Application application;

    private RxActivityResult() {
    }

    public static void register(Application app) {
        application = app;
    }

    public static <T extends Activity> Builder<T> on(T activity) {
        if (application == null) {
            throw new IllegalStateException("RxActivityResult.register(Application) was not called");
        }
        return new Builder<>(activity);
    }

    public static final class Builder<T extends Activity> {
        private final T activity;

        Builder(T activity) {
            this.activity = activity;
        }

        /** Starts the intent for result when subscribed; emits the result once, then completes. */
        public Observable<Result<T>> startIntent(final Intent intent) {
            return Observable.create(emitter -> {
                ResultFragment<T> fragment = new ResultFragment<>();
                fragment.intent = intent;
                fragment.emitter = emitter;
                FragmentManager manager = activity.getFragmentManager();
                manager.beginTransaction()
                        .add(fragment, "rx_activity_result2." + System.identityHashCode(fragment))
                        .commitAllowingStateLoss();
                manager.executePendingTransactions();
            });
        }
    }

    /** Starts the intent from onCreate and hands the result to the emitter. */
    public static class ResultFragment<T extends Activity> extends Fragment {
        private static final int REQUEST_CODE = 0x2D1;
        Intent intent;
        ObservableEmitter<Result<T>> emitter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            if (intent == null) {
                // Recreated by the system without a pending request: nothing to deliver to.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            if (savedInstanceState == null) startActivityForResult(intent, REQUEST_CODE);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CODE) return;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (emitter != null && !emitter.isDisposed()) {
                emitter.onNext(new Result<>((T) getActivity(), resultCode, data));
                emitter.onComplete();
            }
        }
    }
}
