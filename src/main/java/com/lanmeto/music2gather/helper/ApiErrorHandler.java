/*
 * Turns a failed API call into feedback shown on an Activity. Instances come only from Builder,
 * since the constructor is private: with() sets the activity, the setters add the user center and
 * the callbacks, and build() copies them into final or instance fields. onError picks a path by
 * exception type. A 401 ApiErrorException logs out and may offer a login-or-cancel dialog. Any
 * other ApiErrorException, or any other throwable, shows its message through QuickAlert. An
 * HttpException shows the server-busy text with its status code.
 */
package com.lanmeto.music2gather.helper;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.lanmeto.music2gather.R;
import com.lanmeto.music2gather.exception.ApiErrorException;
import com.lanmeto.music2gather.rx.RxUserCenter;

import java.net.HttpURLConnection;

import retrofit2.adapter.rxjava.HttpException;

import rx.functions.Action0;

public class ApiErrorHandler {

    @Nullable
    private Action0 retryAction;
    /**
     * Runs only when the user taps cancel in the session-expired dialog; when null, cancel just
     * dismisses the dialog.
     */
    @Nullable
    private Action0 cancelAction;

    private final Activity activity;
    private final boolean ignoreUnauthorizedRequest;
    /**
     * Must be set through setUserCenter before a 401 reaches onError, because logout is called on
     * it directly.
     */
    private RxUserCenter userCenter;

    /**
     * Takes a snapshot of the builder, so later setter calls on the same Builder do not affect
     * this handler.
     */
    private ApiErrorHandler(Builder builder) {
        this.activity = builder.context;
        this.ignoreUnauthorizedRequest = builder.ignoreUnauthorizedRequest;

        this.userCenter = builder.userCenter;

        this.retryAction = builder.retryAction;
        this.cancelAction = builder.cancelAction;
    }

    public void onError(Throwable e) {
        if (e instanceof ApiErrorException) {
            final ApiErrorException exception = (ApiErrorException) e;

            // A 401 logs the user out before any dialog, so the session is dropped even when the
            // prompt is suppressed. Any other status of ApiErrorException shows its message.
            if (HttpURLConnection.HTTP_UNAUTHORIZED == exception.status) {
                userCenter.logout();
                if (!ignoreUnauthorizedRequest) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("工作階段過期，請重新登入");
                    // Dismisses first, then lets the user center show its own login prompt on the
                    // same activity.
                    builder.setPositiveButton(R.string.action_go, (dialog, which) -> {
                        dialog.dismiss();
                        userCenter.showRequireLoginAlert(activity);
                    });
                    builder.setNegativeButton(R.string.action_cancel, (dialog, which) -> {
                        dialog.dismiss();
                        if (cancelAction != null) {
                            cancelAction.call();
                        }
                    });
                    builder.show();
                }
            } else {
                // An empty or null message falls back to the class name, for example
                // "Exception:ApiErrorException".
                final String message = TextUtils.isEmpty(exception.getLocalizedMessage()) ? "Exception:" + exception.getClass().getSimpleName()
                    : exception.getLocalizedMessage();

                QuickAlert.show(activity, message);
            }
        } else if (e instanceof HttpException) {
            final HttpException httpException = (HttpException) e;

            // server_busy is used as a format pattern, and the HTTP status, such as 503, is filled
            // into it.
            final String message = activity.getString(R.string.server_busy);
            QuickAlert.show(activity, String.format(message, httpException.code()));
        } else {
            final String message = TextUtils.isEmpty(e.getLocalizedMessage()) ? "Exception:" + e.getClass().getSimpleName()
                : e.getLocalizedMessage();

            QuickAlert.show(activity, message);
        }
    }

    public static class Builder {
        private Activity context;
        private boolean ignoreUnauthorizedRequest = false;

        private RxUserCenter userCenter;
        private Action0 retryAction;
        private Action0 cancelAction;

        public Builder() {

        }

        /**
         * The usual entry point; the activity is needed later to build dialogs and resolve
         * strings.
         */
        public static Builder with(@NonNull Activity context) {
            final Builder builder = new Builder();
            builder.context = context;

            return builder;
        }

        public Builder setUserCenter(RxUserCenter userCenter) {
            this.userCenter = userCenter;
            return this;
        }

        public Builder setRetry(Action0 retryAction) {
            this.retryAction = retryAction;
            return this;
        }

        public Builder setCancel(Action0 cancelAction) {
            this.cancelAction = cancelAction;
            return this;
        }

        /**
         * Does no checking, so any field that was never set stays null or false in the handler.
         */
        public ApiErrorHandler build() {
            return new ApiErrorHandler(this);
        }
    }
}
