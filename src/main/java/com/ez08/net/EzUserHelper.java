/*
 * Builds and sends the signed handshake for a connection and turns the server's answer into
 * IShakeHandResult calls. shakeHand stores the callback and the EzNetHelper in fields that the
 * shared delegate later reads, so each call replaces the target of any earlier handshake. On
 * success the delegate sets isHandShaked and tells EzNetHelper through handShakeSucucess. The
 * class also holds session values (token, tid, cid, extension map) and static file-reading helpers
 * that getMac uses to find a MAC address.
 */
package com.ez08.net;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.net.utils.EzLog;
import com.ez08.net.utils.EzMessage;
import com.ez08.tools.DeviceUtils;
import com.ez08.tools.MD5;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EzUserHelper {

	private static final String tag = "EzUserHelper";
	private static final boolean D = true;

	private String mToken;
	private String mTid;
	
	private String mCid;

	private EzNetHelper mNetHelper;

	private boolean isHandShaked;
	private boolean isLogon;
	private IShakeHandResult mShakeHandResult;
	private HashMap<String,String> extInfo;

	public String getCid() {
		return mCid;
	}

	public void setCid(String cid) {
		this.mCid = cid;
	}

	/**
	 * 设置扩展属性
	 * 
	 * @param ext
	 */
	public void setExtInfo(HashMap<String,String> ext) {
		this.extInfo = ext;
	}
	
	public void login(EzNetHelper pair, Intent data) {
		EzMessage req = new EzMessage();
	}

	private void createHandShakeMessage(EzNetHelper pair) {
		
	}
	
	/**
	 * Shared by every handshake sent from this instance; it reports to whatever mShakeHandResult
	 * and mNetHelper the latest shakeHand call stored.
	 */
	EzNetRequestDelegate2 delegate = new EzNetRequestDelegate2() {

		@Override
		public void ezFinished(EzNetHelper helper, EzRequest ezRequest) {
			if (D)
				EzLog.i(D, tag, "ezFinished"+"握手成功...");
			// A finished reply counts as success whatever its body contains; only ezReceived reads
			// the code.
			isHandShaked = true;
			mNetHelper.handShakeSucucess();
			if (mShakeHandResult != null) {
				mShakeHandResult.success();
			}
		}

		@Override
		public void ezFailed(EzNetHelper helper, EzRequest ezRequest) {
			if (D)
				EzLog.i(D, tag, "ezFailed"+"握手失败...");
			// Failed with no reply at all (lost connection): -1, as no server code. A handshake
			// that was answered is failed too when its connection later closes; that is no news.
			if (mShakeHandResult != null && ezRequest.getResponseData() == null) {
				mShakeHandResult.failed(-1);
			}
		}

		@Override
		public void ezNotify(EzNetHelper helper, EzNetNotify ezNotify) {
			if (D)
				EzLog.i(D, tag, "ezNotify"+"握手失败...");
		}

		@Override
		public void ezReceived(EzNetHelper helper, EzRequest ezRequest) {
				// 检查返回
				try{
				// Reads only the first response piece, expecting a JSON object whose "code" is 0
				// on success. An empty body triggers no callback, and a body that is not JSON or
				// has no "code" is only printed, with no callback either.
				if (ezRequest != null && ezRequest.getResponseData() != null) {
					EzResponseData erd = ezRequest.getResponseData();
					String msg = new String(erd.mData);
					if (!TextUtils.isEmpty(msg)) {
						JSONObject object = new JSONObject(msg);
						int code = object.getInt("code");
						if (code == 0) {
							if (D)
								EzLog.i(D, tag, "ezReceived"+"握手成功...");
							isHandShaked = true;
							mNetHelper.handShakeSucucess();
							if (mShakeHandResult != null) {
								mShakeHandResult.success();
							}
						} else {
							if (mShakeHandResult != null) {
								// The server's own code is passed through, such as one of the
								// IShakeHandResult error constants.
								mShakeHandResult.failed(code);
							}
						}
					}
				}
				}catch (JSONException e) {
					e.printStackTrace();
				}
		}

	};

	public boolean shakeHand(Application context, EzNetHelper pair, Bundle parm,
			IShakeHandResult handShakeResult) {
		boolean sended = false;
				// Stored before sending so the delegate can report to this caller and this
				// connection.
				mShakeHandResult = handShakeResult;
				mNetHelper = pair;

				// mac地址
				String mac = DeviceUtils.getMacAddr(context);

				// 登录广播
				final Intent loginIntent = new Intent("ez08.chat.connect");

				// 获取登录信息
				String uid = parm.getString("uid");
				String appid = parm.getString("appid");
				int type = parm.getInt("type");
				long time = System.currentTimeMillis();
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("uid", uid);
					jsonObject.put("appid", appid);
					// The signature is the MD5 of uid, appid, time and the secret key joined as
					// text. For uid "u1", a null appid and time 5 the source starts "u1null5". In
					// that case JSONObject.put stores no appid key at all, while the sign source
					// still contains the text null.
					String signSource = uid+appid+time+EzAuthHelper.getSecretKey(); 
					jsonObject.put("sign", MD5.getMd5(signSource));
					jsonObject.put("time", time);
					//转大写
					jsonObject.put("macaddr", mac.toUpperCase());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				String json = jsonObject.toString();
				
				Log.d("handshake", json);
				// The result says only whether the request was handed to EzNetHelper; the server's
				// verdict arrives later through the delegate.
				sended = mNetHelper.startHandShake(json, delegate);

			return sended;
	}

	public static String loadFileAsString(String userfile) throws IOException {
		StringBuilder sb = new StringBuilder();
		FileReader fileReader = new FileReader(userfile);
		sb.append(loadReaderAsString(fileReader));
		fileReader.close();
		return sb.toString();
	}

	/**
	 * Reads 4096 chars at a time until read returns -1; a read of 0 adds nothing and the loop goes
	 * on.
	 */
	public static String loadReaderAsString(Reader reader) throws IOException {
		StringBuilder sb = new StringBuilder();
		char[] chars = new char[4096];
		int count = reader.read(chars);
		while (count >= 0) {
			sb.append(chars, 0, count);
			count = reader.read(chars);
		}
		return sb.toString();
	}

	public HashMap<String, String> getExtInfo() {
		return extInfo;
	}

	public boolean isHandShaked() {
		return isHandShaked;
	}

	public boolean isLogon() {
		return isLogon;
	}

	public String getMac() {
		String MacAddress = "";
		String str = "";

		Process pp = null;
		LineNumberReader input = null;
		try {
			// Takes the first line printed for wlan0, trimmed, and leaves it as printed, without
			// changing case.
			pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			input = new LineNumberReader(ir);

			for (; null != str;) {
				str = input.readLine();
				if (str != null) {
					MacAddress = str.trim();// 去空格
					break;
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (pp != null) {
				pp.destroy();
			}
		}

		// Falls back to eth0 only when wlan0 gave nothing. That value is uppercased and cut to 17
		// chars, the length of six two-digit hex groups plus five colons. A shorter file makes
		// substring throw, the exception is printed, and the empty result stays.
		if (MacAddress == null || "".equals(MacAddress)) {
			try {
				String sMacHardAddress = null;
				String str_db = "/sys/class/net/eth0/address";
				sMacHardAddress = loadFileAsString(str_db);
				sMacHardAddress = sMacHardAddress.toUpperCase().substring(0, 17);
				MacAddress = sMacHardAddress;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return MacAddress;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		this.mToken = token;
	}

	public String getTid() {
		return mTid;
	}

	public void setTid(String tid) {
		this.mTid = tid;
	}

	public void setNetHelper(EzNetHelper mNetHelper) {
		this.mNetHelper = mNetHelper;
	}

	public interface IShakeHandResult {

		void success();

		void failed(final int error);

		int ERROR_KICKED_OUT = -2001;
		int ERROR_INVALID_UID = -2002;
		int ERROR_SIGN_INVALID = -2003;
		int ERROR_ILLEGAL_PARAMETER = -1000;

	}
}
