/*
 * Holds one outgoing request together with the replies gathered for it. Each constructor turns its
 * payload into bytes and records the data type, and getNetPakage copies sn, action, bytes and type
 * into a NetPakage for sending. As replies and notices come in, response, failed, cancel and
 * serverConfirmed forward them to the delegate: an EzNetRequestDelegate2 gets them through its
 * single respose method with a FUNC code, and any other delegate through the matching ezFinished,
 * ezFailed, ezReceived or ezNotify method.
 */
package com.ez08.net;

import com.ez08.net.utils.EzMessage;

import java.util.Vector;

public class EzRequest {

    // 对象状态定义
    public static final int RESULT_SUCCESSED = 0;
    public static final int RESULT_CANCELED = 1;

    // 请求的状态
    public static final int REQUEST_STATE_READY = 0;
    public static final int REQUEST_STATE_SEND = 1;
    public static final int REQUEST_STATE_SEVER_RECEIVED = 2;
    public static final int REQUEST_STATE_RESPONSE_RECEIVED = 3;

    // 数据类型定义
    public static final byte DATA_TYPE_EZMESSAGE = 0x0;    // EzMessage protobuf对象
    public static final byte DATA_TYPE_JSON = 0x1;        // json字符串
    public static final byte DATA_TYPE_TEXT = 0x2;        // ANSI文本字符串

    // 请求对象
    public EzRequest mRequest;

    // 请求序列号
    public int mSn;

    // 请求对象的状态
    public int mState;

    // 回调句柄
    EzNetRequestDelegate mHandler;

    // 请求执行结果
    public int mResult;

    // 请求的action
    public String mAction;

    // 请求的ProtoBuf二进制数据
    public byte[] mData;

    // 请求的数据类型
    public byte mDataType;

    // 请求的序类号
    public int mEnp;

    // 请求的超时时间
    public int mTimeout;

    // 请求的what值
    public int mWhat;

    // 发送时间
    public long mSendTime;

    // 非公有

    // 消息对应列表
    private Vector<EzResponseData> mResponseDatas;

    /**
     * 录入参数创造一个请求体
     *
     * @param action   action
     * @param mo       protobuf消息对象
     * @param enp      回应序列号
     * @param timeout  超时
     * @param delegate delegate
     */
    public EzRequest(String action, EzMessage mo, int what, int enp, int timeout, EzNetRequestDelegate delegate) {
        // A null mo throws NullPointerException from serializeToPB.
        mDataType = DATA_TYPE_EZMESSAGE;
        byte[] data = mo.serializeToPB();
        init(action, data, what, enp, timeout, delegate);
    }

    /**
     * 请求json字符串
     *
     * @param action   action
     * @param mo       protobuf消息对象
     * @param enp      回应序列号
     * @param timeout  超时
     * @param delegate delegate
     * @param dataType 数据类型
     */
    public EzRequest(String action, EzMessage mo, int what, int enp, int timeout, EzNetRequestDelegate delegate, int dataType) {
        // The int is narrowed to a byte, so 1 gives DATA_TYPE_JSON while 256 would wrap to 0.
        mDataType = (byte) dataType;
        byte[] data = mo.serializeToPB();
        init(action, data, what, enp, timeout, delegate);
    }

    /**
     * 录入参数创造一个请求体
     *
     * @param action   action
     * @param data     消息的二进制数据
     * @param enp      回应序列号
     * @param timeout  超时
     * @param delegate delegate
     */
    public EzRequest(String action, String data, int what, int enp, int timeout, EzNetRequestDelegate delegate) {
        mDataType = DATA_TYPE_TEXT;
        // Uses the platform default charset, which is UTF-8 on Android; a null string throws
        // NullPointerException.
        byte[] b = data.getBytes();
        init(action, b, what, enp, timeout, delegate);
    }

    public void init(String action, byte[] data, int what, int enp, int timeout, EzNetRequestDelegate delegate) {
        this.mAction = action;
        this.mData = data;
        this.mWhat = what;
        this.mEnp = enp;
        this.mTimeout = timeout;
        this.mHandler = delegate;
    }

    /**
     * Marks the result as canceled before notifying, so the delegate sees mResult ==
     * RESULT_CANCELED inside its failure callback.
     */
    public void cancel(EzNetHelper pair) {
        this.mResult = RESULT_CANCELED;
        this.failed(pair);
    }

    public NetPakage getNetPakage() {
        NetPakage pakage = new NetPakage(NetPakage.NETPAKAGE_TYPE_DATA);
        pakage.sn = mSn;
        pakage.action = mAction;
        pakage.content = mData;
        pakage.contentType = mDataType;
        return pakage;
    }

    /**
     * 获取一个确定的返回点数据。如果有多个返回对象则返回第一个数据
     *
     * @return 返回的数据
     */
    public EzResponseData getResponseData() {
        // Returns the first response piece even when more have arrived, and null before any reply.
        if (this.mResponseDatas != null && this.mResponseDatas.size() > 0) {
            return this.mResponseDatas.elementAt(0);
        } else {
            return null;
        }
    }

    /**
     * 获取该请求的所有返回
     *
     * @return 当多个返回片时的返回树
     */
    public Vector<EzResponseData> getResponseDatas() {
        return this.mResponseDatas;
    }

    public void finished(EzNetHelper pair) {
        if (this.mHandler != null) {
            if (this.mHandler instanceof EzNetRequestDelegate2) {
                // 扩展委托
                ((EzNetRequestDelegate2) this.mHandler).respose(pair, EzNetRequestDelegate2.FUNC_FINISHED, this);
            } else {
                this.mHandler.ezFinished(pair, this);
            }
        }
    }

    public void failed(EzNetHelper pair) {
        if (this.mHandler != null) {
            if (this.mHandler instanceof EzNetRequestDelegate2) {
                // 扩展委托
                ((EzNetRequestDelegate2) this.mHandler).respose(pair, EzNetRequestDelegate2.FUNC_FAILED, this);
            } else {
                this.mHandler.ezFailed(pair, this);
            }
        }
    }

    public void received(EzNetHelper pair) {
        if (this.mHandler != null) {
            if (this.mHandler instanceof EzNetRequestDelegate2) {
                // 扩展委托
                ((EzNetRequestDelegate2) this.mHandler).respose(pair, EzNetRequestDelegate2.FUNC_RECIEVED, this);
            } else {
                this.mHandler.ezReceived(pair, this);
            }
        }
    }

    /**
     * Each call appends one response piece and marks the result successful. isFinished selects
     * finished for the last piece and received for a partial one, so a delegate can be called
     * several times for one request.
     */
    public void response(EzNetHelper pair, EzResponseData res, boolean isFinished) {
        if (this.mResponseDatas == null) {
            this.mResponseDatas = new Vector<EzResponseData>();
        }
        this.mResponseDatas.add(res);
        this.mResult = RESULT_SUCCESSED;

        if (isFinished) {
            this.finished(pair);    // 数据接受完毕
        } else {
            this.received(pair);
        }

    }

    public void sendNotify(EzNetHelper pair, EzNetNotify en) {
        // Quietly ignores a null notice or a request without a delegate.
        if (en == null || this.mHandler == null)
            return;

        // Links the notice back to this request so the delegate can find which request it
        // concerns.
        en.mRequest = this;

        if (this.mHandler instanceof EzNetRequestDelegate2) {
            // 扩展委托
            ((EzNetRequestDelegate2) this.mHandler).respose(pair, EzNetRequestDelegate2.FUNC_NOTIFY, en);
        } else {

            this.mHandler.ezNotify(pair, en);
        }
    }

    public void serverConfirmed(EzNetHelper pair) {
        // Turns the server's receipt acknowledgement into a NOTIFY_TYPE_SERVER_RECEIVED notice for
        // the delegate.
        EzNetNotify en = new EzNetNotify(this, EzNetNotify.NOTIFY_TYPE_SERVER_RECEIVED);
        this.sendNotify(pair, en);
    }

    @Override
    public String toString() {
        return "EzRequest{" +
                "mResult=" + mResult +
                ", mAction='" + mAction + '\'' +
                ", mWhat=" + mWhat +
                ", mSn=" + mSn +
                '}';
    }
}
