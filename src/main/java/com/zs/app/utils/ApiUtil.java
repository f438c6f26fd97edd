/*
 * Builds two shared UserApi REST clients once, at class load.
 */
package com.zs.app.utils;

import com.ez08.net.http.RestApiCreater;
import com.ez08.tools.EZGlobalProperties;
import com.zs.app.UserApi;

/**
 * 静态的接口类的创建，避免重复创建
 * <p>
 * <p>ApiUtil</p>
 */
public class ApiUtil {
    /**
     * Rooted at the userapi path under the user base URL.
     */
    public static UserApi userApi = RestApiCreater.createRestApi(
            EZGlobalProperties.USER_URL + "userapi", UserApi.class);

    /**
     * Same interface, rooted at the bare base URL.
     */
    public static UserApi noLoginApi = RestApiCreater.createRestApi(
            EZGlobalProperties.USER_URL, UserApi.class);
}
