/*
 * Moves request callbacks onto the Android main thread. respose posts a message whose what is the
 * callback code and whose obj is the payload, and handleMessage, running on the main looper, casts
 * obj and calls the matching ez method.
 */
package com.ez08.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class EzNetRequestDelegate2 extends Handler implements EzNetRequestDelegate{
	public static final int FUNC_RECIEVED = 0;
	public static final int FUNC_FAILED= 1;
	public static final int FUNC_FINISHED = 2;
	public static final int FUNC_NOTIFY = 3;
	private Object mObj;
	public EzNetHelper mNetHelper;
	public int mFunc;
	
	public EzNetRequestDelegate2()
	{
		super(Looper.getMainLooper());
	}
	
	/**
	 * mNetHelper is read only when the message is handled, so it holds the helper from the latest
	 * call.
	 */
	public void respose(EzNetHelper helper, int func, Object obj)
	{
		mNetHelper = helper;
		mObj = obj;
		mFunc = func;
		Message m = obtainMessage(func);
		m.obj = obj;
		m.sendToTarget();
	}
	
	@Override
	public void handleMessage(android.os.Message m)
	{
		if(m != null)
		{
			switch(m.what)
			{
			case FUNC_RECIEVED:
				ezReceived(mNetHelper, (EzRequest)m.obj);
				break;
			case FUNC_FAILED:
				ezFailed(mNetHelper, (EzRequest)m.obj);
				break;
			case FUNC_FINISHED:
				ezFinished(mNetHelper, (EzRequest)m.obj);
				break;
			case FUNC_NOTIFY:
				ezNotify(mNetHelper, (EzNetNotify)m.obj);
				break;
			}
		}
	}
	

}
