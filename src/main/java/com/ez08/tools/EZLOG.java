/*
 * Writes log lines to logcat and, while remote debugging is on, also posts each line to a server
 * as a Drupal node. Local output needs both the global DEBUG switch and the per-call debug flag.
 * Remote upload ignores both of these. It depends only on REMOTEDEBUG, the level setting, the
 * network-state setting and a ten-minute window that starts at the last setREMOTEDEBUG call.
 */
package com.ez08.tools;

import android.os.Build;
import android.util.Log;

import com.ez08.drupal.EZDrupalNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EZLOG {
	private static String PRE = "EZLOG:";
	public static boolean DEBUG = true;
	private static boolean REMOTEDEBUG = false;
	private static String REMOTEDEBUGLEVEL = "1";
	private static String REMOTEDEBUGNETSTATE = "1";

	/**
	 * Milliseconds timestamp of the last setREMOTEDEBUG call, and the start of the ten-minute
	 * upload window. It stays 0 until that call, which doesn't matter because REMOTEDEBUG starts
	 * false.
	 */
	private static long startlogupoadtime;

	public static void close() {
		DEBUG = false;
	}

	/**
	 * This writes a line to { ADB }
	 * 
	 * @param debug
	 *            if true, this message will be written to ADB
	 * @param tag
	 *            key to find the log on ADB
	 * @param msg
	 *            log message
	 */
	public static void e(boolean debug, String tag, String msg) {
		long now = System.currentTimeMillis();
		long delay = now - startlogupoadtime;
		if (DEBUG && debug) {
			Log.e(PRE + tag, msg);
		}
		// Error lines are uploaded at level "2" whatever REMOTEDEBUGLEVEL holds. For example,
		// after setREMOTEDEBUG(true) at time T, a call at T+599999 ms uploads and one at T+600000
		// ms does not.
		if ((REMOTEDEBUG && (delay < (1000 * 60 * 10)))) {//10分钟内生效
			// "2" restricts uploads to Wi-Fi, and any other value allows any connection. A null
			// set through setREMOTEDEBUGNETSTATE makes this equals call throw
			// NullPointerException.
			if (getREMOTEDEBUGNETSTATE().equals("2")) {//仅wifi传日志
				if (NetworkUtils.isWifiConnected(EZGlobalProperties.mApplication)) {
					uploadLog("2", tag, msg);
				}
			}else{
				if (NetworkUtils.isNetworkAvaliable(EZGlobalProperties.mApplication)) {
					uploadLog("2", tag, msg);
				}
			}
		}
	}

	public static String getREMOTEDEBUGLEVEL() {
		return REMOTEDEBUGLEVEL;
	}

	public static String getREMOTEDEBUGNETSTATE() {
		return REMOTEDEBUGNETSTATE;
	}

	public static void i(boolean debug, String tag, String msg) {
		long now = System.currentTimeMillis();
		long delay = now - startlogupoadtime;
		if (DEBUG && debug) {
			Log.i(PRE + tag, msg);
		}
		// Info lines are uploaded only when the level is "1". Setting it to "2" therefore keeps
		// error uploads but drops info uploads.
		if (isREMOTEDEBUG()&&getREMOTEDEBUGLEVEL().equals("1")&&(delay < (1000 * 60 * 10))) {//10分钟内生效
			if (getREMOTEDEBUGNETSTATE().equals("2")) {//仅wifi传日志
				if (NetworkUtils.isWifiConnected(EZGlobalProperties.mApplication)) {
					uploadLog("1", tag, msg);
				}
			}else{
				if (NetworkUtils.isNetworkAvaliable(EZGlobalProperties.mApplication)) {
					uploadLog("1", tag, msg);
				}
			}
		}
	}


	public static boolean isREMOTEDEBUG() {
		return REMOTEDEBUG;
	}

	public static void open() {
		DEBUG = true;
	}

	public static void setREMOTEDEBUG(boolean remotedebug) {
		REMOTEDEBUG = remotedebug;
		// The window restarts on every call, including setREMOTEDEBUG(false).
		startlogupoadtime = System.currentTimeMillis();
	}

	public static void setREMOTEDEBUGLEVEL(String remotedebuglevel) {
		REMOTEDEBUGLEVEL = remotedebuglevel;
	}

	public static void setREMOTEDEBUGNETSTATE(String remotedebugstate) {
		REMOTEDEBUGNETSTATE = remotedebugstate;
	}

	/**
	 * 上传日志到服务器
	 * 
	 * @param tag
	 * @param msg
	 */
	private static void uploadLog(String remotedebuglevel, String tag, String msg) {
		// Device model, OS release and app version are read fresh on every upload.
		String phoneModel = android.os.Build.MODEL;
		String PhoneSystem = android.os.Build.VERSION.RELEASE;
		String UPDATE_VERSION = UtilTools.getVersion(EZGlobalProperties.mApplication);

		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("type", "ez_log");
		// Builds seven fields, each a one-element list (posted as field[und][0][value]). The tag
		// carries the same "EZLOG:" prefix as logcat.
		for (int i = 0; i < 7; i++) {
			ArrayList<Object> valArrayList = new ArrayList<Object>();
			switch (i) {
			case 0:// 设备类型
				valArrayList.add("Android");
				entity.put("field_ezl_os", valArrayList);
				break;
			case 1:// 系统版本
				valArrayList.add(PhoneSystem);
				entity.put("field_ezl_os_version", valArrayList);
				break;
			case 2:// app版本
				valArrayList.add(UPDATE_VERSION);
				entity.put("field_ezl_software_version", valArrayList);
				break;
			case 3:// tag
				valArrayList.add(PRE + tag);
				entity.put("field_ezl_tag", valArrayList);
				break;
			case 4:// msg(本日志)
				valArrayList.add(msg);
				entity.put("field_ezl_msg", valArrayList);
				break;
			case 5:// level
				valArrayList.add(remotedebuglevel);
				entity.put("field_ezl_level", valArrayList);
				break;
			case 6:// phonemodel
				valArrayList.add(phoneModel);
				entity.put("field_ezl_phone_model", valArrayList);
				break;
			}
		}
		// The result is never checked: both callbacks are empty, so a failed upload is dropped
		// without a retry or a local trace.
		new EZDrupalNode("entity_ez_log", entity).createNode(new Callback() {
			@Override
			public void failure(RetrofitError error) {
			}

			@Override
			public void success(Object arg0, Response arg1) {

			}
		});
	}


}
