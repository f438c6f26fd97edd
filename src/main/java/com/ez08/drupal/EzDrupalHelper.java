/*
 * Static facade over the REST services. init builds two EzDrupalApi clients, one for the service
 * host and one for the file host, and the entity, node, term and file calls forward to one of
 * them. init must run first, since both clients are null until then. Each request carries the
 * token and cookie read from EzAuthHelper at call time; getTerms sends only the cookie. getDatas
 * uses a separate controller client.
 */
package com.ez08.drupal;

import com.ez08.activity.EZControllerApi;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.net.http.RestApiCreater;

import java.util.Map;

import retrofit.Callback;
import retrofit.mime.MultipartTypedOutput;

public class EzDrupalHelper{

    /**
     * Client for entity, node and term calls; set only by init.
     */
    public static EzDrupalApi mEzDrupalApi;

    /**
     * Client for file upload and delete against the file host.
     */
    public static EzDrupalApi mEzDrupalFileApi;

    /**
     * Created by getDatas from the first url it receives and reused for all later calls.
     */
    private static EZControllerApi mApi;

    public static void createEntity(String type, String operation, Map<String, String> datas, Callback callback){

        // A null operation falls back to the type; the other entity calls apply the same default.
        if (operation == null) {
            operation = type;
        }
        mEzDrupalApi.createEntity(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), operation, datas, callback);
    }

    public static void createNode(String type, Map<String, String> datas, Callback callback){

        mEzDrupalApi.createNode(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), type, datas, callback);
    }

    public static void deleteEntity(String type, String operation, String id,  Callback callback){

        if (operation == null) {
            operation = type;
        }
        mEzDrupalApi.deleteEntity(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), operation, id, callback);
    }

    public static void deleteFile(String id, Callback callback){

        mEzDrupalFileApi.deleteFile(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), id, callback);
    }

    public static void deleteNode(String type, String id,  Callback callback){

        mEzDrupalApi.deleteNode(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), type, id, callback);
    }

    public static void getDatas(String url, Callback<String> callback) {

        // Later calls reuse the cached client, so the url argument matters only on the first call.
        if (mApi == null) {
            mApi = RestApiCreater.createRestApi(url, EZControllerApi.class);
        }
        mApi.getController(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), callback);
    }

    public static void getEntity(String type, String operation, String id, Callback callback){

         if (operation == null) {
            operation = type;
        }
        mEzDrupalApi.getEntity(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), operation, id, callback);
    }

    public static void getEntitys(String type, String operation, Callback callback){

        if (operation == null) {
            operation = type;
        }
        mEzDrupalApi.getEntitys(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), operation, callback);
    }

    public static void getNode(String type, String id, Callback callback){

        mEzDrupalApi.getNode(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), type, id, callback);
    }

    public static void getTerms(String vid, Callback<String> callback) {

        mEzDrupalApi.getTerms(EzAuthHelper.getCookie(), vid, callback);
    }

    public static void init(String serviceHost, String fileHost) {

        // Calling init again replaces both clients for later requests.
        mEzDrupalApi = RestApiCreater.createRestApi(serviceHost, EzDrupalApi.class);
        mEzDrupalFileApi = RestApiCreater.createRestApi(fileHost, EzDrupalApi.class);
    }

    public static void upLoadFile(MultipartTypedOutput params, Callback callback){

        // Uploads go through the file client's updateFile with the multipart body as given.
        mEzDrupalFileApi.updateFile(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), params, callback);
    }

    public static void updateEntity(String type, String operation, String id, Map<String, String> datas, Callback callback){

        if (operation == null) {
            operation = type;
        }
        mEzDrupalApi.updateEntity(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), operation, id, datas,  callback);
    }

    public static void updateNode(String type, String id, Map<String, String> datas, Callback callback){

        mEzDrupalApi.updateNode(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), type, id, datas, callback);
    }
}
