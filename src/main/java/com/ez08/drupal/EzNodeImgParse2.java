/*
 * Parses like EzNodeImgParse but fills EZDrupalFile records, which the entity manager stores in a
 * field after an upload. On a JSON error it returns the items read before it.
 */
package com.ez08.drupal;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 用于解析节点相关的信息返回值
public class EzNodeImgParse2 {
	public ArrayList<EZDrupalFile> parseNode(String nodeInfo) {
		ArrayList<EZDrupalFile> list = new ArrayList<EZDrupalFile>();
		JSONArray arr;
		try {
			arr = new JSONArray(nodeInfo);
			for (int i = 0; i < arr.length(); i++) {
				EZDrupalFile attm = new EZDrupalFile();
				JSONObject obj = (JSONObject) arr.get(i);
				attm.mFid = obj.getString("fid");
				attm.mUrl = obj.getString("uri_full");
				list.add(attm);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
