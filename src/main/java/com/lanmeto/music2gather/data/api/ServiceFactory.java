/*
 * Builds Retrofit service proxies for a base URL. The two public methods differ only in their call
 * adapter: createRetrofitService produces RxJava 2 types, and the legacy variant produces RxJava 1
 * Observables. Every call builds a new Gson, OkHttpClient and Retrofit, so services created by
 * separate calls share no client or connection pool.
 */
package com.lanmeto.music2gather.data.api;

import android.os.Build;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ServiceFactory {
    @SuppressWarnings("unused")
    @NonNull
    public static <T> T createRetrofitService(@NonNull final Class<T> clazz,
                                              @NonNull final String endPoint) {
        return createRetrofitServiceImpl(clazz, endPoint, RxJava2CallAdapterFactory.create());
    }

    @NonNull
    public static <T> T createLegacyRetrofitService(@NonNull final Class<T> clazz,
                                                    @NonNull final String endPoint) {
        return createRetrofitServiceImpl(clazz, endPoint, RxJavaCallAdapterFactory.create());
    }

    @NonNull
    private static <T> T createRetrofitServiceImpl(@NonNull final Class<T> clazz,
                                                     @NonNull final String endPoint,
                                                     @NonNull CallAdapter.Factory callAdapterFactory) {
        final HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        // BODY level logs request and response lines, headers and full bodies.
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        final Gson gson = new GsonBuilder().create();

        // All three timeouts are 60 seconds. Application interceptors run in the order they are
        // added, so the logger sees each request before the User-Agent header below is set.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(logInterceptor)
                .addInterceptor(chain -> {
                    Request original = chain.request();
                    String userAgent = "music2gather/1.14.11(Android " + Build.VERSION.RELEASE +
                            " ; " + android.os.Build.MANUFACTURER + " " + Build.MODEL + ")";

                    // header() replaces any User-Agent already on the request. The method and body
                    // are carried over unchanged.
                    Request request = original.newBuilder()
                            .header("User-Agent", userAgent)
                            .method(original.method(), original.body())
                            .build();

                    return chain.proceed(request);
                })
                .build();

        // Retrofit tries converters in registration order. The scalars converter claims String,
        // primitive and boxed types first, and everything else falls through to Gson. Retrofit
        // rejects a base URL whose path does not end in a slash.
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(endPoint)
                .addCallAdapterFactory(callAdapterFactory)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();

        return retrofit.create(clazz);
    }
}
