package com.ez08.drupal;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Node层管理对象
 */
public class EzNodeManager {
	static final String tag = "EzNodeManager";
	static final boolean D = true;
	
	// 请求的间隔时间
	public static int MIN_REQUEST_INTERVAL = 100;
	// 默认用户地址
	public static String DEFAULT_USER_URL = "";
	
	/**
	 * 创建节点信息
	 * 
	 * @param url
	 * @param entity
	 * @param callBack
	 * @param callback
	 * @return
	 */

	public static boolean createNodeInfo(String url,
			EZDrupalEntity entity,EzFileCallBack callBack, 
			final Callback<EZDrupalNode> callback) {
		// Nodes use entity name "node" and ID field "nid". False means there was no network and no
		// callback will run.
		return EzEntityManager.createEntity("node",
				"nid", url, entity,callBack,
				new Callback<EZDrupalEntity>() {

					@Override
					public void failure(RetrofitError arg0) {
						callback.failure(arg0); 
					}

					@Override
					public void success(EZDrupalEntity arg0, Response arg1) {
						// The generic entity from the server is wrapped as a node for the caller.
						EZDrupalNode newNode = new EZDrupalNode(arg0);
						callback.success(newNode, arg1);
					}
				});
	}

	/**
	 * 删除某个节点
	 * 
	 * @param url 路径通用前缀
	 * @param id  节点ID
	 * @param callback 回调
	 * @return
	 */
	public static boolean deleteNodeInfo(String url, String id,
			final Callback<String> callback) {
		return EzEntityManager.deleteEntity("node", url,
				id, callback);
	}

	/**
	 * 获取节点信息，如果本地不存在，则下载
	 * 
	 * @param id 节点ID
	 * @param url 路径通用前缀
	 * @param maxDiffTime 缓存时效
	 * @param callback 回调  
	 * @return
	 */
	public static EZDrupalNode getNodeInfo(String id, final String url,
			long maxDiffTime, final Callback<EZDrupalNode> callback) {
		EZDrupalNode noderet = null;
		// The cached node comes back at once, or null if none is stored. A refresh, when started,
		// reports through the callback.
		EZDrupalEntity newEntity = EzEntityManager.getEntity(
				"node", "nid", id,
				url, maxDiffTime, new Callback<EZDrupalEntity>() {

					@Override
					public void failure(RetrofitError arg0) {
						callback.failure(arg0);
					}

					@Override
					public void success(EZDrupalEntity arg0, Response arg1) {
						EZDrupalNode newNode = new EZDrupalNode(arg0);
						callback.success(newNode, arg1);
					}
				});
		// Stays null when nothing is cached, so callers must wait for the callback.
		if (newEntity != null) {
			noderet = new EZDrupalNode(newEntity);
		}
		return noderet;
	}

	/**
	 * 获取多个节点信息
	 * 
	 * @param ids 节点ID
	 * @param url 路径通用前缀
	 * @param maxDiffTime 缓存时效
	 * @param callback 回调  
	 * @return
	 */
	public static List<EZDrupalNode> getNodesInfo(List<String> ids, String url,
			long maxDiffTime, final Callback<List<EZDrupalNode>> callback) {
		List<EZDrupalNode> retList = new ArrayList<EZDrupalNode>();
		// The list is built from the cache and may be stale or empty. The callback fires only when
		// a download is started.
		List<EZDrupalEntity> nodeList = EzEntityManager.getEntitys(
				"node", "nid", ids,
				url, maxDiffTime, new Callback<List<EZDrupalEntity>>() {

					@Override
					public void failure(RetrofitError arg0) {
						callback.failure(arg0);
					}

					@Override
					public void success(List<EZDrupalEntity> arg0,
							Response arg1) {
						List<EZDrupalNode> newList = new ArrayList<EZDrupalNode>();
						for (int i = 0; i < arg0.size(); i++) {
							EZDrupalNode newNode = new EZDrupalNode(arg0.get(i));
							newList.add(newNode);
						}
						callback.success(newList, arg1);
					}

				});

		for (int i = 0; i < nodeList.size(); i++) {
			EZDrupalNode newNode = new EZDrupalNode(nodeList.get(i));
			retList.add(newNode);
		}
		return retList;
	}

	/**
	 * 更新本地Node用户信息
	 * 
	 * @param user 用户
	 * @param isLogin 登录状态
	 * @return
	 */
	public static boolean updateLocalUserInfo(EzDrupalUser user,
			boolean isLogin) {
		return true;
	}

	/**
	 * 更新节点信息
	 * 
	 * @param url
	 * @param entity
	 * @param callBack
	 * @param callback
	 * @return
	 */
	public static boolean updateNodeInfo(String url,
			EZDrupalEntity entity,EzFileCallBack callBack,
			final Callback callback) {
		// Runs the file deletions, then the upload, then the node update, in that order.
		return EzEntityManager.updateEntity("node",
				"nid", url, entity, callBack, callback);
	}

}
