/*
 * Two cached Retrofit instances share one build path, with the same Gson and the same main-thread
 * callback executor, and differ only in their OkHttp timeouts. Both accessors are synchronized.
 * Each rebuilds its instance when the current base URL no longer matches the one it was built
 * with, so a changed property takes effect on the next call. getService creates a new service
 * proxy from the shared instance on every call.
 */
package com.sybevex.usersinglebike.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sybevex.usersinglebike.config.Config;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit clients of the server API. The base URL is Config.CONNECT_URL unless the system property
 * "bike.baseUrl" names another one (it is read on every call); callbacks run on the main thread.
 */
public class NetworkManager {

    public static final String BASE_URL_PROPERTY = "bike.baseUrl";

    /**
     * Retrofit runs callbacks through this executor, so onResponse and onFailure always run on the
     * main thread, where views may be touched.
     */
    private static final Executor MAIN_THREAD = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    private static Retrofit retrofit;
    private static Retrofit fileRetrofit;

    public static <T> T getService(Class<T> service) {
        return retrofit().create(service);
    }

    public static synchronized Retrofit retrofit() {
        // Built lazily, and rebuilt whenever baseUrl() returns a string different from the
        // instance's own base URL.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl())) {
            retrofit = build(new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).build());
        }
        return retrofit;
    }

    /**
     * The client for uploading files: the same server with longer timeouts.
     */
    public static synchronized Retrofit retrofitCookiesFile(Context context) {
        if (fileRetrofit == null || !fileRetrofit.baseUrl().toString().equals(baseUrl())) {
            // Writes and reads get 60 seconds for large bodies; connecting keeps the 15-second
            // limit.
            fileRetrofit = build(new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build());
        }
        return fileRetrofit;
    }

    private static String baseUrl() {
        // Read anew on each call, so setting the property at runtime redirects later requests.
        return System.getProperty(BASE_URL_PROPERTY, Config.CONNECT_URL);
    }

    private static Retrofit build(OkHttpClient client) {
        // Every response body of both clients is parsed by this Gson with GsonTypeAdapterFactory
        // registered.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new GsonTypeAdapterFactory()).create();
        return new Retrofit.Builder()
                .baseUrl(baseUrl())
                .client(client)
                .callbackExecutor(MAIN_THREAD)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }
}
