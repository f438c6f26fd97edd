package com.ez08.module.auth.activity;

import android.content.Context;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Hooks the application gets around register, login and logout. A success hook returns true when
 * the application has taken over what follows; false leaves the screen to go on by itself.
 */
public interface AuthCallBack {

    boolean registSuccess(Context context, String username, Response response);

    void registFailure(Context context, RetrofitError error);

    boolean loginSuccess(Context context, String account, Response response);

    void loginFailure(Context context, RetrofitError error);

    void logoutSuccess(Context context, String account, Response response);

    void logoutFailure(Context context, RetrofitError error);
}
