package com.SolsaLia.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.SolsaLia.Constants;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services on the API address. A JWT, when given, goes out as the
 * Authorization header exactly as stored (it already carries "Bearer "). A context, when given,
 * lets the responses be kept in an HTTP cache in the app's cache folder.
 */
public class ServiceGenerator {

    private static final long CACHE_SIZE = 10 * 1024 * 1024;
    // One cache for every service: OkHttp allows only one Cache per folder
    private static Cache sCache;
    // Answers are handed to the callbacks on the main thread, where they touch the views
    private static final Executor MAIN_THREAD = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    public static <S> S createService(Class<S> serviceClass) {
        return createService(serviceClass, null, null);
    }

    public static <S> S createService(Class<S> serviceClass, String jwtToken) {
        return createService(serviceClass, jwtToken, null);
    }

    public static <S> S createService(Class<S> serviceClass, final String jwtToken, Context context) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // A logged-out user has no token, or only the "Bearer " prefix: no header then
        if (jwtToken != null && !jwtToken.trim().isEmpty() && !jwtToken.trim().equals("Bearer")) {
            httpClient.addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    Request request = chain.request().newBuilder()
                            .header("Authorization", jwtToken)
                            .build();
                    return chain.proceed(request);
                }
            });
        }

        if (context != null) {
            httpClient.cache(getCache(context));
        }

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(Constants.isProduction() ? HttpLoggingInterceptor.Level.NONE : HttpLoggingInterceptor.Level.BODY);
        // add logging as last interceptor
        httpClient.addInterceptor(logging);

        String baseUrl = Constants.getApiUrl();
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .callbackExecutor(MAIN_THREAD)
                .build();
        return retrofit.create(serviceClass);
    }

    private static synchronized Cache getCache(Context context) {
        if (sCache == null) {
            sCache = new Cache(new File(context.getCacheDir(), "http"), CACHE_SIZE);
        }
        return sCache;
    }
}
