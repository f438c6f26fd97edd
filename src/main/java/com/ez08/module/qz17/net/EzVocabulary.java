/*
 * Fetches the terms of one vocabulary: setVid stores the id, and getTerms passes it to
 * Qz17ZoneHelper.getQz17Terms, relaying success and failure unchanged to the caller's callback.
 */
package com.ez08.module.qz17.net;

import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.qz17.Qz17ZoneHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzVocabulary  {

    private String mVid;
    private EZDrupalEntity mNode;

    public void setVid(String vid) {
        this.mVid = vid;
    }

    /**
     * setVid must be called first; otherwise the id passed along is null.
     */
    public void getTerms(final Callback<String> callback) {
        Qz17ZoneHelper.getQz17Terms(mVid, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                callback.success(s, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

}
