/*
 * RestApiCreater builds Retrofit services that return response bodies as strings. One variant uses
 * long timeouts and reacts to HTTP 403 by sending the user to login. The other uses short timeouts
 * with no extra handling, for calls that must fail fast.
 */
package com.ez08.net.http;

import com.ez08.model.LoginArgument;
import com.ez08.net.socket.SocketAddrManager;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EzActionHelper;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class RestApiCreater {
    //最长的等待时间默认180秒
    private static final long TIME_OUT_DURATION = 180;

    /**
     * Endpoint-bound service with 180-second connect and read timeouts and full request logging.
     */
    public static <T> T createRestApi(String endpoint, Class<T> restMethod) {
        RestAdapter.LogLevel logLevel = RestAdapter.LogLevel.FULL;
        RestAdapter.Builder builder = new RestAdapter.Builder();
        // The timeouts and the 403 interceptor below go on a copy of the shared client, so one 403 posts one LoginArgument.
        OkHttpClient okHttpClient = OKHttpInstance.getInstance().clone();
        okHttpClient.setConnectTimeout(TIME_OUT_DURATION, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(TIME_OUT_DURATION, TimeUnit.SECONDS);
        // Added to interceptors(), so it runs once per call around the whole request, after
        // redirects and retries are resolved.
        okHttpClient.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();

                Response response = chain.proceed(request);
                if (response != null) {
                    // Session loss is assumed only for a 403 that also carries Set-Cookie. The
                    // socket address manager is then marked disconnected before the login screen
                    // opens. The response is still passed on unchanged.
                    if (response.code() == 403) {
                        String cookieStr = response.header("Set-Cookie");
                        if (cookieStr != null) {
                            SocketAddrManager.getInstance(EZGlobalProperties.mApplication).setConnSuccess(false);
                            EzActionHelper.JumpToLoginActivity(new LoginArgument());
                        }
                    }
                }
                return response;
            }
        });
        RestAdapter restAdapter = builder.setLogLevel(logLevel)
                .setEndpoint(endpoint)
                .setClient(new OkClient(okHttpClient))
                .setConverter(new StringConverter())
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {

                    }
                })
                .build();
        return restAdapter.create(restMethod);

    }

    /**
     * Fresh client with 3-second connect and read timeouts. It has no 403 interceptor, so a
     * rejected session here does not trigger a login jump.
     */
    public static <T> T createRestApiForShort(String endpoint, Class<T> restMethod) {
        RestAdapter.LogLevel logLevel = RestAdapter.LogLevel.FULL;
        RestAdapter.Builder builder = new RestAdapter.Builder();
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(3, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(3, TimeUnit.SECONDS);
        RestAdapter restAdapter = builder.setLogLevel(logLevel).setEndpoint(endpoint).setClient(new OkClient(okHttpClient))
                .setConverter(new StringConverter())
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {

                    }
                })
                .build();
        return restAdapter.create(restMethod);

    }

}
