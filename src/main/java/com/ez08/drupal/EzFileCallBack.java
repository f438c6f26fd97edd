package com.ez08.drupal;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Told of a file upload before the entity is saved: success gets the upload's reply and returns
 * whether the save may go on; failure stops the save.
 */
public interface EzFileCallBack {
    boolean success(String result, Response response);

    void failure(RetrofitError error);
}
