/*
 * Static entry point for zone and social requests: following, flags, comments, nodes, vocabulary
 * terms and user profiles. Most methods forward straight to a Retrofit ZoneApi proxy that init
 * builds, and many of them add the current token and cookie from EzAuthHelper. No call checks that
 * init has run, so any method that uses mZoneApi throws a NullPointerException if init has not
 * been called first. createNode and updateNode build an EZDrupalNode instead, and that node sends
 * the request itself. Vocabulary lookups combine a per-vid string cache in EzCacheHelper with
 * fetches through Qz17ZoneHelper, and Gson turns the JSON into term lists.
 */
package com.ez08.module.zone;

import android.content.Context;
import android.text.TextUtils;

import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.drupal.EZDrupalNode;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.qz17.Qz17ZoneHelper;
import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.module.zone.net.ZoneApi;
import com.ez08.net.http.RestApiCreater;
import com.ez08.tools.EzCacheHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedByteArray;

/**
 * All state is static and shared by every caller, so one init call configures the helper for the
 * whole process.
 */
public class EzZoneHelper {

    private static Context mContext;

    /**
     * Base URL passed to init and used to build mZoneApi; a later init call replaces it.
     */
    private static String mEndpoint;

    /**
     * Remains null until init runs, and is rebuilt on each init call.
     */
    private static ZoneApi mZoneApi;

    private static EzZoneHelper instance;

    /**
     * Fields are set on the node as given, and each map entry attaches its list of files under its
     * key; a null uris map means no attachments. Whatever the node's request produces is reported
     * through callback.
     */
    public static void createNode(Map<String, Object> fileds, Map<String, List<EZDrupalAttachment>> uris, String url, Callback<String> callback) {
        EZDrupalNode node = new EZDrupalNode();
        node.setUrl(url);
        node.setFields(fileds);
        if (uris != null) {
            for (Map.Entry<String, List<EZDrupalAttachment>> uri : uris.entrySet()) {
                node.attachFiles(uri.getKey(), uri.getValue());
            }
        }
        node.createNode(callback);
    }

    public static void createTerms(TypedByteArray typedByteArray, Callback<String> callback) {
        mZoneApi.createTerms(typedByteArray, callback);
    }

    public static void createVocabulary(TypedByteArray body, Callback<String> callback) {
        mZoneApi.createVocabulary(body, callback);
    }

    public static void deleteCommnet(String cid, Callback<String> callback) {
        mZoneApi.deleteComment(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), cid, callback);
    }

    public static void follow(String friendUid, Callback<String> callback) {
        mZoneApi.atten(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), friendUid, callback);
    }

    public static void getFNodes(Callback<String> callback) {
        mZoneApi.getFriendNode(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), 0, callback);
    }

    public static void getFlagNumber(String flagName, String nid, Callback<String> callback) {
        mZoneApi.getZanNumber(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), flagName, nid, callback);
    }

    public static void getFollowList(Callback<String> callback) {
        mZoneApi.getFollowList(callback);
    }

    public static void getFollowNumbers(String uid, Callback<String> callback) {
        mZoneApi.getNumbers(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), uid, callback);
    }

    public static void getFollowedList(Callback<String> callback) {
        mZoneApi.getFollowedList(callback);
    }

    /**
     * Unlike its neighbours, this method takes the token from its caller, while the cookie still
     * comes from EzAuthHelper, and it passes them in cookie-then-token order.
     */
    public static void getNidNode(String token, String nid, Callback<String> callback) {
        mZoneApi.getNodeForNidUrls(EzAuthHelper.getCookie(), token, nid, callback);
    }

    public static void getNodeComment(String nid, int page, Callback<String> callback) {
        mZoneApi.getNodeComment(nid, page, callback);
    }

    public static void getParises(String nid, Callback<String> callback) {
        mZoneApi.getZanPersons(nid, callback);
    }

    public static void getPersonalData(String uid, Callback<String> callback) {
        mZoneApi.getPersonalData(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), uid, callback);
    }

    public static void getTerm(String vid, Callback<String> callback) {
        mZoneApi.getTerm(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), vid, callback);
    }

    public static void getTermsDepartment(Callback<String> callback) {
        mZoneApi.getTermsDepartment(callback);
    }

    public static void getUserNode(String uid, int page, Callback<String> callback) {
        mZoneApi.getUserNode(uid, page, callback);
    }

    /**
     * This can deliver results twice: if vid has a non-empty cached JSON string, callback.success
     * fires first with that list and a null Response, and the network fetch then runs anyway. For
     * example, a cached vid produces a stale list at once and a fresh list later, or the stale
     * list followed by failure if the fetch fails. Callers must handle both cases.
     */
    public static void getVocabularys(Context ctx, final String vid, final Callback<List<EzDrupalTerm>> callback) {
        final EzCacheHelper mHelper = EzCacheHelper.getInstance(ctx);
        String json = mHelper.get(vid);
        if (!TextUtils.isEmpty(json)) {
            List<EzDrupalTerm> cachedQz17Terms = parseJson(json);
            callback.success(cachedQz17Terms, null);
        }
        Qz17ZoneHelper.getQz17Terms(vid, new Callback<String>() {
            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }

            @Override
            public void success(String s, Response response) {
                List<EzDrupalTerm> list = parseJson(s);
                callback.success(list, response);
                // The cache is written only after callback.success returns, so an exception thrown
                // by the callback leaves the old cached value in place.
                mHelper.put(vid, s);
            }
        });
    }
    
    /**
     * This is the cache-first variant: the network is contacted only when nothing is cached for
     * vid, so a cached list is never refreshed by this method and the callback fires exactly once.
     */
    public static void getVocabularysCache(Context ctx, final String vid, final Callback<List<EzDrupalTerm>> callback) {
        final EzCacheHelper mHelper = EzCacheHelper.getInstance(ctx);
        String json = mHelper.get(vid);
        if (!TextUtils.isEmpty(json)) {
            List<EzDrupalTerm> cachedQz17Terms = parseJson(json);
            callback.success(cachedQz17Terms, null);
        } else {
            Qz17ZoneHelper.getQz17Terms(vid, new Callback<String>() {
                @Override
                public void failure(RetrofitError error) {
                    callback.failure(error);
                }

                @Override
                public void success(String s, Response response) {
                    List<EzDrupalTerm> list = parseJson(s);
                    callback.success(list, response);
                    mHelper.put(vid, s);
                }
            });
        }
    }

    /**
     * Can be called repeatedly: the context, endpoint and API proxy are overwritten each time,
     * while instance is created only on the first call.
     */
    public static void init(Context context, String url) {
        if (null == instance) {
            instance = new EzZoneHelper();
        }

        mContext = context;
        mEndpoint = url;
        mZoneApi = RestApiCreater.createRestApi(mEndpoint, ZoneApi.class);
    }

    public static void isFlaged(String flagName, String nid, String uid, Callback<String> callback) {
        mZoneApi.isDianZan(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), flagName, nid, uid, callback);
    }

    public static void isFollow(String uid, Callback<String> callback) {
        mZoneApi.getFollowState(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), uid, callback);
    }

    public static void parise(String flagName, String nid, String action, Callback<String> callback) {
        mZoneApi.dianZan(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), flagName, nid, action, callback);
    }

    /**
     * The anonymous TypeToken keeps the generic List<EzDrupalTerm> type so Gson can build typed
     * elements. Malformed JSON makes Gson throw a JsonSyntaxException, which reaches the calling
     * method or callback.
     */
    private static List<EzDrupalTerm> parseJson(String json) {
        Gson gson = new Gson();

        return gson.fromJson(json, new TypeToken<List<EzDrupalTerm>>() {
        }.getType());
    }

    public static void showFollow(String username, Callback<String> callback) {
        mZoneApi.getFollowerList(EzAuthHelper.getCookie(), username, callback);
    }

    public static void showUserProFile(String uid, Callback<String> callback) {
        mZoneApi.getUserInfo(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), uid, callback);
    }

    public static void showUserSpace(String uid, Callback<String> callback) {
        mZoneApi.getUserSpace(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), uid, callback);
    }

    public static void unFollow(String friend_id, Callback<String> callback) {
        // A fixed message text is sent as the extra argument with every unfollow request; callers
        // cannot supply their own.
        mZoneApi.deleteFriend(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), friend_id, "不想关注了", callback);
    }

    /**
     * Unlike createNode, this copies uris into a new map and replaces the node's attachments
     * wholesale through setmAttachment. Each value is cast to ArrayList, so a list of any other
     * implementation makes this throw a ClassCastException before any request is sent.
     */
    public static void updateNode(String nid, String url, Map<String, Object> fileds, Map<String, List<EZDrupalAttachment>> uris, Callback<String> callback) {
        EZDrupalNode node = new EZDrupalNode(nid, url);
        node.setFields(fileds);
        if (uris != null) {
            Iterator<Map.Entry<String, List<EZDrupalAttachment>>> entries = uris.entrySet().iterator();
            Map<String, ArrayList<EZDrupalAttachment>> attachments = new HashMap<String, ArrayList<EZDrupalAttachment>>();
            while (entries.hasNext()) {
                Map.Entry<String, List<EZDrupalAttachment>> entry = entries.next();
                attachments.put(entry.getKey(), (ArrayList<EZDrupalAttachment>) entry.getValue());
            }
            node.setmAttachment(attachments);
        }
        node.updateNode(callback);
    }

    /**
     * Sends the caller-built multipart body unchanged, authenticated with the current token and
     * cookie.
     */
    public static void updatePic(MultipartTypedOutput body, Callback<String> callback) {
        mZoneApi.updateFile(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), body, callback);
    }
}
