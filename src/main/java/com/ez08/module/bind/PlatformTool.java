/*
 * Binds and unbinds the signed-in account to a phone number, Weibo and WeChat. Each public
 * *PerformClick method checks the current user from EzAuthHelper.getEZDrupalUser. If the link
 * exists, it asks for confirmation and calls BindHelper.unbinding with a type code. Otherwise it
 * starts linking: an activity for the phone, or a UMShareAPI platform-info request for Weibo or
 * WeChat whose returned fields are copied into a model and sent to BindHelper. Successful server
 * calls then go through getPersonInfo, which caches the refreshed profile and calls the
 * UpdateState listener so the owning screen can redraw.
 */
package com.ez08.module.bind;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.SharedPreferencesHelper;
import com.ez08.tools.SystemUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PlatformTool {

	/**
	 * Used as a plain Context for dialogs and toasts, but also cast to Activity for the platform
	 * requests and startActivityForResult, so callers must pass an Activity or those paths throw
	 * ClassCastException.
	 */
	Context context;
	/**
	 * Obtained once in the constructor from the same context and reused by both platform requests.
	 */
	UMShareAPI shareAPI;
	
	/**
	 * Called only after the refreshed profile has been stored, so the listener always reads
	 * updated data; it must not be null or that final step throws.
	 */
	UpdateState state;
	
	public PlatformTool(Context context,UpdateState state) {
		this.context = context;
		this.shareAPI =UMShareAPI.get(context);
		this.state = state;
	}
	/**
	 * Callback through which the owning screen learns that the cached profile changed after a bind
	 * or unbind.
	 */
	public interface UpdateState{
		public void notification();
		
	}
	/**
	 * Fetches the profile JSON for the current uid and stores it under the app id plus
	 * "_user_json". It then has EzAuthHelper reload its in-memory info before notifying state;
	 * reversing that order would let the listener see stale data. On failure the bind or unbind
	 * has already succeeded, so only a message is shown and the listener is not called.
	 */
	private void getPersonInfo(){
		
		EzAuthHelper.getPersonalData(EzAuthHelper.getUid(), new Callback<String>() {
			
			@Override
			public void success(String s, Response response) {
				// Write to shared preference
				SharedPreferencesHelper.getInstance(context).setValue(
						EZGlobalProperties.appid + "_user_json", s);
				EzAuthHelper.updateMyInfo();
				state.notification();
			}
			
			@Override
			public void failure(RetrofitError error) {
				SystemUtils.show_msg(context, "修改成功，更新个人信息失败");
			}
		});
	}
	
	/**
	 * Asks UMShareAPI for the Weibo profile. onComplete maps the uid, gender, name and avatar_hd
	 * keys into a WeiboModel and submits it with BindHelper.weiboBinding. A key absent from the
	 * map simply leaves that field null.
	 */
	private void getWBPlatformInfo() {
		shareAPI.getPlatformInfo((Activity) context, SHARE_MEDIA.SINA, new UMAuthListener() {
				@Override
				public void onStart(SHARE_MEDIA share_media) {

				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
					Toast.makeText(context, "SINA Authorize succeed", Toast.LENGTH_SHORT).show();
					// Prints every returned key and value to standard output.
					for(Map.Entry<String, String> value : data.entrySet()){
						System.out.println(value.getKey()+":"+value.getValue());
					}
					WeiboModel wbModel = new WeiboModel();
					wbModel.setId(data.get("uid"));
					wbModel.setGender(data.get("gender"));
					wbModel.setNickname(data.get("name"));
					wbModel.setAvatar_hd(data.get("avatar_hd"));
					BindHelper.weiboBinding(wbModel, new Callback<String>() {
						
						@Override
						public void success(String s, Response response) {
							
							ToastUtil.show(context, "绑定成功");
							getPersonInfo();
						}
						
						@Override
						public void failure(RetrofitError error) {
							
							ToastUtil.show(context, "绑定失败");
							// A 401 that carries a response means the server refused the bind. The
							// extra dialog appears only when the body starts with the fixed
							// escaped literal. Without a response, as on a network error, only the
							// toast is shown.
							if(error.getResponse() != null && error.getResponse().getStatus() == 401){
								System.out.println(error.getBody().toString());
								if(error.getBody().toString().startsWith("[\"\\u8be5\\u5fae\\u535a\\u53f7\\u5df2\\u7ed1\\u5b9a\\u5230\\u5176\\u4ed6drupal\\u8d26\\u53f7\"]")){
									SystemUtils.show_msg(context, "该微博号已绑定到其他drupal账号");
								}
							}
						}
					});
				}

				@Override
				public void onError(SHARE_MEDIA platform, int action, Throwable t) {
					Toast.makeText(context, "SINA Authorize fail", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCancel(SHARE_MEDIA platform, int action) {
					Toast.makeText(context, "SINA Authorize cancel", Toast.LENGTH_SHORT).show();
				}
		});
	}
	
	/**
	 * Same flow as the Weibo path, using unionid as the identifier plus nickname, sex, province,
	 * city, country and headimgurl, sent through BindHelper.weChatBinding.
	 */
	private void getWXPlatformInfo(){
		shareAPI.getPlatformInfo((Activity) context, SHARE_MEDIA.WEIXIN,new UMAuthListener() {
				@Override
				public void onStart(SHARE_MEDIA share_media) {

				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
					Toast.makeText(context, "WX Authorize succeed", Toast.LENGTH_SHORT).show();
					for(Map.Entry<String, String> value : data.entrySet()){
						System.out.println(value.getKey()+":"+value.getValue());
					}
					WeChatModel wcModel = new WeChatModel();
					wcModel.setUnionid(data.get("unionid"));
					wcModel.setNickname(data.get("nickname"));
					wcModel.setSex(data.get("sex"));
					wcModel.setProvince(data.get("province"));
					wcModel.setCity(data.get("city"));
					wcModel.setCountry(data.get("country"));
					wcModel.setHeadimgurl(data.get("headimgurl"));
					BindHelper.weChatBinding(wcModel, new Callback<String>() {
						
						@Override
						public void success(String s, Response response) {
							ToastUtil.show(context, "绑定成功");
							getPersonInfo();
						}
						
						@Override
						public void failure(RetrofitError error) {
							
							// Unlike the Weibo path, there is no status check here; any failure
							// gives only this toast.
							ToastUtil.show(context, "登录失败");
						}
					});
				}

				@Override
				public void onError(SHARE_MEDIA platform, int action, Throwable t) {
					Toast.makeText(context, "WX Authorize fail", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCancel(SHARE_MEDIA platform, int action) {
					Toast.makeText(context, "WX Authorize cancel", Toast.LENGTH_SHORT).show();
				}
		});
	}
	
	/**
	 * An empty phone number counts as unbound, and this assumes getPhoneNum never returns null.
	 * The unbound case starts BindMobileActivity with request code 1, so the result arrives in the
	 * hosting Activity's onActivityResult, not through this class.
	 */
	public void phonePerformClick(){
		//在此做解绑
		if(!EzAuthHelper.getEZDrupalUser().getPhoneNum().equals("")){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("提示");
			builder.setMessage("您是否要解绑手机号？");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Unbind type codes used in this class: "1" phone, "2" WeChat, "3"
							// Weibo.
							BindHelper.unbinding("1", new Callback<String>() {
								
								@Override
								public void success(String s, Response response) {
									// No toast on success; the refreshed profile and the listener
									// call are the only feedback.
									getPersonInfo();
								}
								
								@Override
								public void failure(RetrofitError error) {
									ToastUtil.show(context, "解绑绑失败");
									// Same 401 handling as the Weibo bind: the message is shown
									// only when the body starts with the fixed escaped literal.
									if(error.getResponse() != null && error.getResponse().getStatus() == 401){
										if(error.getBody().toString().startsWith("[\"\\u8be5\\u8d26\\u53f7\\u672a\\u7ed1\\u5b9a\\u5fae\\u4fe1\\u548c\\u5fae\\u535a\\uff0c\\u6545\\u65e0\\u6cd5\\u89e3\\u7ed1\\u624b\\u673a\\u53f7\"]")){
											SystemUtils.show_msg(context, "该账号未绑定微信和微博，故无法解绑手机号");
										}
									}
								}
							});
						}
					});
			// The negative button does nothing beyond the dialog's default dismissal.
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			builder.show();
		}else{
			((Activity)context).startActivityForResult(new Intent(context,BindMobileActivity.class), 1);
		}
	}
	
	/**
	 * A non-null getWeibo value counts as linked and leads to the unbind dialog with type "3".
	 * Null starts the Weibo authorization flow instead.
	 */
	public void weiboPerformClick(){
		//在此做解绑
		
		if(EzAuthHelper.getEZDrupalUser().getWeibo() != null){
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("提示");
			builder.setMessage("您是否要解绑微博？");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							BindHelper.unbinding("3", new Callback<String>() {
								
								@Override
								public void success(String s, Response response) {
									getPersonInfo();
								}
								
								@Override
								public void failure(RetrofitError error) {
									ToastUtil.show(context, "解绑绑失败");
								}
							});
						}
					});
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			builder.show();
		}else{
			getWBPlatformInfo();
		}
		
		
	}
	
	/**
	 * A non-null getWeChat value counts as linked and leads to the unbind dialog with type "2".
	 * Null falls through to getWXPlatformInfo.
	 */
	public void weixinPerformClick(){
		//在此做解绑
		if(EzAuthHelper.getEZDrupalUser().getWeChat() != null){
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("提示");
			builder.setMessage("您是否要解绑微信？");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							BindHelper.unbinding("2", new Callback<String>() {
								
								@Override
								public void success(String s, Response response) {
									// Only this unbind path shows a success toast before
									// refreshing the profile.
									ToastUtil.show(context, "解绑成功");
									getPersonInfo();
								}
								
								@Override
								public void failure(RetrofitError error) {
									ToastUtil.show(context, "解绑失败");
									if(error.getResponse() != null && error.getResponse().getStatus() == 401){
										System.out.println(error.getBody().toString());
										if(error.getBody().toString().startsWith("[\"\\u8be5\\u8d26\\u53f7\\u672a\\u7ed1\\u5b9a\\u5fae\\u4fe1\\u548c\\u5fae\\u535a\\uff0c\\u6545\\u65e0\\u6cd5\\u89e3\\u7ed1\\u624b\\u673a\\u53f7\"]")){
											SystemUtils.show_msg(context, "该账号未绑定微信和微博，故无法解绑手机号");
										}
									}
								}
							});							
						}
					});
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			builder.show();
		}else if(EzAuthHelper.getEZDrupalUser().getWeChat() != null){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("提示");
			builder.setMessage("您是否要解绑微信？");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							BindHelper.unbinding("2", new Callback<String>() {
								
								@Override
								public void success(String s, Response response) {
									getPersonInfo();
								}
								
								@Override
								public void failure(RetrofitError error) {
									ToastUtil.show(context, "解绑绑失败");
								}
							});
						}
					});
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			builder.show();
		}else{
			getWXPlatformInfo();
		}
		
		
	}
}
