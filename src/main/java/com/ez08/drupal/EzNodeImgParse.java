/*
 * Turns a JSON array of upload results into attachment objects holding each item's fid and
 * uri_full. A malformed array or an item missing either key ends parsing, and the items parsed so
 * far are returned.
 */
package com.ez08.drupal;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//用于解析节点相关的信息返回值
public class EzNodeImgParse {
	public ArrayList<EZDrupalAttachment> parseNode(String nodeInfo) {
		ArrayList<EZDrupalAttachment> list = new ArrayList<EZDrupalAttachment>();
		JSONArray arr;
		try {
			arr = new JSONArray(nodeInfo);
			for (int i = 0; i < arr.length(); i++) {
				EZDrupalAttachment attm = new EZDrupalAttachment();
				JSONObject obj = (JSONObject) arr.get(i);
				attm.setFid(obj.getString("fid"));
				attm.setUrl(obj.getString("uri_full"));
				list.add(attm);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
