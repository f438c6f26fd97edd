/*
 * Stores and reads cached entities in the table "entity_cache_name" through one IMDBHelper
 * obtained when the class loads. Every method locks on that helper, so reads, inserts, deletes and
 * time resets never run at the same time from different threads. Rows carry type, entity_id and
 * url, and saving stamps severtime with the current milliseconds. The updateEntitiysTime overloads
 * set severtime to 0 on rows matching an entity, a url, or an entity id and url.
 */
package com.ez08.drupal;

import android.content.ContentValues;
import android.database.Cursor;

import com.ez08.module.chat.database.IMDBHelper;
import com.ez08.tools.EZGlobalProperties;

import java.util.ArrayList;
import java.util.List;

/*
实体缓存表的数据库读写
*/
public class EzEntityDAO {
	private static IMDBHelper mHelper;
	static{
		// EZGlobalProperties.mApplication must already be set when this class is first used,
		// because the helper is fetched here once.
		mHelper = IMDBHelper.getInstance(EZGlobalProperties.mApplication);
	}
	
	public static boolean delete(EZDrupalEntity entity){
		synchronized (mHelper) {
			// Matches rows on the entity's id and its type name together.
			return mHelper.delete("entity_cache_name", "entity_id = ? and type = ?",new String[]{entity.getID(),entity.mName});
		}
	}
	
	public static boolean delete(String url){
		synchronized (mHelper) {
			return mHelper.delete("entity_cache_name", "url = ?",new String[]{url});
		}
	}
	
	public static EZDrupalEntity readEntity(String type,String entityID,String url){ //根据type、entity_id和url查询某一实体
		synchronized (mHelper) {
			Cursor cursor =  mHelper.rawQuery("select * from entity_cache_name"
					  +" where type =? and entity_id =? and url =?",new String[]{type,entityID,url});
			EZDrupalEntity temp = null;
			// Only the first matching row is turned into an entity, and null is returned when none
			// matches.
			if(cursor!=null&&cursor.moveToNext()){
				temp = new EZDrupalEntity(cursor);
			}
			if(cursor!=null) cursor.close();
			return temp;
		}
	}
	
	public static List<EZDrupalEntity> readEntitys(String type,List<String> entityID,String url){  //根据type和url查询列表
		synchronized (mHelper) {
			List<EZDrupalEntity> list = new ArrayList<EZDrupalEntity>();
			// Rows are filtered by type and url only.
			Cursor cursor =  mHelper.rawQuery("select * from entity_cache_name"
					  +" where type =? and url =?",new String[]{type,url});
			if(cursor!=null)
			while(cursor.moveToNext()){
				EZDrupalEntity temp = new EZDrupalEntity(cursor);
				list.add(temp);
			}
			if(cursor!=null) cursor.close();
			return list;
		}
	}
	
	public static int saveEntity(EZDrupalEntity entity,String url){
		synchronized (mHelper){
			ContentValues values = new ContentValues();
			values.put("type",entity.mName);
			values.put("bundle","");
			values.put("entity_id",entity.getID());
			values.put("entity_id_name",entity.getmIDName());
			values.put("severtime",System.currentTimeMillis()+"");
			values.put("url",url);
			values.put("json", entity.getJson());
			// Each call inserts a row and returns the helper's insert result.
			return mHelper.insert("entity_cache_name", values);
		}
	}
	
	public static void saveEntitys(List<EZDrupalEntity> lis,String url){
		synchronized (mHelper) {
			for(int i=0;i<lis.size();i++){
				// saveEntity locks the same helper again, which is allowed because Java monitors
				// are reentrant.
				saveEntity(lis.get(i),url);
			}
		}
	}
	
	public static void updateEntitiysTime(EZDrupalEntity entity){
		synchronized (mHelper) {
			ContentValues values = new ContentValues();
			// Sets the stored save time to 0, the earliest possible millisecond value, on matching
			// rows.
			values.put("severtime",0);
			mHelper.update("entity_cache_name", values, "entity_id = ? and type = ?",new String[]{entity.getID(),entity.mName});
		}
	}
	
	public static void updateEntitiysTime(String url){
		synchronized (mHelper) {
			ContentValues values = new ContentValues();
			values.put("severtime",0);
			mHelper.update("entity_cache_name", values, "url = ? ",new String[]{url});
		}
	}
	
	public static void updateEntitiysTime(String entityID,String url){
		synchronized (mHelper) {
			ContentValues values = new ContentValues();
			values.put("severtime",0);
			mHelper.update("entity_cache_name", values, "entity_id = ? and url = ?",new String[]{entityID,url});
		}
	}
	
}
