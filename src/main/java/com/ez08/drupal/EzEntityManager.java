/*
 * Runs create, read, update and delete for server entities through EzDrupalHelper and mirrors the
 * results in the local store EzEntityDAO. Reads return whatever the local store holds at once.
 * When that copy is missing or older than the allowed age, they also start a network fetch whose
 * result replaces the stored rows and reaches the callback later. Writes first check the network,
 * upload any attached files and store the parsed file list in the entity field, then submit the
 * entity; updates delete the listed files before that.
 */
package com.ez08.drupal;

import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;

/**
 * Entity层管理对象
 */
public class EzEntityManager {
	
	// 本地保存时效 默认1分钟
	public final static int INTERVAL_TIME = 60 * 1000;
	
	// field映射关系
	public static Map<String, EZDrupalField> fieldMap;

	/**
	 * 创建
	 * 
	 * @param name	实体名称
	 * @param mIdName   ID字段名称
	 * @param url	路径
	 * @param entity	实例
	 * @param callback	回调
	 */
	private static void createEntity(final String name, final String mIdName, String url, final EZDrupalEntity entity,
			final Callback<EZDrupalEntity> callback) {
		// Submit mode 0 is used for creation, while update passes 1. The response string is parsed
		// into a new entity, so the callback gets the server's version of the record.
		EzDrupalHelper.createEntity(name, url, entity
				.getSubmitData(0), new Callback() {

			@Override
			public void failure(RetrofitError arg0) {
				callback.failure(arg0);
			}

			@Override
			public void success(Object arg0, Response arg1) {
				EZDrupalEntity newEntity = new EZDrupalEntity((String) arg0);
				newEntity.mIDName = mIdName;
				newEntity.mName = name;
				Object obj = newEntity.getFields().get(mIdName);
				// The ID is set only when the response carries the ID field; otherwise the new
				// entity is passed on without one.
				if (obj != null) {
					newEntity.setId(newEntity.getFields().get(mIdName).toString());
				}
				// 更新本地数据
				EzEntityDAO.updateEntitiysTime(entity);
				callback.success(newEntity, arg1);
			}

		});
	}

	/**
	 * 创建实体
	 * 
	 * @param name	实体名称
	 * @param mIdName   ID字段名称
	 * @param url	路径
	 * @param entity	实例
	 * @param callBack	附件上传回调
	 * @param callback	回调
	 * @return
	 */
	public static boolean createEntity(final String name, final String mIdName,
			final String url, final EZDrupalEntity entity,
			final EzFileCallBack callBack,
			final Callback<EZDrupalEntity> callback) {
		// When offline this returns false and calls no callback, so callers must check the result.
		// True only means the request has started.
		if (!NetworkUtils.isNetworkAvaliable(EZGlobalProperties.mApplication)) {
			return false;
		}
		Map<String, List<String>> attchFiles = entity.getmAttachFiles();
		Iterator<Entry<String, List<String>>> iterator = attchFiles.entrySet()
				.iterator();

		// The first entry of the attachment map is taken and its files go into one multipart body
		// as parts named files[name without spaces], e.g. "my photo.jpg" becomes
		// files[myphoto.jpg].
		if (iterator.hasNext()) {
			Entry<String, List<String>> item = iterator.next();
			final String fieldName = item.getKey();
			ArrayList<String> filesName = (ArrayList<String>) item.getValue();
			MultipartTypedOutput mto = new MultipartTypedOutput();
			for (String fileName : filesName) {
				File file = new File(fileName);
				String tempName = file.getName().replace(" ", "");
				mto.addPart("files[" + tempName + "]", new TypedFile(
						"multipart/form-data", file));
			}

			EzDrupalHelper.upLoadFile(mto, new Callback<String>() {

				@Override
				public void failure(RetrofitError arg0) {
					// An upload failure reaches the file callback, or the entity callback when no
					// file callback was passed. Nothing is created.
					if (callBack != null) {
						callBack.failure(arg0);
					} else {
						callback.failure(arg0);
					}
				}

				@Override
				public void success(String arg0, Response arg1) {
					EzNodeImgParse2 parse2 = new EzNodeImgParse2();
					ArrayList<EZDrupalFile> files = parse2.parseNode(arg0);
					// The upload response is parsed into file records and stored as the field's
					// value before the entity is submitted.
					entity.setField(fieldName, files);
					boolean bCanCall = true;
					if (callBack != null) {
						// The file callback's boolean gates creation: returning false stops after
						// the upload, and the entity callback is never called.
						bCanCall = callBack.success(arg0, arg1);
					}
					if (bCanCall) {
						createEntity(name, mIdName, url, entity,
								callback);
					}
				}
			});

		} else {
			// 没有附件操作
			createEntity(name, mIdName, url, entity,
					callback);
		}
		return true;
	}

	/**
	 * 删除实体
	 * 
	 * @param name
	 * @param url
	 * @param id
	 * @param callback
	 * @return
	 */
	public static boolean deleteEntity(final String name, String url,
			final String id, final Callback<String> callback) {
		if (!NetworkUtils.isNetworkAvaliable(EZGlobalProperties.mApplication)) {
			return false;
		}
		EzDrupalHelper.deleteEntity(name, url, id, new Callback<String>() {

			@Override
			public void failure(RetrofitError arg0) {
				callback.failure(arg0);
			}

			@Override
			public void success(String arg0, Response arg1) {
				// A bare entity carrying only the name and ID is what the local store is given for
				// removing the row. The removal happens before the caller hears of success.
				EZDrupalEntity newEntity = new EZDrupalEntity();
				newEntity.mName = name;
				newEntity.setId(id);
				// 删除本地数据
				EzEntityDAO.delete(newEntity);
				callback.success(arg0, arg1);
			}
		});
		return true;
	}
	
	/**
	 * 获取一个实体信息
	 * 
	 * @param name
	 * @param mIdName
	 * @param id
	 * @param url
	 * @param maxDiffTime
	 * @param callback
	 * @return
	 */
	public static EZDrupalEntity getEntity(final String name, final String mIdName,
			final String id, final String url, long maxDiffTime,
			final Callback<EZDrupalEntity> callback) {
		// -1 : 1分钟
		if (maxDiffTime == -1) {
			// 1分钟
			maxDiffTime = INTERVAL_TIME;
		} else if (maxDiffTime == 0) {
			// 0分钟
			maxDiffTime = 0 * INTERVAL_TIME;
		}
		// maxDiffTime is in milliseconds: -1 becomes INTERVAL_TIME (60000), 0 makes any stored
		// copy count as expired, and other values are used as given.
		EZDrupalEntity newEntity = null;
		// 获取本地数据库的值
		newEntity = EzEntityDAO.readEntity(name, id, url);
		// A given URL replaces the entity name both as the request path and as the local store
		// key.
		String path = name;
		if (url != null) {
			path = url;
		}
		// 获取当前实体信息
		if (path.contains("?")) {
			// A path with a query string is read as a list query filtered by ID, e.g. url
			// "a?type=x", ID field nid and id 5 give "a?type=x&nid=5". The first result stands for
			// the entity, and an empty result never reaches the callback.
			List<EZDrupalEntity> entitys = getEntitys(name, mIdName, null,
					url + "&" + mIdName + "=" + id, maxDiffTime, new Callback<List<EZDrupalEntity>>() {

						@Override
						public void failure(RetrofitError arg0) {
							callback.failure(arg0);
						}

						@Override
						public void success(List<EZDrupalEntity> arg0,
								Response arg1) {
							if (!arg0.isEmpty()) {
								callback.success(arg0.get(0), arg1);
							}
						}
					});
			// The list call returns its locally stored rows at once, so a stored match replaces
			// the value read above.
			if (!entitys.isEmpty()) {
				newEntity = entitys.get(0);
			}
		} else {
			// 1 校验本地数据库是否存在当前实体
			if (null == newEntity
					|| (System.currentTimeMillis() - newEntity.getServerTime()) > maxDiffTime) {
				// 本地不存在或已过期，请求网络数据
				// 2 下载实体信息，并保存
				EzDrupalHelper.getEntity(name, path, id,
						new Callback() {

							@Override
							public void failure(RetrofitError arg0) {
								callback.failure(arg0);
							}

							@Override
							public void success(Object arg0, Response arg1) {
								EZDrupalEntity newEntity = new EZDrupalEntity(
										(String) arg0);
								newEntity.mIDName = mIdName;
								newEntity.mName = name;
								newEntity.setId(newEntity.getFields()
										.get(mIdName).toString());
								// 保存本地数据
								// 删除本地数据
								EzEntityDAO.delete(newEntity);
								// The old row was removed first, so the fresh copy replaces it,
								// saved under the URL when one is given and otherwise under the
								// entity name.
								if (url != null) {
									EzEntityDAO.saveEntity(newEntity, url);
								} else {
									EzEntityDAO.saveEntity(newEntity, name);
								}
								callback.success(newEntity, arg1);
							}
						});
			}
		}
		// Returns the local copy at once, possibly stale or null, and a null return does not mean
		// failure. A fetch started above delivers its result later through the callback.
		return newEntity;
	}
	
	/**
	 *  获取多个实体信息
	 * 
	 * @param name	实体名称
	 * @param mIdName 实体ID名称
	 * @param ids	实体ID
	 * @param url	绝对路径
	 * @param maxDiffTime	超出时间刷新
	 * @param mCallback
	 * @return
	 */
	public static List<EZDrupalEntity> getEntitys(final String name, final String mIdName,
			final List<String> ids, String url, long maxDiffTime,
			final Callback<List<EZDrupalEntity>> mCallback) {
		// -1 : 1分钟
		if (maxDiffTime == -1) {
			// 1分钟
			maxDiffTime = INTERVAL_TIME;
		} else if (maxDiffTime == 0) {
			// 0分钟
			maxDiffTime = 0;
		}
		final String path = url;
		// 1 校验本地数据库是否存在当前实体
		List<EZDrupalEntity> newEntitys = EzEntityDAO.readEntitys(name, ids, url);
		// Staleness is judged by the first stored row's server time. With maxDiffTime 60000 and a
		// row saved 90000 ms ago, 90000 > 60000 triggers a fetch; an empty read always fetches.
		if (newEntitys.isEmpty()
				|| (System.currentTimeMillis() - newEntitys.get(0)
						.getServerTime()) > maxDiffTime) {
			// 本地不存在或已过期，请求网络数据
			// 2 下载实体信息，并保存
			EzDrupalHelper.getEntitys(name, url, new Callback() {

				@Override
				public void failure(RetrofitError arg0) {
					mCallback.failure(arg0);
				}

				@Override
				public void success(Object arg0, Response arg1) {
					// The response must be a JSON array. Items that are not objects are skipped,
					// and each object becomes an entity whose ID comes from the mIdName field.
					List<EZDrupalEntity> newEntitys = new ArrayList<EZDrupalEntity>();
					JSONArray values;
					try {
						values = new JSONArray((String) arg0);
						for (int i = 0; (values != null) && (i < values.length()); i++) {
							JSONObject cur = values.optJSONObject(i);
							if (cur != null) {
								EZDrupalEntity newEntity = new EZDrupalEntity(
										cur.toString());
								newEntity.mName = name;
								newEntity.mIDName = mIdName;
								newEntity.setId(newEntity.getFields()
										.get(mIdName).toString());
								newEntitys.add(newEntity);
							}
						}
					} catch (JSONException e) {
						// On a parse error the entities built so far are kept, and the store is
						// still replaced with them.
						e.printStackTrace();
					}

					// 保存本地数据
					// 删除本地数据
					EzEntityDAO.delete(path);
					// Rows under this path were deleted just before, so the stored list matches
					// the latest response.
					EzEntityDAO.saveEntitys(newEntitys, path);
					mCallback.success(newEntitys, arg1);
				}
			});
		}
		return newEntitys;

	}
	
	/**
	 * 设置某一路径缓存为过期
	 * 
	 * @param name
	 * @param url
	 */
	public static void invaildEntity(String name, String url){
		// Delegates to the store's time update for rows of this name and URL; the reads above
		// decide freshness from each row's server time.
		EzEntityDAO.updateEntitiysTime(name, url);
	}
	
	/**
	 * 设置某类缓存为过期
	 * 
	 * @param name
	 */
	public static void invaildEntitys(String name){
		EzEntityDAO.updateEntitiysTime(name);
	}

	/**
	 * 更新
	 * 
	 * @param name
	 * @param mIdName
	 * @param path
	 * @param entity
	 * @param callback
	 */
	public static void updateEntity(final String name, final String mIdName,
			String path, final EZDrupalEntity entity,
			final Callback callback) {
		// Uses submit mode 1 with the entity's own ID. There is no network check here, and the
		// local store is not touched.
		EzDrupalHelper.updateEntity(name, path, entity.getID(),
				entity.getSubmitData(1),
				new Callback() {

					@Override
					public void failure(RetrofitError arg0) {
						callback.failure(arg0);
					}

					@Override
					public void success(Object arg0, Response arg1) {
						// The response is fed back into the passed entity, so the caller's object
						// is updated in place before the raw response is forwarded.
						entity.initIdFromNet((String)arg0);
						callback.success(arg0, arg1);
					}

				});
	}

	/**
	 * 更新实体
	 * 
	 * @param name
	 * @param mIdName
	 * @param path
	 * @param entity
	 * @param callBack
	 * @param callback
	 * @return
	 */
	public static boolean updateEntity(final String name, final String mIdName,
			final String path, final EZDrupalEntity entity,
			final EzFileCallBack callBack, final Callback callback) {
		if (!NetworkUtils.isNetworkAvaliable(EZGlobalProperties.mApplication)) {
			return false;
		}
		// Counts finished deletions across all callbacks, so that uploads and the update start
		// once, after the last deletion settles.
		final AtomicInteger doneCount = new AtomicInteger(0);

		Map<String, List<String>> deleteFiles = entity.getmDeleteFiles();
		int total = 0;
		// The total is the number of file IDs over all fields. E.g. fields with 2 and 1 IDs give
		// 3, so the third finished deletion, success or failure, starts updateFile.
		for (List<String> list : deleteFiles.values()) {
			total += list.size();
		}
		final int totalCount = total;
		if (totalCount > 0) {
			Set<Entry<String, List<String>>> deleteFileSet = deleteFiles
					.entrySet();
			Iterator<Entry<String, List<String>>> iterator = deleteFileSet
					.iterator();
			while (iterator.hasNext()) {
				Entry<String, List<String>> item = iterator.next();
				final List<String> fids = item.getValue();
				for (int i = 0; i < fids.size(); i++) {
					String curFid = fids.get(i);
					EzDrupalHelper.deleteFile(curFid, new Callback<String>() {

						@Override
						public void failure(RetrofitError arg0) {
							doneCount.getAndIncrement();
							// The upload and update start once the count reaches the number of
							// files to delete in all fields.
							if (doneCount.get() == totalCount) {
								updateFile(name, mIdName, path, entity,
										callBack, callback);
							}

						}

						@Override
						public void success(String arg0, Response arg1) {
							doneCount.getAndIncrement();
							if (doneCount.get() == totalCount) {
								updateFile(name, mIdName, path, entity,
										callBack, callback);
							}

						}
					});
				}
			}
		} else {
			updateFile(name, mIdName, path, entity, callBack, callback);
		}
		return true;
	}

	/**
	 * 更新文件操作
	 * 
	 * @param name
	 * @param mIdName
	 * @param path
	 * @param entity
	 * @param callBack
	 * @param callback
	 */
	private static void updateFile(final String name, final String mIdName,
			final String path, final EZDrupalEntity entity,
			final EzFileCallBack callBack, final Callback callback) {
		// Works like the attachment upload in createEntity but ends in the update submit: the
		// first map entry is uploaded, and a false from the file callback stops the update.
		Map<String, List<String>> attchFiles = entity.getmAttachFiles();
		Iterator<Entry<String, List<String>>> iterator = attchFiles.entrySet()
				.iterator();

		if (iterator.hasNext()) {
			Entry<String, List<String>> item = iterator.next();
			final String fieldName = item.getKey();
			ArrayList<String> filesName = (ArrayList<String>) item.getValue();
			MultipartTypedOutput mto = new MultipartTypedOutput();
			for (String fileName : filesName) {
				File file = new File(fileName);
				String tempName = file.getName().replace(" ", "");
				mto.addPart("files[" + tempName + "]", new TypedFile(
						"multipart/form-data", file));
			}

			EzDrupalHelper.upLoadFile(mto, new Callback<String>() {

				@Override
				public void failure(RetrofitError arg0) {
					// An upload failure reaches the file callback, or the update callback when no
					// file callback was passed, and the entity is not updated.
					if (callBack != null) {
						callBack.failure(arg0);
					} else {
						callback.failure(arg0);
					}
				}

				@Override
				public void success(String arg0, Response arg1) {
					EzNodeImgParse2 parse2 = new EzNodeImgParse2();
					ArrayList<EZDrupalFile> files = parse2.parseNode(arg0);
					entity.setField(fieldName, files);
					boolean bCanCall = true;
					if (callBack != null) {
						bCanCall = callBack.success(arg0, arg1);
					}
					if (bCanCall) {
						updateEntity(name, mIdName, path, entity,
								callback);
					}
				}
			});

		} else {
			// 没有附件操作
			updateEntity(name, mIdName, path, entity, callback);
		}
	}

}
