/*
 * Serves user nodes by ID from a static in-memory cache, fetching on a miss. While a fetch for an
 * ID is running, later callers for that ID join a waiting list in mRequestMap instead of sending
 * another request. The result or error goes to the waiters, and then the list is removed. A cached
 * node is returned at once and refetched when read more than ten minutes ago.
 */
package com.ez08.drupal;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 从节点中获取用户信息，可以获取单个或一组信息
 */

public class EzPersonalHelper {

	/**
	 * 节点集合
	 */
	private static HashMap<String, EZDrupalNode> mNodeContainer;

	/**
	 * 接口路径
	 */
	public static String mUrl;

	/**
	 * EzCallBack
	 */
	static EzCallBack<EZDrupalNode> mCallback;
	
	/**
	 * 请求标志集合
	 */
	private static Map<String, List<EzCallBack<EZDrupalNode>>> mRequestMap=new HashMap<String, List<EzCallBack<EZDrupalNode>>>();

	/**
	 * 返回用户节点信息
	 * 
	 * @param id
	 * @param callback
	 */
	public static void getPersonalInfo(final String id, 
			final EzCallBack<EZDrupalNode> callback) {
		// Only the latest caller's callback is kept statically. The refresh below reports to
		// the callback passed with this call.
		mCallback = callback;
		if (mNodeContainer == null) {
			mNodeContainer = new HashMap<String, EZDrupalNode>();
		}
		if (mNodeContainer.get(id) == null) {
			
			// A non-empty list means a request for this ID is already running, so the caller only
			// waits on it.
			final List<EzCallBack<EZDrupalNode>>value=mRequestMap.get(id);
			if(value!=null&&value.size()>0){

				value.add(mCallback);
				Log.e("personhelp", "已有相同请求");
			}else{
				List<EzCallBack<EZDrupalNode>>values=value;
				if(values==null){
					values=new ArrayList<EzCallBack<EZDrupalNode>>();
				}
				values.add(mCallback);
				mRequestMap.put(id,values);
				// The node is built from mUrl, which init sets, and is cached only after a
				// successful fetch.
				final EZDrupalNode node=new EZDrupalNode(mUrl, id);
				node.getNode(new Callback() {
					
					@Override
					public void success(Object o, Response arg1) {
						mNodeContainer.put(id, node);
						requestSuccess(id,node);
					}
					
					@Override
					public void failure(RetrofitError arg0) {
						List<EzCallBack<EZDrupalNode>>exvalue=mRequestMap.get(id);
						for(EzCallBack<EZDrupalNode> c:exvalue){
							c.failure(arg0);
						}
						mRequestMap.remove(id);
					}
				});
			}
		} else {
			final EZDrupalNode node = mNodeContainer.get(id);
			mCallback.success(node);
			// 10 * 60 * 1000 is ten minutes in ms. A refresh calls the callback a second time with
			// the same node object.
			if (System.currentTimeMillis() - node.mReadTime > 10 * 60 * 1000) {
				node.getNode(new Callback() {
					
					@Override
					public void success(Object o, Response arg1) {
						mNodeContainer.put(id, node);
						callback.success(node);
					}
					
					@Override
					public void failure(RetrofitError arg0) {
						callback.failure(arg0);
					}
				});
			}
			
		}
	}

	/**
	 * 初始化节点路径
	 * 
	 * @param url
	 */
	public static void init(String url) {
		mUrl = url;
	}
	
	private static void requestSuccess(String id,Object node){
		List<EzCallBack<EZDrupalNode>>value=mRequestMap.get(id);
		EZDrupalNode cnode=(EZDrupalNode)node;
		String uid=(String)cnode.getSingleFieldValue("uid");
		for(EzCallBack<EZDrupalNode> c:value){
			// Waiters are told of success only when the fetched node's uid field equals the
			// requested ID; either way the list is removed.
			if(uid.equals(id)){
				c.success((EZDrupalNode)node);
			}
		}
		mRequestMap.remove(id);
	}
	
	public interface EzCallBack<T>{
		public void success(T cb);
		public void failure(RetrofitError arg0);
	}
}
