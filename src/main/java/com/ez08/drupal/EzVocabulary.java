/*
 * Wraps a vocabulary id and fetches that vocabulary's terms through EzZoneHelper.getTerm, so
 * setVid must be called before getTerms.
 */
package com.ez08.drupal;

import com.ez08.module.zone.EzZoneHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzVocabulary {
	private String mVid;
	private EZDrupalEntity mNode;


	/**
	 * Forwards the success or failure result to the caller's callback.
	 */
	public void getTerms(final Callback<String> callback) {
		EzZoneHelper.getTerm(mVid, new Callback<String>() {
			@Override
			public void failure(RetrofitError error) {
				callback.failure(error);
			}

			@Override
			public void success(final String s, Response response) {
				callback.success(s,response);
			}
		});
	}

	/**
	 * getTerms reads mVid on each call, so a later setVid changes which vocabulary the next fetch
	 * asks for; before any call mVid is null.
	 */
	public void setVid(String vid){
		mVid=vid;
	}
}
