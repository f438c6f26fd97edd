/*
 * Represents one chat message as a Drupal entity that can be sent through its inherited
 * node-creation calls. An instance is built in one of three ways: from a local database cursor
 * row, from one server JSON record, or from a Context when it will send. Message bodies are JSON
 * objects with text, image, attachment or notify keys, serialized with Gson and then
 * Base64-encoded. Each send method except createNotify first stores a pending row through saveMsg,
 * keyed by temp_id. It then fills mFields and calls createNode; media sends upload the file first.
 * The success and failure callbacks later update that row by temp_id and send local broadcasts.
 */
package com.ez08.module.chat.bean;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.ez08.drupal.EZDrupalEntity;
import com.ez08.drupal.EzDrupalHelper;
import com.ez08.drupal.EzDrupalUser;
import com.ez08.drupal.EzNodeImgParse2;
import com.ez08.model.EZAtherModle;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.EzChatHelper;
import com.ez08.module.chat.database.IMDao;
import com.ez08.module.chat.service.MessageService;
import com.ez08.tools.EZLOG;
import com.ez08.tools.SystemUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;

/**
 * The instance is itself the Callback<String> passed to createNode, so success and failure below
 * act on its own temp_id and create_time. For that reason one instance should be used for a single
 * send.
 */
public class EzChatMessage extends EZDrupalEntity implements Callback<String> {

	/**
	 * Passed to setUrl before every send.
	 */
	private static final String CHAT_URL = "entity_ezchat_msg";
	/**
	 * Written as the "type" field of every outgoing entity.
	 */
	private static final String TYPE = "ezchat_msg";
	private static final boolean ENABLED = true;
	private String chat_id;
	private String login_uid;
	private String author;
	private String msg_id;
	/**
	 * Set in milliseconds by saveMsg and failure, but in seconds by the zero-time fallback in
	 * parseMsgReceived.
	 */
	private long create_time;
	/**
	 * Key that the dao failure and success updates use to find the locally saved row; saveMsg sets
	 * it to "T" plus the send time in milliseconds.
	 */
	private String temp_id;
	private String msg;
	private String replyTo;
	/**
	 * 0 means own message, 1 means another user's and 2 means a notice, as uid2mode computes it.
	 */
	private int mode;
	/**
	 * State codes used here: 2 for parsed received messages, 4 for a pending outgoing row and 1
	 * for the local notice row that failure inserts.
	 */
	private int state;
	/**
	 * Same codes as msg2containpic returns: 0 plain, 1 image, 4 location, 5 voice.
	 */
	private int contain_pic;
	private int annotation;
	private int contain_at;
	private int notified;
	/** 保存收到的服务端原始数据 */
	private String raw;
	/** 已经通知 */
	public static final int NOTIFIED = 1;
	/** 还没通知 */
	public static final int NOT_NOTIFIED = 0;

	private static final String KEY_FIELD_EZD_MSG = "field_ezd_msg";
	private static final String KEY_FIELD_EZD_REPLYTO = "field_ezd_replyto";
	private static final String KEY_FIELD_EZD_TEMP_ID = "field_ezd_tempid";
	private static final String KEY_FIELD_EZD_CHAT_ID = "field_ezd_chatid";
	private static final String KEY_FILE="field_ezc_file";

	private static final String TAG = "StringEzChatMessage";
	/**
	 * dao and mContext are set only by the Context constructor. The send methods and both
	 * callbacks use them, so instances from the other constructors are for reading only.
	 */
	IMDao dao;
	Context mContext;

	/**
	 * Builds a message from a stored row. The msg column holds Base64 text, so it is decoded here
	 * and msg ends up as plain JSON, unlike the all-field constructor which keeps what it is
	 * given. For attachments that carry a mime, the data object gets the message id as "msgid" and
	 * a default "flagl" of "0".
	 */
	public EzChatMessage(Cursor cursor) {
		chat_id = cursor.getString(cursor.getColumnIndex("chat_id"));
		login_uid = cursor.getString(cursor.getColumnIndex("login_uid"));
		author = cursor.getString(cursor.getColumnIndex("author"));
		msg_id = cursor.getString(cursor.getColumnIndex("msg_id"));
		create_time = cursor.getLong(cursor.getColumnIndex("create_time"));
		temp_id = cursor.getString(cursor.getColumnIndex("temp_id"));
		msg = cursor.getString(cursor.getColumnIndex("msg"));
		// Decoding comes first because saveMsg stores the Base64 body exactly as it is sent.
		msg = new String(Base64.decode(msg, Base64.DEFAULT));
		if (msg != null) {
			try {
				JSONObject o = new JSONObject(msg);
				Object att = o.opt("attachment");
				// The attachment can arrive either as a JSON-encoded string, which is how Gson
				// emits it from the generate methods, or as an inline object; both forms are
				// turned into a JSONObject.
				JSONObject data = (att instanceof String && !TextUtils.isEmpty((String) att))
						? new JSONObject((String) att) : o.optJSONObject("attachment");
				if (data != null && !TextUtils.isEmpty(data.optString("mime"))) {
					JSONObject innerData = data.optJSONObject("data");
					// A body whose attachment has a mime but no inner "data" object makes
					// innerData null at this point.
					innerData.put("msgid", msg_id);
					if (TextUtils.isEmpty(innerData.optString("flagl"))) {
						innerData.put("flagl", "0");
					}
					// For an inline object, data is the same object held inside o, so the edits
					// are already visible; a string attachment has to be re-serialized and put
					// back before o is turned into text.
					if (att instanceof String) {
						o.put("attachment", data.toString());
					}
					msg = o.toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		replyTo = cursor.getString(cursor.getColumnIndex("replyTo"));
		mode = cursor.getInt(cursor.getColumnIndex("mode"));
		// A non-empty "notify" key overrides the stored mode with 2, matching uid2mode, so notices
		// show as notices whatever the row says.
		if (!TextUtils.isEmpty(msg)) {
			try {
				String notify = new JSONObject(msg).optString("notify");
				if (!TextUtils.isEmpty(notify)) {
					mode = 2;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		state = cursor.getInt(cursor.getColumnIndex("state"));
		contain_pic = cursor.getInt(cursor.getColumnIndex("contain_pic"));
		annotation = cursor.getInt(cursor.getColumnIndex("annotation"));
		contain_at = cursor.getInt(cursor.getColumnIndex("contain_at"));
		notified = cursor.getInt(cursor.getColumnIndex("notified"));
		raw = cursor.getString(cursor.getColumnIndex("raw"));

	}

	/**
	 * Stores every value unchanged, with no Base64 decoding. parseMsgReceived passes the body
	 * still encoded, so msg here can be Base64 text rather than JSON.
	 */
	public EzChatMessage(String chat_id, String login_uid, String author, String msg_id, long create_time,
			String temp_id, String msg, String replyTo, int mode, int state, int contain_pic, int annotation,
			int contain_at, int notified, String raw) {
		super();
		this.chat_id = chat_id;
		this.login_uid = login_uid;
		this.author = author;
		this.msg_id = msg_id;
		this.create_time = create_time;
		this.temp_id = temp_id;
		this.msg = msg;
		this.replyTo = replyTo;
		this.mode = mode;
		this.state = state;
		this.contain_pic = contain_pic;
		this.annotation = annotation;
		this.contain_at = contain_at;
		this.notified = notified;
		this.raw = raw;
	}

	/**
	 * Only this constructor prepares an instance for sending, because it supplies the Context and
	 * the dao singleton.
	 */
	public EzChatMessage(Context context) {
		mContext = context;
		dao = IMDao.getInstance(context);
	}

	/** 消息内容处理 */
	public static String clearMsg(String msg) {

		// Turns "&quot;" entities back into quotes and trims surrounding whitespace. A null msg
		// throws NullPointerException.
		return msg.replace("&quot;", "\"").trim();
	}

	/**
	 * Builds a location body. The attachment bean is serialized first and set as a string, so the
	 * outer JSON carries the attachment as an escaped JSON string. disableHtmlEscaping keeps
	 * characters such as '<' and '=' literal, and Base64.DEFAULT inserts line breaks into longer
	 * output.
	 */
	private String generateNodeAddrJson(String url, String lat, String lng, String addr) {
		// 生成node msg数据格式
		EzMsg msg = new EzMsg();

		EzMsg.AttachmentBean bean = new EzMsg.AttachmentBean();

		EzMsg.AttachmentBean.DataBean addrBean = new EzMsg.AttachmentBean.DataBean();
		addrBean.setUrl(url);
		addrBean.setLat(lat);
		addrBean.setLng(lng);
		addrBean.setAddress(addr);
		bean.setData(addrBean);
		bean.setMime("location");
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String attachment = gson.toJson(bean);
		msg.setAttachment(attachment);

		String nodeJson = gson.toJson(msg);
		nodeJson = Base64.encodeToString(nodeJson.getBytes(), Base64.DEFAULT);
		return nodeJson;
	}

	/**
	 * Image bodies put the URL and caption directly on the message, with no attachment, which is
	 * why msg2containpic and getMimeType test "image" on its own.
	 */
	private String generateNodeImageJson(String url, String txt) {
		// 生成node msg数据格式
		EzMsg msg = new EzMsg();
		msg.setImage(url);
		msg.setText(txt);
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String nodeJson = gson.toJson(msg);
		nodeJson = Base64.encodeToString(nodeJson.getBytes(), Base64.DEFAULT);
		return nodeJson;
	}

	/**
	 * A voice body is an "audio" attachment holding the URL, the duration and the sender uid.
	 */
	private String generateNodeVoiceJson(String url, String dur) {
		// 生成node msg数据格式
		EzMsg msg = new EzMsg();

		EzMsg.AttachmentBean bean = new EzMsg.AttachmentBean();

		EzMsg.AttachmentBean.DataBean audioBean = new EzMsg.AttachmentBean.DataBean();
		audioBean.setUrl(url);
		audioBean.setDur(dur);
		EzDrupalUser user = EzAuthHelper.getEZDrupalUser();
		// With no logged-in user, the uid is simply left out of the attachment data.
		if (user != null) {
			audioBean.setUid(user.getUid());
		}
		bean.setData(audioBean);
		bean.setMime("audio");
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String attachment = gson.toJson(bean);
		msg.setAttachment(attachment);

		String nodeJson = gson.toJson(msg);
		nodeJson = Base64.encodeToString(nodeJson.getBytes(), Base64.DEFAULT);
		return nodeJson;
	}

	/**
	 * 返回消息摘要
	 * 
	 * @param emsg
	 */
	public static String getMsgBrief(EzChatMessage emsg) {
		// Expects msg as decoded JSON, which is what the cursor constructor produces; a body that
		// fails to parse yields "". Keys are tried in order: notify, then attachment, then text,
		// then image. For example {"text":"hi","image":"u"} gives "hi", because text is checked
		// before image. Any non-empty attachment returns a label, with unknown mimes falling to
		// the generic one.
		if (emsg != null && emsg.getMsg() != null) {
			String msg = emsg.getMsg();
			if (!TextUtils.isEmpty(msg)) {
				try {
					JSONObject json = new JSONObject(msg);
					String note = json.optString("notify");
					if (!TextUtils.isEmpty(note)) {
						return json.optString("notify");
					}
					String attac = json.optString("attachment");
					if (!TextUtils.isEmpty(attac)) {
						JSONObject att = new JSONObject(attac);
						String mime = att.optString("mime");
						if ("audio".equals(mime)) {
							return "[语音]";
						} else if ("location".equals(mime)) {
							return "[位置]";
						} else {
							return "[附件]";
						}
					}
					String text = json.optString("text");
					if (!TextUtils.isEmpty(text)) {
						return text;
					}
					String image = json.optString("image");
					if (!TextUtils.isEmpty(image)) {
						return "[图片]";
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		return "";
	}

	/**
	 * 得到回复消息用户列表
	 * 
	 * @param replyTo
	 * @return
	 */
	public static String getReplyTo(Object replyTo) {
		// The reply-to value comes from Gson as an untyped Object. A list becomes "", a string is
		// returned as is, and anything else, including JSON null, gives null.
		if (replyTo instanceof List) {
			return "";
		} else if (replyTo instanceof String) {
			return (String) replyTo;
		}
		return null;
	}

	/**
	 * 判断一条纯文本消息是否包含图片
	 * 
	 * @param msg
	 *            名字具有迷惑性，实际上是base64编码过的
	 * @return 0 不包含图片,1包含图片,4包含地图,5包含语音
	 */
	public static int msg2containpic(String msg) {
		// Takes the Base64 body. If decoding yields text that is not a JSON object, the result is
		// 0.
		JSONObject o = null;
		try {
			o = new JSONObject(new String(Base64.decode(msg, Base64.DEFAULT)));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (o == null) {
			return 0;
		} else {
			String text = o.optString("text");
			// Any non-blank text decides the result on its own: 1 if an image is also present,
			// else 0. So text together with an audio attachment gives 0, not 5.
			if (text != null && !text.trim().equals("")) {
				String image = o.optString("image");
				if (TextUtils.isEmpty(image)) {
					return 0;
				} else {
					return 1;
				}
			}

			String image = o.optString("image");
			if (image != null && !image.trim().equals("")) {
				return 1;
			}

			String attach = o.optString("attachment");

			if (attach != null && !attach.trim().equals("")) {
				Gson gson = new Gson();
				// The attachment string is mapped onto AttachmentBean. Only the mimes "audio" (5)
				// and "location" (4) are recognised; any other mime gives 0.
				EzMsg.AttachmentBean bean = gson.fromJson(new String(attach), EzMsg.AttachmentBean.class);
				if ("audio".equals(bean.getMime().trim())) {
					return 5;
				}
				if ("location".equals(bean.getMime().trim())) {
					return 4;
				}
			}
			return 0;
		}
	}

	/**
	 * 解析消息列表（JSON数组，每项为一条消息）
	 * 
	 * @param responeString
	 * @return
	 */
	public static List<EzChatMessage> parseMsgList(String responeString) {
		// Each array element is read back as a string and parsed separately, and null results are
		// skipped. Input that is not a JSON array is caught, leaving the list empty.
		List<EzChatMessage> msglist = new ArrayList<EzChatMessage>();

		if (!TextUtils.isEmpty(responeString)) {
			JSONArray data;
			try {
				data = new JSONArray(responeString);
				if (data != null) {
					for (int j = 0; j < data.length(); j++) {
						EzChatMessage msg = parseMsgReceived(data.optString(j));
						if (msg != null) {
							msglist.add(msg);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return msglist;
	}

	/**
	 * 解析收到的一条消息
	 * 
	 * @param jsonRespone
	 * @return
	 */
	public static EzChatMessage parseMsgReceived(String jsonRespone) {
		// Maps one server record onto the all-field constructor. login_uid is the current user,
		// msg_id is the node id, the state is fixed at 2 and annotation, contain_at and notified
		// are 0. raw keeps the whole record. Long.parseLong throws NumberFormatException on a
		// non-numeric time, and that is not caught here.
		Gson gson = new Gson();
		MsgBackModel model = gson.fromJson(jsonRespone, MsgBackModel.class);

		EzChatMessage msg = new EzChatMessage(model.getField_ez_chatid(), EzAuthHelper.getUid(), model.getUid(),
				model.getNid(), Long.parseLong(model.getTime()), model.getField_ez_tempid(),
				clearMsg(model.getField_ez_msg()), getReplyTo(model.getField_ez_replyto()),
				uid2mode(model.getUid(), model.getField_ez_msg()), 2, msg2containpic(model.getField_ez_msg()), 0, 0, 0,
				jsonRespone);

		// A time of 0 is replaced with the current time in seconds.
		if (msg.getCreate_time() == 0) {
			msg.create_time = System.currentTimeMillis() / 1000;
		}

		// Looks for a "verify" attachment; when one names a chatid,
		// EzChatHelper.isUnreadVerityExist is called with this message's conversation id and that
		// chatid.
		String encodemsg=new String(Base64.decode(model.getField_ez_msg(), Base64.DEFAULT));
		if(encodemsg != null){
			try {
				JSONObject bodyMsg = new JSONObject(encodemsg);
				Object att = bodyMsg.opt("attachment");
				JSONObject attachment = (att instanceof String && !TextUtils.isEmpty((String) att))
						? new JSONObject((String) att) : bodyMsg.optJSONObject("attachment");
				if(attachment != null){
					String mime=attachment.optString("mime");
					if(!TextUtils.isEmpty(mime)){
						if(mime.equals("verify")){
							JSONObject data=attachment.optJSONObject("data");
							// getString throws JSONException when "chatid" is missing. The catch
							// below swallows it and the message is still returned.
							String chatid=data.getString("chatid");
							if(!TextUtils.isEmpty(chatid)){
								EzChatHelper.isUnreadVerityExist(model.getField_ez_chatid(),chatid);
							}
						}
					}
					
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return msg;
	}

	/**
	 * Turns this instance into an outgoing pending row: mode 0, state 4 and already NOTIFIED,
	 * since it is the user's own message. temp_id gets "T" plus the time, so 123456 becomes
	 * "T123456". The caller's mFields setup reads temp_id, so this must run first.
	 */
	private void saveMsg(String msg, String target_tid, long timeMillis, int msgContainPic, String replyTo) {
		this.chat_id = target_tid;
		this.login_uid = EzAuthHelper.getUid();
		this.author = EzAuthHelper.getUid();
		this.create_time = timeMillis;
		this.temp_id = "T" + timeMillis;
		this.msg = msg;
		this.mode = 0;
		this.state = 4;
		this.contain_pic = msgContainPic;
		this.annotation = 0;// 0 否 1是
		this.contain_at = 0;
		this.notified = NOTIFIED;
		this.replyTo = replyTo;
		dao.insertMsg(this);
	}

	/**
	 * Reverses the temp id format: every "T" is removed and the rest is parsed as a double and
	 * truncated, so "T123456" gives 123456. Null or empty input gives 0, and non-numeric text
	 * throws NumberFormatException.
	 */
	public static long tempid2time(String temp_id) {
		long tsLong = 0;
		if (TextUtils.isEmpty(temp_id)) {
			return tsLong;
		}
		tsLong = (long) Double.parseDouble(temp_id.replace("T", "").trim());
		return tsLong;
	}

	/**
	 * uid 转换自己/他人的mode
	 * 
	 * @return
	 */
	public static int uid2mode(String uid, String msg) {
		// 每个消息都有mode模式：0 自己发的 1别人发得 2通知
		try {
			// A non-empty notify key wins and gives 2. Otherwise, or when the decoded body is not
			// JSON, the uid is compared with the logged-in uid: equal gives 0 and anything else
			// gives 1.
			JSONObject o = new JSONObject(new String(Base64.decode(msg, Base64.DEFAULT)));
			String notify = o.optString("notify");
			if (!TextUtils.isEmpty(notify)) {
				return 2;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (EzAuthHelper.getUid().equals(uid)) {
			return 0;
		}

		return 1;
	}

	/**
	 * 发送图片
	 * 
	 * @param target_id
	 * @param filePath
	 * @param metaText
	 * @param replyTo
	 */
	public void createMessageImage(String target_id, final String filePath, final String metaText, String replyTo) {
		// The first body uses the local file path, so the saved row can show the image at once.
		// createNode runs only after the upload succeeds, with the body rebuilt from the returned
		// server URL. A failed upload marks the row failed by temp_id and never sends the entity.
		final String nodeJson = generateNodeImageJson(filePath, metaText);
		long targetTime = System.currentTimeMillis();
		// 保存数据库
		saveMsg(nodeJson, target_id, targetTime, 1, replyTo);

		ArrayList params = new ArrayList();
		ArrayList temp = new ArrayList();
		ArrayList replyToArray = new ArrayList();
		ArrayList target_idArray = new ArrayList();
		setUrl(CHAT_URL);
		// mID is set to the target id before the entity is sent.
		mID = target_id;
		mFields.put("uid", EzAuthHelper.getUid());
		mFields.put("title", EzAuthHelper.getNickName() + " : [图片]");
		mFields.put("type", TYPE);

		params.add(nodeJson);
		// Each field value is wrapped in a one-element list; the chat id field holds an
		// EZAtherModle whose map carries target_id.
		mFields.put(KEY_FIELD_EZD_MSG, params);
		// 添加replyTo内容
		replyToArray.add(replyTo);
		mFields.put(KEY_FIELD_EZD_REPLYTO, replyToArray);
		temp.add(temp_id);
		mFields.put(KEY_FIELD_EZD_TEMP_ID, temp);
		EZAtherModle chat = new EZAtherModle();
		chat.map.put("target_id", target_id);
		target_idArray.add(chat);
		mFields.put(KEY_FIELD_EZD_CHAT_ID, target_idArray);

		MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
		File upFile = new File(filePath);
		// The part name is "files[" plus the file name with spaces removed, so "my pic.jpg"
		// becomes "files[mypic.jpg]".
		multipartTypedOutput.addPart("files[" + upFile.getName().replace(" ", "") + "]", new TypedFile(
				"multipart/form-data", upFile));

		EzDrupalHelper.upLoadFile(multipartTypedOutput, new Callback<String>() {
			@Override
			public void success(String s, Response response) {
				// Only the first parsed item's URL is used; an empty parse result throws here,
				// inside the callback.
				String imageUrl = new EzNodeImgParse2().parseNode(s).get(0).mUrl;

				String nodeJson = generateNodeImageJson(imageUrl, metaText);

				ArrayList params = new ArrayList();
				params.add(nodeJson);
				mFields.put(KEY_FIELD_EZD_MSG, params);
				// mChangedFields is pointed at the same map as mFields just before createNode, as
				// every send path in this class does.
				mChangedFields = mFields;
				// 回传
				createNode(EzChatMessage.this);
			}

			@Override
			public void failure(RetrofitError error) {
				SystemUtils.show_msg(mContext, "发送图片失败:" + error.toString());
				Log.e("EzChatMessage", error.toString());
				dao.updateMsgStateToFailed(temp_id);
				if(mContext!=null){
					android.support.v4.content.LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("ez08.im.service.failuremsg"));
				}
			}
		});

	}

	/**
	 * 发送地图
	 * 
	 * @param target_id
	 * @param filePath
	 * @param lat
	 * @param lng
	 * @param addr
	 * @param replyTo
	 */
	public void createMessageLocation(String target_id, String filePath, String lat, String lng, String addr,
			String replyTo) {
		// Same upload-then-send flow as the image path, but filePath is the map snapshot image and
		// the rebuilt body keeps lat, lng and addr.
		final String nodeJson = generateNodeAddrJson(filePath, lat, lng, addr);
		long targetTime = System.currentTimeMillis();
		// 保存数据库
		saveMsg(nodeJson, target_id, targetTime, 4, replyTo);

		ArrayList params = new ArrayList();
		ArrayList temp = new ArrayList();
		ArrayList replyToArray = new ArrayList();
		ArrayList target_idArray = new ArrayList();
		setUrl(CHAT_URL);
		mID = target_id;
		mFields.put("uid", EzAuthHelper.getUid());
		mFields.put("title", EzAuthHelper.getNickName() + " : [位置]");
		mFields.put("type", TYPE);

		params.add(nodeJson);
		mFields.put(KEY_FIELD_EZD_MSG, params);
		// 添加replyTo内容
		replyToArray.add(this.replyTo);
		mFields.put(KEY_FIELD_EZD_REPLYTO, replyToArray);
		temp.add(temp_id);
		mFields.put(KEY_FIELD_EZD_TEMP_ID, temp);
		EZAtherModle chat = new EZAtherModle();
		chat.map.put("target_id", target_id);
		target_idArray.add(chat);
		mFields.put(KEY_FIELD_EZD_CHAT_ID, target_idArray);

		MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
		File upFile = new File(filePath);
		multipartTypedOutput.addPart("files[" + upFile.getName().replace(" ", "") + "]", new TypedFile(
				"multipart/form-data", upFile));
		EzDrupalHelper.upLoadFile(multipartTypedOutput, new Callback<String>() {
			@Override
			public void success(String s, Response response) {
				String imageUrl = new EzNodeImgParse2().parseNode(s).get(0).mUrl;

				String nodeJson = generateNodeAddrJson(imageUrl, lat, lng, addr);

				ArrayList params = new ArrayList();
				params.add(nodeJson);
				mFields.put(KEY_FIELD_EZD_MSG, params);
				mChangedFields = mFields;
				// 回传
				createNode(EzChatMessage.this);
			}

			@Override
			public void failure(RetrofitError error) {
				// Failure handling is the same as in the image path: show a message, mark the row
				// failed by temp_id and broadcast.
				SystemUtils.show_msg(mContext, "发送地图失败");
				dao.updateMsgStateToFailed(temp_id);
				if(mContext!=null){
					android.support.v4.content.LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("ez08.im.service.failuremsg"));
				}

			}
		});

	}

	/**
	 * 发送纯文字消息,并保存发送的数据
	 * 
	 * @param content
	 * @param target_id
	 * @param replyTo
	 */
	public void createMessageText(String content, final String target_id, String replyTo) {
		// Text needs no upload, so the entity is sent straight after the local row is written. The
		// title is a fixed string rather than the sender's nickname.
		final String nodeJson = generateNodeTextJson(content);

		long targetTime = System.currentTimeMillis();
		// 保存数据库
		saveMsg(nodeJson, target_id, targetTime, 0, replyTo);

		ArrayList params = new ArrayList();
		ArrayList temp = new ArrayList();
		ArrayList replyToArray = new ArrayList();
		ArrayList target_arr = new ArrayList();
		setUrl(CHAT_URL);
		mID = target_id;
		mFields.put("uid", EzAuthHelper.getUid());
		mFields.put("title", "收到一条消息");
		mFields.put("type", TYPE);

		params.add(nodeJson);
		mFields.put(KEY_FIELD_EZD_MSG, params);
		// 添加replyTo内容
		replyToArray.add(replyTo);
		mFields.put(KEY_FIELD_EZD_REPLYTO, replyToArray);
		temp.add(temp_id);
		mFields.put(KEY_FIELD_EZD_TEMP_ID, temp);
		EZAtherModle chat = new EZAtherModle();
		chat.map.put("target_id", target_id);
		target_arr.add(chat);
		mFields.put(KEY_FIELD_EZD_CHAT_ID, target_arr);

		mChangedFields = mFields;
		createNode(EzChatMessage.this);
	}

	/**
	 * Builds a body holding only "text", Base64-encoded in the same way as the other generate
	 * methods.
	 */
	public String generateNodeTextJson(String content) {
		// 生成node msg数据格式
		EzMsg msg = new EzMsg();
		msg.setText(content);
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String nodeJson = gson.toJson(msg);
		nodeJson = Base64.encodeToString(nodeJson.getBytes(), Base64.DEFAULT);
		return nodeJson;
	}

	/**
	 * 消息发送失败后会回调该方法 同步状态 发送失败广播
	 */
	@Override
	public void failure(RetrofitError error) {
		// Called when createNode fails. The pending row is first marked failed. If the error text
		// contains 屏蔽, a separate local notice row is also inserted. That row has mode 2, state 1,
		// no msg_id or temp_id, and a Base64 body of {"notify": error text}. The failure broadcast
		// is sent in every case where mContext is set.
		EZLOG.e(ENABLED, TAG, error.getLocalizedMessage());
		dao.updateMsgStateToFailed(temp_id);
		if(!TextUtils.isEmpty(error.getLocalizedMessage())){
			
	
			if(error.getLocalizedMessage().contains("屏蔽")){
				// This local dao is the same singleton as the field, looked up again from
				// mContext.
				IMDao dao=IMDao.getInstance(mContext);
				JSONObject json=new JSONObject();
				try {
					json.put("notify",error.getLocalizedMessage());
					EzChatMessage notify=new EzChatMessage(this.chat_id, this.login_uid, this.author, null, System.currentTimeMillis(),null, new String(Base64.encodeToString(json.toString().getBytes(),Base64.DEFAULT)), null, 2, 1, 0, 0, 0, 0, null);
					dao.insertMsg(notify);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
				
		}
		if(mContext!=null){
			android.support.v4.content.LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("ez08.im.service.failuremsg"));
		}
		

	}

	/**
	 * 消息发送成功后会回调该方法 更新该msg 状态为Success 并发送广播
	 */
	@Override
	public void success(String s, Response response) {
		// Called when createNode succeeds. It first asks MessageService to fetch new messages.
		// Then it reads id, created and field_ezd_msg.und[0].value from the response. If parsing
		// throws, nid and msg stay null and created stays 0.
		System.out.println("回调成功nid = " + getID());
		MessageService.sendFetchMessageBroadcase(mContext);
		long create_time=0;
		String nid=null;
		String msg=null;
		try {
			JSONObject json = new JSONObject(s);
			nid = json.getString("id");
			 create_time=json.optLong("created");
			JSONObject fd=json.optJSONObject("field_ezd_msg");
			JSONArray und=fd.optJSONArray("und");
			JSONObject obj=und.getJSONObject(0);
			msg=obj.optString("value");

			Log.e("EzChatMessage", new String(Base64.decode(msg, Base64.DEFAULT)));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The row is found by temp_id and given the server id and body. A created value of 0 falls
		// back to the local create_time that saveMsg set.
		dao.updateMsgStateToSuccess(temp_id,create_time==0?this.create_time:create_time, nid, msg);
		if(mContext!=null){
			android.support.v4.content.LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("im.action.message.received"));
		}
		
	}

	/**
	 * The mime and map entries become {"mime":..,"data":{..}}, embedded as a string attachment
	 * with optional text. A null map gives empty data. An entry that JSONObject.put rejects, such
	 * as a NaN double, is skipped by itself.
	 */
	public String generateAttachmentJson(String mime, Map<String, Object> map, String text) {

		JSONObject obj = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			obj.put("mime", mime);

			if (map != null) {
				for (Map.Entry<String, Object> entry : map.entrySet()) {
					String key = entry.getKey();
					Object value = entry.getValue();
					try {
						data.put(key, value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			obj.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		EzMsg msg = new EzMsg();

		msg.setAttachment(obj.toString());

		if (!TextUtils.isEmpty(text)) {
			msg.setText(text);
		}
		String nodeJson = gson.toJson(msg);
		nodeJson = Base64.encodeToString(nodeJson.getBytes(), Base64.DEFAULT);
		return nodeJson;
	}

	/**
	 * 将消息内容转成了 Base64
	 * 
	 * @param target_id
	 * @param mime
	 * @param map
	 * @param text
	 */
	public void sendMessageAttachment(String target_id, String mime, Map<String, Object> map, String text) {
		// Attachments are stored with the contain_pic msg2containpic gives them and no replyTo.
		final String nodeJson = generateAttachmentJson(mime, map, text);
		long targetTime = System.currentTimeMillis();
		// 保存数据库
		saveMsg(nodeJson, target_id, targetTime, msg2containpic(nodeJson), null);

		ArrayList params = new ArrayList();
		ArrayList temp = new ArrayList();
		ArrayList replyToArray = new ArrayList();
		ArrayList target_idArray = new ArrayList();
		setUrl(CHAT_URL);
		mID = target_id;
		mFields.put("uid", EzAuthHelper.getUid());
		mFields.put("title", EzAuthHelper.getNickName() + " : [附件]");
		mFields.put("type", TYPE);

		params.add(nodeJson);
		mFields.put(KEY_FIELD_EZD_MSG, params);
		// 添加replyTo内容
		replyToArray.add(this.replyTo);
		mFields.put(KEY_FIELD_EZD_REPLYTO, replyToArray);
		temp.add(temp_id);
		mFields.put(KEY_FIELD_EZD_TEMP_ID, temp);
		EZAtherModle chat = new EZAtherModle();
		chat.map.put("target_id", target_id);
		target_idArray.add(chat);
		mFields.put(KEY_FIELD_EZD_CHAT_ID, target_idArray);

		mChangedFields = mFields;
		createNode(EzChatMessage.this);
	}

	/**
	 * Sends a notice body straight away. Unlike the other send methods, it writes no local row, so
	 * temp_id is sent as this instance currently holds it: null on a new instance.
	 */
	public void createNotify(String notify, String target_id) {
		EzMsg msg = new EzMsg();
		msg.setNotify(notify);
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String nodeJson = gson.toJson(msg);
		nodeJson = Base64.encodeToString(nodeJson.getBytes(), Base64.DEFAULT);
		long targetTime = System.currentTimeMillis();

		ArrayList params = new ArrayList();
		ArrayList temp = new ArrayList();
		ArrayList replyToArray = new ArrayList();
		ArrayList target_idArray = new ArrayList();
		setUrl(CHAT_URL);
		mID = target_id;
		mFields.put("uid", EzAuthHelper.getUid());
		mFields.put("title", "收到一条通知");
		mFields.put("type", TYPE);

		params.add(nodeJson);
		mFields.put(KEY_FIELD_EZD_MSG, params);
		// 添加replyTo内容
		replyToArray.add(this.replyTo);
		mFields.put(KEY_FIELD_EZD_REPLYTO, replyToArray);
		temp.add(temp_id);
		mFields.put(KEY_FIELD_EZD_TEMP_ID, temp);
		EZAtherModle chat = new EZAtherModle();
		chat.map.put("target_id", target_id);
		target_idArray.add(chat);
		mFields.put(KEY_FIELD_EZD_CHAT_ID, target_idArray);

		mChangedFields = mFields;
		createNode(EzChatMessage.this);

	}

	/**
	 * 发送音频
	 * 
	 * @param target_id
	 * @param filePath
	 * @param duration
	 * @param replyTo
	 */
	public void createMessageVoice(String target_id, final String filePath, final String duration, String replyTo) {
		// Same upload-then-send flow as the image path. The rebuilt body keeps the duration and
		// the current user's uid.
		final String nodeJson = generateNodeVoiceJson(filePath, duration);
		// 保存数据库
		saveMsg(nodeJson, target_id, System.currentTimeMillis(), 5, replyTo);

		ArrayList params = new ArrayList();
		ArrayList temp = new ArrayList();
		ArrayList replyToArray = new ArrayList();
		ArrayList target_idArray = new ArrayList();
		setUrl(CHAT_URL);
		mID = target_id;
		mFields.put("uid", EzAuthHelper.getUid());
		mFields.put("title", EzAuthHelper.getNickName() + " : [语音]");
		mFields.put("type", TYPE);

		params.add(nodeJson);
		mFields.put(KEY_FIELD_EZD_MSG, params);
		// 添加replyTo内容
		replyToArray.add(this.replyTo);
		mFields.put(KEY_FIELD_EZD_REPLYTO, replyToArray);
		temp.add(temp_id);
		mFields.put(KEY_FIELD_EZD_TEMP_ID, temp);
		EZAtherModle chat = new EZAtherModle();
		chat.map.put("target_id", target_id);
		target_idArray.add(chat);
		mFields.put(KEY_FIELD_EZD_CHAT_ID, target_idArray);

		MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
		File upFile = new File(filePath);
		multipartTypedOutput.addPart("files[" + upFile.getName().replace(" ", "") + "]", new TypedFile(
				"multipart/form-data", upFile));
		EzDrupalHelper.upLoadFile(multipartTypedOutput, new Callback<String>() {
			@Override
			public void success(String s, Response response) {
				String imageUrl = new EzNodeImgParse2().parseNode(s).get(0).mUrl;

				String nodeJson = generateNodeVoiceJson(imageUrl, duration);

				ArrayList params = new ArrayList();
				params.add(nodeJson);
				mFields.put(KEY_FIELD_EZD_MSG, params);
				mChangedFields = mFields;
				// 回传
				createNode(EzChatMessage.this);
			}

			@Override
			public void failure(RetrofitError error) {
				SystemUtils.show_msg(mContext, "发送语音失败");

				dao.updateMsgStateToFailed(temp_id);
				if(mContext!=null){
					android.support.v4.content.LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("ez08.im.service.failuremsg"));
				}

			}
		});

	}

	/**
	 * Forwarding reuses an already uploaded image URL, so there is no upload step and the entity
	 * is sent at once.
	 */
	public void forWardMessageImage(String target_id, final String box_url, final String metaText, String replyTo) {
		final String nodeJson = generateNodeImageJson(box_url, metaText);

		// 保存数据库
		saveMsg(nodeJson, target_id, System.currentTimeMillis(), 1, replyTo);

		ArrayList params = new ArrayList();
		ArrayList temp = new ArrayList();
		ArrayList replyToArray = new ArrayList();
		ArrayList target_idArray = new ArrayList();
		setUrl(CHAT_URL);
		mID = target_id;
		mFields.put("uid", EzAuthHelper.getUid());
		mFields.put("title", EzAuthHelper.getNickName() + " : [图片]");
		mFields.put("type", TYPE);

		params.add(nodeJson);
		mFields.put(KEY_FIELD_EZD_MSG, params);
		// 添加replyTo内容
		replyToArray.add(this.replyTo);
		mFields.put(KEY_FIELD_EZD_REPLYTO, replyToArray);
		temp.add(temp_id);
		mFields.put(KEY_FIELD_EZD_TEMP_ID, temp);
		EZAtherModle me = new EZAtherModle();
		me.map.put("target_id", target_id);
		target_idArray.add(me);
		mFields.put(KEY_FIELD_EZD_CHAT_ID, target_idArray);

		mChangedFields = mFields;
		// 回传
		createNode(EzChatMessage.this);
	}

	/**
	 * Forwarding a location reuses the existing snapshot URL and sends at once, without uploading.
	 */
	public void forWardMessageLocation(String target_id, final String imageUrl, final String lat, final String lng,
			final String addr, String replyTo) {
		final String nodeJson = generateNodeAddrJson(imageUrl, lat, lng, addr);

		// 保存数据库
		saveMsg(nodeJson, target_id, System.currentTimeMillis(), 4, replyTo);

		ArrayList params = new ArrayList();
		ArrayList temp = new ArrayList();
		ArrayList replyToArray = new ArrayList();
		ArrayList target_idArray = new ArrayList();
		setUrl(CHAT_URL);
		mID = target_id;
		mFields.put("uid", EzAuthHelper.getUid());
		mFields.put("title", EzAuthHelper.getNickName() + " : [位置]");
		mFields.put("type", TYPE);

		params.add(nodeJson);
		mFields.put(KEY_FIELD_EZD_MSG, params);
		// 添加replyTo内容
		replyToArray.add(this.replyTo);
		mFields.put(KEY_FIELD_EZD_REPLYTO, replyToArray);
		temp.add(temp_id);
		mFields.put(KEY_FIELD_EZD_TEMP_ID, temp);
		EZAtherModle modle = new EZAtherModle();
		modle.map.put("target_id", target_id);
		target_idArray.add(modle);
		mFields.put(KEY_FIELD_EZD_CHAT_ID, target_idArray);

		mChangedFields = mFields;
		// 回传
		createNode(EzChatMessage.this);

	}

	/**
	 * Forwarding voice reuses the existing audio URL; the body is rebuilt with the current user's
	 * uid, not the original sender's.
	 */
	public void forWardMessageVoice(String target_id, final String imageUrl, final String duration, String replyTo) {
		final String nodeJson = generateNodeVoiceJson(imageUrl, duration);
		// 保存数据库
		saveMsg(nodeJson, target_id, System.currentTimeMillis(), 5, replyTo);

		ArrayList params = new ArrayList();
		ArrayList temp = new ArrayList();
		ArrayList replyToArray = new ArrayList();
		ArrayList target_idArray = new ArrayList();
		setUrl(CHAT_URL);
		mID = target_id;
		mFields.put("uid", EzAuthHelper.getUid());
		mFields.put("title", EzAuthHelper.getNickName() + " : [语音]");
		mFields.put("type", TYPE);

		params.add(nodeJson);
		mFields.put(KEY_FIELD_EZD_MSG, params);
		// 添加replyTo内容
		replyToArray.add(this.replyTo);
		mFields.put(KEY_FIELD_EZD_REPLYTO, replyToArray);
		temp.add(temp_id);
		mFields.put(KEY_FIELD_EZD_TEMP_ID, temp);
		EZAtherModle modle = new EZAtherModle();
		modle.map.put("target_id", target_id);
		target_idArray.add(modle);
		mFields.put(KEY_FIELD_EZD_CHAT_ID, target_idArray);

		mChangedFields = mFields;
		// 回传
		createNode(EzChatMessage.this);

	}

	public String getAuthor() {
		return author;
	}

	public String getLogin_uid() {
		return login_uid;
	}

	public String getRaw() {
		return raw;
	}

	public String getMsg() {
		return msg;
	}

	public String getChat_id() {
		return chat_id;
	}

	public int getContain_at() {
		return contain_at;
	}

	public long getCreate_time() {
		return create_time;
	}

	public String getTemp_id() {
		return temp_id;
	}

	public int getNotified() {
		return notified;
	}

	public int getState() {
		return state;
	}

	public int getContain_pic() {
		return contain_pic;
	}

	public void setCreate_time(long createTime) {
		this.create_time = createTime;
	}

	public String getReplyTo() {
		return replyTo;
	}

	/** 获取EzChatMessage 保存的jsonString 生成 EzMsg */
	public EzMsg getEzMsg() {
		EzMsg msgModel = new EzMsg();
		try {
			if (msg != null && !TextUtils.isEmpty(msg)) {
				JSONObject obj = new JSONObject(msg);
				msgModel.setText(obj.optString("text"));
				msgModel.setImage(obj.optString("image"));
				msgModel.setAttachment(obj.optString("attachment"));
				msgModel.setNotify(obj.optString("notify"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msgModel;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * The attachment mime comes first, then "image" when an image URL is set, then "text". For
	 * example, a body whose attachment has no mime but that carries an image gives "image".
	 */
	public String getMimeType() {
		EzMsg model = getEzMsg();

		if (!TextUtils.isEmpty(model.getAttachment())) {

			try {
				JSONObject obj = new JSONObject(model.getAttachment());
				if (!TextUtils.isEmpty(obj.optString("mime"))) {

					return obj.optString("mime");

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		if (!TextUtils.isEmpty(model.getImage())) {
			return "image";
		}
		return "text";

	}

	/**
	 * Returns null when msg is null or the body has no non-empty image.
	 */
	public String getImageIfExist() {
		
		if(msg !=null){
			EzMsg model=getEzMsg();
			if (!TextUtils.isEmpty(model.getImage())) {
				return model.getImage();
			}	
		}
		return null;
	}

	/**
	 * Returns null when msg is null or the body has no non-empty text.
	 */
	public String getTextIfExist() {
		
		if(msg !=null){
			
			EzMsg model=getEzMsg();
			
			if(!TextUtils.isEmpty(model.getText())){
				return model.getText();
			}
		}
		
		return null;
		
	}
	public String getMsg_id() {
		return msg_id;
	}

	/**
	 * The row is found by msg_id, the server node id, not by temp_id.
	 */
	public void updateMsgStateToNotified(Context context) {
		IMDao dao = IMDao.getInstance(context);
		dao.updateMsgStateToNotified(this.msg_id);

	}

	public int getAnnotation() {
		return annotation;
	}

	public void setAnnotation(int annotation) {
		this.annotation = annotation;
	}


}
