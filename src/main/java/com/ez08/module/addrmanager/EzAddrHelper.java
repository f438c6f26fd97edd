/*
 * Holds two static Retrofit AddrApi clients built from separate endpoints and adds the current
 * token and cookie from EzAuthHelper to each request. init must run before addrList, and initNew
 * before getAddressOrderNumber, because each call uses its own static field.
 */
package com.ez08.module.addrmanager;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.net.http.RestApiCreater;

import retrofit.Callback;

public class EzAddrHelper {
    public static AddrApi mAddrApi;
    public static void init(String endpoint){
        mAddrApi= RestApiCreater.createRestApi(endpoint, AddrApi.class);
    }
    //收货地址查询
    public static void addrList(Callback c){
        mAddrApi.addressList(EzAuthHelper.getToken(),EzAuthHelper.getCookie(),c);
    }

    public static AddrApi mNewAddrApi;
    public static void initNew(String endpoint){
        mNewAddrApi= RestApiCreater.createRestApi(endpoint, AddrApi.class);
    }

    /**
     * The json argument is sent as the atwill form field; the token and cookie are read again on
     * each call, so a new login applies right away.
     */
    public static void getAddressOrderNumber(String json, Callback c){
        mNewAddrApi.getAddressOrderNumber(json,EzAuthHelper.getToken(),EzAuthHelper.getCookie(),c);
    }
}
