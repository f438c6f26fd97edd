/*
 * Routes navigation requests. JumpActivity reads a target key from an item's action map, resolves
 * it through EZGlobalProperties.activityMap to a class name and starts that activity with the item
 * attached as the "cell" extra. The special key "setResult" instead returns that intent to the
 * calling Activity and finishes it. Login requests go out as a broadcast or an EventBus event.
 */
package com.ez08.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ez08.activity.ControllerHelper;
import com.ez08.model.LoginArgument;

import de.greenrobot.event.EventBus;

public class EzActionHelper {
	public static final String ACTION_USER_LOGIN = "user_login";

	public static void JumpActivity(Context context,MapItem item) {
			try {
				String className=null ;
				Intent intent= new Intent();
				if(item.getMap().get("ezDefaultCellAction")!=null){
				try {
					// If ezDefaultCellAction isn't a MapItem or has no targetClass, the exception
					// is logged and nothing happens.
					className = ((MapItem) item.getMap().get("ezDefaultCellAction")).getMap().get("targetClass").toString();
				}catch (Exception e){
					Log.e("",e.toString());
					return;
				}
				}

				// This is checked second, so ezAction overrides ezDefaultCellAction when both are
				// present.
				if(item.getMap().get("ezAction")!=null){//首页根据字段
						if (((MapItem)item.getMap().get("ezAction")).getMap().get("targetClass")==null){
							// An ezAction with no targetClass falls back to the web-view entry.
							className ="EZWebViewController";
						}else {
							className = ((MapItem) item.getMap().get("ezAction")).getMap().get("targetClass").toString();
						}
				}
				intent.putExtra("cell",item);
				if(className==null){
					return;
				}
				// This branch casts context, so the caller must be an Activity.
				if(className.equals("setResult")){
					((Activity)context).setResult(28,intent);
					((Activity)context).finish();
				}else {
					// Keys missing from activityMap are ignored silently.
					if(EZGlobalProperties.activityMap.get(className)==null){
						return;
					}
					intent.setClass(context, Class.forName(EZGlobalProperties.activityMap.get(className)));
					context.startActivity(intent);
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
	}


	public static void JumpByBroadcast(Context  context,Intent intent) {

		 context.sendBroadcast(intent);
	}

	public static void JumpToLoginActivity(Context context,Intent intent) {

		// Any action already set on the intent is replaced.
		intent.setAction(ACTION_USER_LOGIN);
		 JumpByBroadcast(context,intent);
	}

	public static void JumpToLoginActivity(LoginArgument loginArgument) {
		EventBus.getDefault().post(loginArgument);
	}

	public static void JumpToMainActivity(Context context,Intent intent) {

		ControllerHelper.startActivity(context,intent,"main_page");
	}
	private static boolean hasClasspath(String classpath) {
		boolean b = true;
		try {
			Class.forName(classpath);
		} catch (ClassNotFoundException e) {
			b = false;
		}
		return b;
	}

	}
