/*
 * Pulls chat messages from the server, saves them to the local IM database, and tells the UI
 * through local broadcasts and status-bar notifications. A fetch starts from onStartCommand, from
 * an ACTION_FETCH_MSG local broadcast, or from a push on the "ez08.chat.message" channel, and each
 * path calls requestMessageList. Its callback passes the parsed list to
 * saveReceivedMsgsToDatabase. That method inserts the messages in one transaction, raises unread
 * counts for known chats and hands unknown chats to MyHandler to fetch their info. It then reports
 * the last message id to the server and shows notifications for unread messages not yet notified.
 */
package com.ez08.module.chat.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.ez08.drupal.EzDrupalUser;
import com.ez08.drupal.EzUserManager;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.EzChatHelper;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.bean.EzChatMessage;
import com.ez08.module.chat.bean.EzUser;
import com.ez08.module.chat.database.IMDBHelper;
import com.ez08.module.chat.database.IMDao;
import com.ez08.net.EzNetDataListener;
import com.ez08.net.EzNetHelper;
import com.ez08.net.EzPushHelper;
import com.ez08.net.EzResponseData;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EZLOG;

import com.zs.app.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 从服务器获取数据；
 * 保存到数据库
 * 发广播通知界面。
 */
public class MessageService extends Service {
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * When false, onCreate returns before creating the handler, the broadcast manager and the
	 * listeners.
	 */
	private final boolean enabled = true;
	public static final String ACTION_SEND_FAILURE = "ez08.im.service.failuremsg";
	public static final String ACTION_CHATINFO_MODIFIED = "ez08.im.service.chatinfo_modified";
	public static final String ACTION_FETCH_MSG = "ez08.im.service.fetchmsg";
	private static final String ACTION_CS_MESSAGE = "ez08.cs.message";
	/**
	 * A fetch that returns at least this many messages triggers another fetch, so a large backlog
	 * is pulled in batches.
	 */
	public static final int MSG_MAX_VALUE = 100;
	public static final String ACTION_NOTIFY_UI = "im.action.message.received";
	/**
	 * Notifications are skipped for the chat whose id matches this value; while it is null, every
	 * chat can notify.
	 */
	public static String currentChatId = null;
	public static final String ACTION_SERVICE_STOP = "ez08.im.service.stop";

	public static boolean isTalkActivityInBackground = false;
	private Context mContext;
	private EzNetDataListener mDataListener;

	private static IMessageNotify mNotify;
	/**
	 * Assigned in onCreate; sendNotifyUIBroadcase uses it, so it can only run after the service is
	 * created.
	 */
	private static LocalBroadcastManager mLbm;

	private MyHandler handler;
	/**
	 * msg.obj carries a chat id String for WHAT_SAVE_USERINFO and an EzChatMessage for
	 * WHAT_FETCH_CHAT_INFO.
	 */
	private static final int WHAT_SAVE_USERINFO = 0;
	private static final int WHAT_FETCH_CHAT_INFO = 1;

	/**
	 * Holds the service through a WeakReference so queued messages do not keep the service object
	 * reachable; created in onCreate, it runs on the main looper.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<MessageService> serviceRef;

		public MyHandler(final MessageService service) {
			this.serviceRef = new WeakReference<MessageService>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final MessageService service = this.serviceRef.get();
			switch (msg.what) {
				case WHAT_SAVE_USERINFO:
					String chatid = (String) msg.obj;
					service.saveUserInfoInChat(chatid);
					break;
				case WHAT_FETCH_CHAT_INFO:
					final EzChatMessage chatMessage = (EzChatMessage) msg.obj;
					final EzChatInfo info = new EzChatInfo(
							chatMessage.getChat_id(),
							service.getApplicationContext());
					EzChatHelper.getChatUserInfo(info.getChatId());

					info.saveChatInfo(service.getApplicationContext(),
							new retrofit.Callback<String>() {
								@Override
								public void success(String s, Response response) {
									// Own messages and message ids already in the database do not
									// count as unread; the count only changes after the chat info
									// has been saved.
									if (!chatMessage.getAuthor().equals(
											EzAuthHelper.getUid())

											&& !IMDao.getInstance(
													service.getApplicationContext())
													.isMsgIdExists(
															chatMessage
																	.getMsg_id())) {// 该消息不存在，还没收到
										info.addUnreadNumber(service
												.getApplicationContext());

									}

									service.sendNotifyUIBroadcase();

								}

								@Override
								public void failure(RetrofitError retrofitError) {

								}
							});

					break;
			}
		}
	}

	/**
	 * Registered with LocalBroadcastManager, so only broadcasts sent inside this process reach it.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_SERVICE_STOP.equalsIgnoreCase(intent.getAction())) {// 停止服务
				stopSelf();
				if (null != mDataListener) {
					EzPushHelper.unRegistListener(mDataListener);
				}
			} else if (ACTION_FETCH_MSG.equals(intent.getAction())) // 立即去服务器拉取消息
			{
				requestMessageList();
			}
		}
	};

	/**
	 * The push payload is not read; any push simply triggers a full fetch from the server.
	 */
	private void parseReceivedMessage(String message) {
		requestMessageList();
	}

	/**
	 * 保存接收到的消息到数据库
	 */
	private void saveReceivedMsgsToDatabase(List<EzChatMessage> list) {

		IMDBHelper helper = IMDBHelper.getInstance(this);
		if (null != list && list.size() > 0) {
			Iterator<EzChatMessage> iterator = list.iterator();
			// All inserts for the batch commit together, and the UI broadcast after the loop fires
			// only once the transaction has ended.
			helper.getWritableDatabase().beginTransaction();
			while (iterator.hasNext()) {
				EzChatMessage chatMessage = iterator.next();

				if (null != chatMessage) {
					// An unknown chat needs its info from the network, so that work goes to the
					// handler; the message itself is still inserted below.
					if (!isChatExist(chatMessage.getChat_id())) {

						Message msg = handler.obtainMessage();
						msg.what = WHAT_FETCH_CHAT_INFO;
						msg.obj = chatMessage;
						msg.sendToTarget();


					} else {

						EzChatInfo info = IMDao.getInstance(mContext)
								.getChatInfo(chatMessage.getChat_id());

						if (!chatMessage.getAuthor()
								.equals(EzAuthHelper.getUid())
								&& !IMDao.getInstance(MessageService.this)
								.isMsgIdExists(chatMessage.getMsg_id())) {// 该消息不存在，还没收到
							info.addUnreadNumber(MessageService.this);
							sendNotifyUIBroadcase();

							// The message body is Base64 text; if the decoded text contains
							// "notify", the chat's member list and state are refreshed from the
							// server.
							String msg = new String(Base64.decode(
									chatMessage.getMsg(), Base64.DEFAULT));

							if (msg.contains("notify")) {

								getUsersData(info.getChatId());
								updateChatInfo(info);

							}

						}
					}

					IMDao.getInstance(mContext).insertMsg(chatMessage);// 保存到数据库

				}

			}

			helper.getWritableDatabase().setTransactionSuccessful();
			helper.getWritableDatabase().endTransaction();
			sendNotifyUIBroadcase();

			// The last element of the list is taken as the newest message, and its id is reported
			// to the server.
			EzChatMessage latestMessage = list.get(list.size() - 1);
			if (null != latestMessage) {
				updateLastMessageId(latestMessage.getMsg_id());// 更新兴趣圈服务的messageid
			}
			processNotification();// 有可能错过消息，去服务器获取时，将最后的notified状态和未读消息都取出来处理。
			EzChatHelper.getInstance().updateLauncher();
		}
	}

	private void saveUserInfoInChat(String chatId) {

		// Every member returned for the chat is stored locally; a failed request is ignored.
		EzChatHelper.mChatApi.getChatMembers(EzAuthHelper.getCookie(),
				EzAuthHelper.getToken(), chatId, new Callback<String>() {

					@Override
					public void success(String s, Response response) {
						List<EzUser> list = EzUser.getUsers(s);
						for (EzUser user : list) {
							user.insertUserInfo(getApplicationContext());
						}
					}

					@Override
					public void failure(RetrofitError retrofitError) {

					}
				});

	}

	private void updateLastMessageId(String messageId) {

		// Sends the app id and the newest message id, with the remaining fields passed as null;
		// both outcomes are ignored.
		EzChatHelper.mChatApi.updatePushInfo(EzAuthHelper.getCookie(),
				EzAuthHelper.getToken(), EZGlobalProperties.appid, messageId,
				null, null, null,null, new Callback<String>() {

					@Override
					public void success(String s, Response response) {

					}

					@Override
					public void failure(RetrofitError retrofitError) {

					}
				});

	}

	/**
	 * Static so any code with a Context can request a fetch; it is handled only while a service
	 * instance has its receiver registered.
	 */
	public static void sendFetchMessageBroadcase(Context context) {
		if (null != context) {
			Intent intent = new Intent();
			intent.setAction(ACTION_FETCH_MSG);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);// 立即去服务器取消息
		}

	}

	private void sendNotifyUIBroadcase() {// 通知界面刷新
		Intent intent = new Intent();
		intent.setAction(ACTION_NOTIFY_UI);
		mLbm.sendBroadcast(intent);
	}

	/**
	 * The callback is kept in a static field shared by all instances, so the most recent call
	 * replaces any earlier one.
	 */
	public static void setNotifyMethod(IMessageNotify notify) {
		mNotify = notify;
	}

	public static interface IMessageNotify {
		void messageNotify(Context context);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		if (!enabled) {
			return;
		}

		mContext = this;
		handler = new MyHandler(this);
		mLbm = LocalBroadcastManager
				.getInstance(getApplicationContext());

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MessageService.ACTION_SERVICE_STOP);
		intentFilter.addAction(MessageService.ACTION_FETCH_MSG);

		mLbm.registerReceiver(mReceiver,
				intentFilter);

		IntentFilter filter = new IntentFilter("ez08.chat.message");
		mDataListener = new EzNetDataListener() {
			@Override
			public void ezReceived(EzNetHelper net, EzResponseData data) {
				if (data != null && data.mData != null) {
					String rtnStr = new String(data.mData);

					EZLOG.i(true, TAG, rtnStr);
					parseReceivedMessage(rtnStr);
				}
			}
		};
		EzPushHelper.registListener(filter, mDataListener);

	}

	@Override
	public void onDestroy() {
		mLbm.unregisterReceiver(mReceiver);
		if (null != mDataListener) {
			EzPushHelper.unRegistListener(mDataListener);
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		requestMessageList();
		// Every start request triggers a fetch; NOT_STICKY means the system does not recreate the
		// service after killing it.
		return START_NOT_STICKY;
	}

	/**
	 * 从服务器获取消息列表
	 */
	public void requestMessageList() {
		EzChatHelper.getMessageList(null,
				new Callback<String>() {
					@Override
					public void success(String s, Response response) {
						List<EzChatMessage> msgs = EzChatMessage
								.parseMsgList(s);

						if (msgs.size() >= MSG_MAX_VALUE) {// 服务器说有大量的数据需要分批再次去取。
							// LocalBroadcastManager delivers this broadcast later on the main
							// thread, so the follow-up fetch starts after this batch has been
							// handled.
							sendFetchMessageBroadcase(MessageService.this);
						}
						saveReceivedMsgsToDatabase(msgs);
					}

					@Override
					public void failure(RetrofitError retrofitError) {

					}
				});

	}

	// 为未通知的未读消息显示通知栏消息
	private void processNotification() {
		List<EzChatMessage> list = getNotNotifiedAndUnreadMsgFromDb();
		if (null != list) {
			// Keyed by chat id, so a later message replaces an earlier one. For example, three
			// unread messages in chat 12 give a single notification showing the third message's
			// brief.
			Map<String, String> map = new HashMap<String, String>();
			for (EzChatMessage bean : list) {
				// Messages the user sent are neither notified nor marked; when no uid is
				// available, nothing in the list is marked.
				if(!TextUtils.isEmpty(EzAuthHelper.getUid()) //判断是否为自己发自己收的信息
						&&!(EzAuthHelper.getUid().equals(bean.getAuthor()))){
					map.put(bean.getChat_id(), EzChatMessage.getMsgBrief(bean));
					// The message is marked notified here, even when the notification is later
					// skipped because the chat is muted or open.
					bean.updateMsgStateToNotified(getApplicationContext());
				}
			}

			Set<Map.Entry<String, String>> entrySet = map.entrySet();
			Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				showNewMessageNotification(entry.getKey(), entry.getValue());// 显示通知栏消息
			}
		}

	}

	/**
	 * 显示消息到通知栏
	 */
	private void showNewMessageNotification(String chatId, String text) {
		// Numeric chat ids become the notification id, so "1024" gives id 1024. A non-numeric id
		// such as "abc" keeps 0 and shares that slot with other non-numeric chats.
		int id = 0;

		EzChatInfo info = IMDao.getInstance(getApplicationContext())
				.getChatInfo(chatId);
		if (null != info) {
			if (info.isMute()) {
				Log.e(TAG, "静音");
				return;
			}
		}

		if (!chatId.equals(currentChatId)) {

			if (!TextUtils.isEmpty(chatId)) {
				try {
					id = Integer.parseInt(chatId);
				} catch (Exception e) {
				}
			}

			NotificationManager mNotificationManager = (NotificationManager) mContext
					.getSystemService(mContext.NOTIFICATION_SERVICE);
			// Cancelling first removes the chat's previous notification before the new one is
			// posted with sound, vibration and light.
			mNotificationManager.cancel(id);

			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
					this).setSmallIcon(R.drawable.message_notificationicons)// app的logo
					.setContentTitle("新消息").setTicker("新消息");

			notificationBuilder.setAutoCancel(true);
			notificationBuilder.setDefaults(Notification.DEFAULT_ALL);// 效果（震动，声音，灯光）
			notificationBuilder.setContentText(text);

			Intent intent = new Intent();
			intent.setAction("my_message");
			intent.putExtra("chatId", chatId);
			intent.putExtra("types", true);
			// When messageuri is set, the intent names that class in this package; otherwise it
			// carries only the "my_message" action.
			if (!TextUtils.isEmpty(EZGlobalProperties.messageuri))
				intent.setClassName(mContext.getPackageName(), EZGlobalProperties.messageuri);

			// The request code is derived from the chat id, so each chat gets its own PendingIntent;
			// FLAG_UPDATE_CURRENT rewrites the extras of that chat's PendingIntent.
			notificationBuilder.setContentIntent(PendingIntent.getActivity(
					mContext, chatId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
			mNotificationManager.notify(id,
					notificationBuilder.build());
		}
	}

	/**
	 * 从服务器更新本地chatInfo状态
	 */
	private void updateChatInfo(EzChatInfo chatInfo) {
		chatInfo.updateChatStateFromServer(this);
	}

	/**
	 * 获取兴趣圈所有用户信息
	 */
	public void getUsersData(final String chatId) {
		// The users can arrive both as the return value and later through the callback; each path
		// stores them under the chat id, and neither stores a null or empty list.
		String getUserUrl = "query_userinfo_by_chatid?chatid=" + chatId;
		List<EzDrupalUser> usersInfo = EzUserManager.getUsersInfo(getUserUrl,
				-1L,
				new Callback<List<EzDrupalUser>>() {
					@Override
					public void success(List<EzDrupalUser> ezDrupalUsers, Response response) {
						if (ezDrupalUsers != null
								&& ezDrupalUsers.size() != 0
								&& EzChatHelper.chatUserMap != null)
							EzChatHelper.chatUserMap.put(chatId, ezDrupalUsers);
					}

					@Override
					public void failure(RetrofitError error) {

					}
				});

		if (usersInfo != null && usersInfo.size() != 0
				&& EzChatHelper.chatUserMap != null)
			EzChatHelper.chatUserMap.put(chatId, usersInfo);

	}

	/**
	 * 从本地数据库中获取所有chat未通知未读消息
	 */
	private List<EzChatMessage> getNotNotifiedAndUnreadMsgFromDb() {
		return IMDao.getInstance(getApplicationContext())
				.getNotNotifiedAndUnreadMessages(EzAuthHelper.getUid());
	}

	private boolean isChatExist(String chatId) {
		// A chat counts as existing when the local database has a chat info row for its id.
		if (IMDao.getInstance(this).getChatInfo(chatId) == null) {
			return false;
		}
		return true;

	}

}
