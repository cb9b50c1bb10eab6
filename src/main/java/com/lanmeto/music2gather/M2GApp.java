/*
 * Sets up process-wide services when the app process starts, and exposes the single app instance
 * and its dependency graph. onCreate stores the instance, builds the Dagger component and injects
 * this object. It then starts crash reporting, the Facebook SDK and logging, and installs a global
 * RxJava error handler. Next it registers an activity lifecycle callback and sets the default
 * Realm configuration, which migrates to schema version 3. Push registration runs last, as a chain
 * of callbacks: register, save the device id, unbind every language tag, then bind the current
 * one.
 */
package com.lanmeto.music2gather;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.lanmeto.music2gather.data.api.ApiManager;
import com.lanmeto.music2gather.data.api.Language;
import com.lanmeto.music2gather.data.store.RLMSearchHistory;
import com.lanmeto.music2gather.data.store.RLMSearchTag;
import com.lanmeto.music2gather.data.store.RLMString;
import com.lanmeto.music2gather.di.AppComponent;
import com.lanmeto.music2gather.di.AppModule;
import com.lanmeto.music2gather.di.DaggerAppComponent;
import com.lanmeto.music2gather.helper.CommonUtils;
import com.lanmeto.music2gather.helper.PrefsHelper;
import com.lanmeto.music2gather.helper.RemoteLogger;
import com.lanmeto.music2gather.rx.RxNotificationCenter;
import com.lanmeto.music2gather.rx.RxUserCenter;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;

import io.fabric.sdk.android.Fabric;
import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import javax.inject.Inject;

import rx.plugins.RxJavaErrorHandler;
import rx.plugins.RxJavaPlugins;

import rx_activity_result2.RxActivityResult;

import timber.log.Timber;

/**
 * Keeps the Application object in a static field so code without a Context can reach the component
 * through getInstance or getInjector.
 */
public final class M2GApp extends Application {
    private static M2GApp instance;
    private AppComponent appComponent;
    /**
     * Filled by appComponent.inject(this) in onCreate; it is null before that call and is read
     * later from the push registration callback.
     */
    @Inject PrefsHelper prefsHelper;

    /**
     * Returns null until onCreate has assigned the field, so callers must run after application
     * startup.
     */
    public static M2GApp getInstance() {
        return instance;
    }

    /**
     * Precondition: onCreate must have run, otherwise getInstance returns null and this call
     * throws a NullPointerException.
     */
    public static AppComponent getInjector() {
        return M2GApp.getInstance().getAppComponent();
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so that classes in secondary dex files can be loaded by
        // everything that runs during startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RxActivityResult.register(this);
        CommonUtils.printSignature(getApplicationContext());

        // Set before the component is built, so static lookups made later in startup see this
        // object.
        instance = this;
        //noinspection deprecation
        this.appComponent = DaggerAppComponent.builder()
            .appModule(new AppModule(this))
            .build();
        // Must come before registerActivityLifecycleCallbacks below, because the LifeCycleCallback
        // constructor injects itself from this component.
        this.appComponent.inject(this);

        Fabric.with(this, new Crashlytics());
        FacebookSdk.sdkInitialize(getApplicationContext());
        Timber.plant(new Timber.DebugTree());
        // Errors that reach the global RxJava handler are only printed and logged; the handler
        // does not rethrow them.
        RxJavaPlugins.getInstance().registerErrorHandler(new RxJavaErrorHandler() {
            @Override
            public void handleError(Throwable e) {
                e.printStackTrace();
                Timber.e("RxJavaPlugins.Error:%s", e.toString());
            }
        });

        registerActivityLifecycleCallbacks(new LifeCycleCallback());

        // The schema version here must equal the newest step in DatabaseMigration, because Realm
        // calls migrate when a stored database has a lower version.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder(this)
            .schemaVersion(3)
            .migration(new DatabaseMigration())
            .build()
        );

        // Any exception from push setup is caught and logged, so a push failure does not stop the
        // application from starting.
        try {
            initCloudChannel(this);
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e(e.toString());
        }
    }

    /**
     * 初始化云推送通道
     *
     * @param applicationContext Context
     */
    private void initCloudChannel(@NonNull final Context applicationContext) {
        PushServiceFactory.init(applicationContext);
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.setNotificationSmallIcon(R.drawable.ic_launcher);
        pushService.onAppStart();

        // Registration is asynchronous. The device id is saved to preferences only in onSuccess,
        // and a failure is logged remotely and locally with no retry.
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                prefsHelper.setDeviceId(pushService.getDeviceId());
                Timber.v("register pushService success, DeviceId:%s", pushService.getDeviceId());

                // Every language tag is removed first, so the device ends up bound only to the
                // current language even if the language changed since the last launch.
                String[] all_tags = new String[]{Language.EN.toString(), Language.ZH_HANS.toString(), Language.ZH_HANT.toString()};
                pushService.unbindTag(1, all_tags, "", new CommonCallback() {
                    @Override
                    public void onSuccess(String ok) {
                        Timber.v("UnBindTag, ok:%s", ok);
                        bindCurrentLanguageTag(pushService);
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMessage) {
                        Timber.e(String.format("pushService.unbindTag.onFailed:%s %s", errorCode, errorMessage));
                        // Binding also runs when unbinding fails, so the current-language tag is
                        // still applied.
                        bindCurrentLanguageTag(pushService);
                    }
                });
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                RemoteLogger.log("AliCloud", String.format("Failed to register push notification. errno:%s (%s)", errorCode, errorMessage));
                Timber.e("register CloudPushService failed. errorCode:%s errorMessage:%s", errorCode, errorMessage);
            }
        });
    }

    private void bindCurrentLanguageTag(@NonNull final CloudPushService pushService) {
        // Language.current() is read at bind time and gives a tag array with one element.
        String[] tags = new String[]{Language.current().toString()};
        // Sent only after the unbind callback above has run.
        pushService.bindTag(1, tags, "", new CommonCallback() {
            @Override
            public void onSuccess(String ok) {
                Timber.v("BindTag, ok:%s", ok);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Timber.e(String.format("pushService.bindTag.onFailed:%s %s", errorCode, errorMessage));
            }
        });
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    /**
     * An inner class, so it can reach the enclosing app's component; its constructor fills the
     * four injected fields through that component.
     */
    public class LifeCycleCallback implements Application.ActivityLifecycleCallbacks {
        @Inject ApiManager apiManager;
        @Inject PrefsHelper prefsHelper;
        @Inject RxNotificationCenter notificationCenter;
        @Inject RxUserCenter userCenter;

        LifeCycleCallback() {
            M2GApp.this.getAppComponent().inject(this);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    /**
     * Upgrades the stored Realm schema step by step. Each step checks for the field or class
     * before adding it, so running a step on a schema that already has it changes nothing.
     */
    class DatabaseMigration implements RealmMigration {
        private void migrateToV1(@NonNull final RealmSchema schema) {
            RealmObjectSchema userSchema = schema.get("RLMUser");
            if (!userSchema.hasField("level")) {
                userSchema.addField("level", int.class);
            }

            // Stored type names come from getSimpleName, so renaming these Java classes would
            // change the names looked up and created here.
            String tagType = RLMSearchTag.class.getSimpleName();
            if (!schema.contains(tagType)) {
                schema.create(tagType)
                    .addField("text", String.class, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED);
            }

            String searchHistoryType = RLMSearchHistory.class.getSimpleName();
            if (!schema.contains(searchHistoryType)) {
                schema.create(searchHistoryType)
                    .addField("text", String.class, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                    .addField("timestamp", long.class, FieldAttribute.REQUIRED);
            }

            String stringType = RLMString.class.getSimpleName();
            if (!schema.contains(stringType)) {
                schema.create(stringType)
                    .addField("rawValue", String.class, FieldAttribute.REQUIRED);
            }
        }

        private void migrateToV2(@NonNull final RealmSchema schema) {
            RealmObjectSchema userSchema = schema.get("RLMUser");
            if (!userSchema.hasField("contactEmail")) {
                userSchema.addField("contactEmail", String.class);
            }
        }

        private void migrateToV3(@NonNull final RealmSchema schema) {
            RealmObjectSchema userSchema = schema.get("RLMUser");
            if (!userSchema.hasField("method")) {
                userSchema.addField("method", String.class);
            }
        }

        @Override
        public void migrate(final DynamicRealm realm, final long oldVersion, final long newVersion) {
            RealmSchema schema = realm.getSchema();
            // Steps are chosen by newVersion alone, not oldVersion. For example, upgrading a
            // version-2 file to version 3 runs V1, V2 and V3, and the existence checks turn V1 and
            // V2 into no-ops.
            if (newVersion >= 1) migrateToV1(schema);
            if (newVersion >= 2) migrateToV2(schema);
            if (newVersion >= 3) migrateToV3(schema);
        }
    }
}
