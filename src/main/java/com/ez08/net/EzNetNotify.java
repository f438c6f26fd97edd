/*
 * Carries one notification about a request: its type code, the request itself, and a progress
 * value set after construction.
 */
package com.ez08.net;

public class EzNetNotify {
	//发送成功
	public static final int NOTIFY_TYPE_SEND_SUCCESS = 0;
	//服务器收到消息
	public static final int NOTIFY_TYPE_SERVER_RECEIVED = 1;
	//进度通知
	public static final int NOTIFY_TYPE_PRECESS = 2;
	public int mType;
	public EzRequest mRequest;
	public float mPrecess;
	
	public EzNetNotify(EzRequest req, int type)
	{
		mType = type;
		mRequest = req;
	}
}
