/*
 * RestAdapterUtils builds Retrofit services on OkHttp clients. One variant has no extras. One adds
 * a disk cache plus Cache-Control rules that depend on connectivity. One returns response bodies
 * as raw strings. The ZoneApi helpers bind these variants to the user server address.
 */
package com.ez08.net.http;

import android.content.Context;
import android.util.Log;

import com.ez08.module.zone.net.ZoneApi;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.NetworkUtils;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;

import java.io.IOException;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class RestAdapterUtils {

    /**
     * As a network interceptor, it overwrites the server's Cache-Control with max-age=60, so
     * cached responses stay fresh for 60 seconds whatever the server sent.
     */
    private static final Interceptor REWRITE_CACHE_CONTROL_INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .header("Cache-Control", "max-age=60")
                        .build();

        }
    };


    /**
     * Plain service with full logging, a default OkClient and a request interceptor that adds
     * nothing.
     */
    public static <T> T getRestAPI(String Endpoint, Class<T> restMethod) {
        RestAdapter.LogLevel logLevel = RestAdapter.LogLevel.FULL;

        RestAdapter.Builder builder = new RestAdapter.Builder();
        RestAdapter restAdapter = builder.setLogLevel(logLevel).setEndpoint(Endpoint).setClient(new OkClient())
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {

                    }
                })
                .build();
        return restAdapter.create(restMethod);
    }

    /**
     * Cached variant. Responses are stored in the external cache directory, and each request's
     * headers depend on whether NetworkUtils reports a connection when the call is made.
     */
    public static <T> T getRestAPI(String Endpoint, Class<T> restMethod, final Context ctx) {
        RestAdapter.LogLevel logLevel = RestAdapter.LogLevel.FULL;
        RestAdapter.Builder builder = new RestAdapter.Builder();
        // 设置缓存
        OkHttpClient client = new OkHttpClient();
        client.networkInterceptors().add(REWRITE_CACHE_CONTROL_INTERCEPTOR);
        // If creating or setting the cache throws, the error is logged and the client keeps
        // working without a cache.
        try {
            Cache cache = new Cache(ctx.getExternalCacheDir(), 10 * 1024 * 1024); // 10 MiB
            client.setCache(cache);
        } catch (Exception e) {
            Log.e("RestAdapterUtils", "cache error");
        }
        RestAdapter restAdapter = builder.setLogLevel(logLevel).setEndpoint(Endpoint).setClient(new OkClient(client))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // Online: caches may serve entries up to 600 seconds old, and the global
                        // cookie and token are sent only when set.
                        if (NetworkUtils.isNetworkAvaliable(ctx)) {
                            int maxAge = 60 * 10; // 在线缓存在10分钟内可读取
                            request.addHeader("Cache-Control", "public, max-age=" + maxAge);
                            if (EZGlobalProperties.cookie != null) {
                                request.addHeader("Cookie", EZGlobalProperties.cookie);
                            }
                            if (EZGlobalProperties.token != null) {
                                request.addHeader("X-CSRF-TOKEN", EZGlobalProperties.token);
                            }
                        } else {
                            // Offline: 60*60*24*28 = 2,419,200 seconds. With only-if-cached,
                            // OkHttp answers from the cache alone and never touches the network.
                            int maxStale = 60 * 60 * 24 * 28; // 离线缓存时间:28天
                            request.addHeader("Cache-Control", "public, only-if-cached, max-stale=" + maxStale);
                        }
                    }
                })
                .build();
        return restAdapter.create(restMethod);
    }

    public static <T> T getRestAPIForString(String Endpoint, Class<T> restMethod) {
        RestAdapter.LogLevel logLevel = RestAdapter.LogLevel.FULL;

        RestAdapter.Builder builder = new RestAdapter.Builder();
        // StringConverter makes each response body come back as its raw text instead of a parsed
        // object.
        RestAdapter restAdapter = builder.setLogLevel(logLevel).setEndpoint(Endpoint).setClient(new OkClient()).setConverter(new StringConverter())
                .build();
        return restAdapter.create(restMethod);
    }

    /**
     * Both ZoneApi helpers use EZGlobalProperties.USER_URL, so that value must be set before they
     * are called.
     */
    public static ZoneApi getZoneApi() {
        return getRestAPI(EZGlobalProperties.USER_URL, ZoneApi.class);
    }

    public static ZoneApi getZoneApiForString() {
        return getRestAPIForString(EZGlobalProperties.USER_URL, ZoneApi.class);
    }
}
