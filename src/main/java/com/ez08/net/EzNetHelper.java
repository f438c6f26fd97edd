/*
 * Runs one Netty TCP client connection that sends requests as packages and matches responses to
 * them by serial number. connect opens the channel, channelActive stores its context and reports
 * connectSuccess, startHandShake sends the handshake request, and handShakeSucucess marks the
 * session ready and sends the requests that send held back. Incoming bytes pass through
 * EzMessageDecoder into PakageClientHandler. It answers heartbeats and acknowledges data packages,
 * then hands each package to its request or, when no request matches, to the listeners whose
 * filter holds the package action. Idle events drive heartbeats, the handshake deadline and the
 * per-request timeouts, while the request tables and state are shared between caller threads and
 * the Netty event loop.
 */
package com.ez08.net;

import android.content.IntentFilter;
import android.util.Log;

import com.ez08.net.utils.EzLog;
import com.ez08.net.utils.EzMessageFactory;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.MessageToByteEncoder;

import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class EzNetHelper {
    private static final boolean D = true;
    /**
     * mState becomes STATE_CONNECTED in channelActive, STATE_HANDSHAKEING in startHandShake and
     * STATE_HANDSHAKEED in handShakeSucucess; connectLost, connectFailed and disconnect set it
     * back to STATE_NONE.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_HANDSHAKEING = 3;
    public static final int STATE_HANDSHAKEED = 4;
    /**
     * The number of reader-idle events in a row with nothing read that is tolerated before the
     * channel is closed.
     */
    public static final int MAX_MIS_HEARTBEAT_COUNT = 3;
    public static final int RETRY = 2;
    private static final String tag = "EzNetHelper";

    /**
     * Seconds with no read before the idle handler fires a reader-idle event.
     */
    private int TIME_OUT = 30;
    private String mHost;
    private int mPort;
    private int mState = STATE_NONE;
    private long mLastHeartBeatTime = 0;
    /**
     * Context of the current channel, used by send2Net for writes and compared in channelInactive;
     * because it is static, it is shared by every EzNetHelper instance.
     */
    private static ChannelHandlerContext mCtx;
    private EventLoopGroup mWorkerGroup;
    private Bootstrap mBootstrap;
    /**
     * Pending requests keyed by client serial number; an entry leaves when a final data package
     * arrives, on cancel, on timeout or when the table is cleared.
     */
    private Hashtable<Integer, EzRequest> mRequestTable;
    /**
     * Remaining writer-idle ticks per serial number before checkTimeOut fails the request.
     */
    private Hashtable<Integer, Integer> mTimeOutTable;
    private EzNetHelperDelegate mDelegate;
    /**
     * One filter per listener; a data package that matches no pending request goes to every
     * listener whose filter has its action.
     */
    private Hashtable<EzNetDataListener, IntentFilter> mListenerTable;
    /**
     * Reader-idle events since anything was last read; channelRead and channelActive reset it to
     * zero.
     */
    private int mMisHeartBeatCount;
    private boolean mDisconnectByClient;
    private String mErrorMsg;

    public EzNetHelper(String host, int port) {
        mHost = host;
        mPort = port;
        mTimeOutTable = new Hashtable<Integer, Integer>();
        mRequestTable = new Hashtable<Integer, EzRequest>();
        mListenerTable = new Hashtable<EzNetDataListener, IntentFilter>();
        // Pipeline order matters: inbound bytes pass the idle handler, then EzMessageDecoder turns
        // them into NetPakage objects for PakageClientHandler. A write made through the handler's
        // context travels back toward the head, so it passes NetPakageEncoder only because the
        // encoder sits before the handler.
        ChannelInitializer channelInitializer = new ChannelInitializer<SocketChannel>() {

            @Override
            protected void initChannel(SocketChannel ch) {
                ChannelPipeline channelPipeline = ch.pipeline();
                channelPipeline.addLast("encoder", new NetPakageEncoder());
                // Fires a reader-idle event after TIME_OUT seconds with no read and a writer-idle
                // event after 1 second with no write; both arrive in userEventTriggered.
                channelPipeline.addLast("idleStateHandler", new io.netty.handler.timeout.IdleStateHandler(
                        TIME_OUT, 1, 0, TimeUnit.SECONDS));
                channelPipeline.addLast(new EzMessageDecoder(),
                        new PakageClientHandler());
            }
        };
        try {
            if (mWorkerGroup == null)
                mWorkerGroup = new NioEventLoopGroup();
            if (mBootstrap == null) {
                mBootstrap = new Bootstrap();
                // TCP_NODELAY sends small packages such as heartbeats and acks at once instead of
                // holding them to batch.
                mBootstrap.group(mWorkerGroup)
                        .channel(io.netty.channel.socket.nio.NioSocketChannel.class)
                        .option(ChannelOption.TCP_NODELAY, true)
                        // 配置选项
                        .option(ChannelOption.SO_KEEPALIVE, true).handler(channelInitializer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hashtable rejects null values, so a null filter removes the listener instead of storing it;
     * otherwise the new filter replaces any old one, and a listener holds one filter at most.
     */
    public void registerListener(EzNetDataListener listener, IntentFilter filter) {//Intent 是一个动作的媒介
        if (listener != null) {
            IntentFilter temp = mListenerTable.get(listener);
            if (temp != null) {
                mListenerTable.remove(listener);
            }
            if (filter == null) {
                mListenerTable.remove(listener);
            } else
                mListenerTable.put(listener, filter);
        }
    }

    public void unregisterListener(EzNetDataListener listener) {
        mListenerTable.remove(listener);
    }

    /**
     * Dispatches a package that no pending request claimed. For EZMESSAGE data the action comes
     * from the message's "action" value, and for text from mAction; a null or empty action, or any
     * other data type, reaches no listener.
     */
    private void checkListener(EzResponseData data) {
        if (data != null) {
            String action = "";
            if (data.mDataType == EzRequest.DATA_TYPE_EZMESSAGE)
                action = data.getEzMessage().getKVData("action").getString();
            else if (data.mDataType == EzRequest.DATA_TYPE_TEXT)
                action = data.mAction;
            if (action != null && !action.equalsIgnoreCase("")) {
                EzLog.e(true, "action", action);
                // A copy of the keys lets a listener register or unregister from inside ezReceived
                // without disturbing this loop.
                List<EzNetDataListener> es = new java.util.ArrayList<EzNetDataListener>(mListenerTable.keySet());
                if (es != null && es.size() != 0) {
                    for (EzNetDataListener listener : es) {
                        IntentFilter filter = mListenerTable.get(listener);
                        if (filter != null && filter.hasAction(action))
                            listener.ezReceived(this, data);
                    }
                }
            }
        }
    }


    /**
     * 握手成功后，发送尚未发出的请求
     */
    public void handShakeSucucess() {
        mState = STATE_HANDSHAKEED;
        // Only requests whose mState is still 0 are sent here: those send() kept back before the
        // handshake. send2Net sets mState to 1, so a request already sent is not sent again.
        if (mRequestTable != null && mRequestTable.size() > 0
                ) {
            // Iterates over a copy of the serial numbers because responses handled on the network
            // thread remove entries from the table.
            List<Integer> snSet = new java.util.ArrayList<Integer>(mRequestTable.keySet());
            for (Integer sn : snSet) {
                EzRequest req = mRequestTable.get(sn);
                if (req != null && req.mState == EzRequest.REQUEST_STATE_READY)
                    send2Net(req);
            }


        }
    }

    /**
     * Registers req under a fresh serial number and returns it for use with cancel; a null request
     * returns -1 and touches neither table.
     */
    public int send(EzRequest req) {//发送一个请求
        int sn = -1;
        if (req == null)
            return -1;
        sn = EzMessageFactory.getSnClient();//获得一个request id
        req.mSn = sn;
        mRequestTable.put(sn, req);

        if (mState == STATE_HANDSHAKEED) send2Net(req); //发送数据; before the handshake handShakeSucucess sends it
        // The timeout entry is stored after sending and is added only here, so the handshake
        // request from startHandShake gets none.
        mTimeOutTable.put(sn, req.mTimeout);
        return sn;
    }

    /**
     * Removes the request and lets it run its own cancel handling. An unknown id does nothing. The
     * timeout entry stays, and when it reaches zero checkTimeOut finds no request and only drops
     * the entry.
     */
    public void cancel(int id) {//移除 请求
        EzRequest req = mRequestTable.remove(id);
        if (req != null)
            req.cancel(this);

    }

    private synchronized void clearRequestTable() {
        if (mRequestTable == null || mRequestTable.size() == 0)
            return;
        Set<Integer> set = mRequestTable.keySet();
        // Every request in the table is failed, whatever its state, and its entries are removed
        // from both tables.
        // a snapshot: failure handlers and the network thread change the table meanwhile
        for (EzRequest request : new java.util.ArrayList<EzRequest>(mRequestTable.values())) {
            mRequestTable.remove(request.mSn);
            mTimeOutTable.remove(request.mSn);
            request.failed(this);
        }
    }

    private void send2Net(EzRequest req) {//真正发送请求
        // The send time is stamped before the write, whether or not a channel exists to carry it.
        req.mState = EzRequest.REQUEST_STATE_SEND;
        req.mSendTime = System.currentTimeMillis();
        NetPakage pakage = req.getNetPakage();
        // Called only once handshaked (or for the handshake itself), when a channel exists.
        ChannelHandlerContext ctx = mCtx;
        if (ctx != null)
            ctx.writeAndFlush(pakage);
    }

    /**
     * Runs on each writer-idle event. Every counter above zero is decremented, and an entry
     * already at zero fails and removes its request; for example mTimeout 3 becomes 2, 1 and then
     * 0 over three ticks, and the request fails on the fourth tick.
     */
    private void checkTimeOut() {//检查 超时时间
        // The loop works on a copy of the keys because entries are removed while it runs.
        List<Integer> set = new java.util.ArrayList<Integer>(mTimeOutTable.keySet());
        Iterator<Integer> it = set.iterator();
        while (it.hasNext()) {
            Integer id = it.next();
            Integer time = mTimeOutTable.get(id);
            if (time == null) {
                continue;
            } else if (time > 0) {
                mTimeOutTable.put(id, time - 1);
                Log.e("write", "" + (time - 1));
            } else {
                EzRequest request = mRequestTable.get(id);
                if (request != null) {
                    request.failed(this);
                    mRequestTable.remove(id);
                }
                mTimeOutTable.remove(id);
                Log.e("write", "超时：" + id);
            }
        }
    }

    /**
     * Starts an asynchronous connect and returns true once it has started; it returns false only
     * when the host is null or empty or the port is 0. The outcome comes later, through
     * channelActive on success or connectFailed on failure.
     */
    public boolean connect() {//新建一个 连接
        boolean success = true;
        Log.i(tag, "connect: 开始建立连接....");
        EzLog.i(true, tag, "开始建立连接....");
        mDisconnectByClient = false;
        if (mHost == null || mHost.equals("") || mPort == 0)
            return false;


        try {
            // Any earlier channel is closed and its reference dropped before the new connect is
            // made.
            if (mCtx != null)
                mCtx.close();
            mCtx = null;


            mBootstrap.connect(new InetSocketAddress(mHost, mPort)).addListener(
                    new ChannelFutureListener() {

                        @Override
                        public void operationComplete(final ChannelFuture future)
                                throws InterruptedException {
                            // Success needs nothing here, because channelActive sets the state and
                            // stores the context.
                            if (future.isSuccess()) {
                                EzLog.i(true, tag, "开始建立连接....已完成，连接成功");

                            } else {
                                EzLog.i(true, tag, "开始建立连接....，连接失败");
                                // Waits 10 seconds on the callback thread before reporting the
                                // failure to the delegate.
                                Thread.sleep(10000);
                                connectFailed();
                            }
                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
            EzLog.i(true, tag, "开始建立连接....失败");
            // A connect that throws before its future exists is reported at once, without the
            // 10-second wait.
            connectFailed();

        }

        return success;
    }

    /**
     * 断开网络连接
     */
    public void disconnect() {
        // Marks the close as asked for by the client; connect sets the flag back to false.
        mDisconnectByClient = true;
        ChannelHandlerContext ctx = mCtx;
        // mCtx is cleared before ctx.close(), so the channelInactive that follows does not match it
        // and no connectLost is reported for a disconnect the client asked for.
        mCtx = null;
        if (ctx != null)
            ctx.close();

        // Pending requests are failed here, since no response can arrive once the channel is
        // closed.
        clearRequestTable();

        mState = STATE_NONE;
    }

    /**
     * Handles the channel life cycle, incoming packages and idle events on the Netty event loop,
     * writing into the helper's shared fields.
     */
    public class PakageClientHandler extends ChannelInboundHandlerAdapter {

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            super.channelActive(ctx);
            EzLog.i(true, tag, "连接激活 channelId = " + ctx.toString()
                    + "...channelActive");
            // startHandShake succeeds only from this STATE_CONNECTED state.
            mState = STATE_CONNECTED;

            // Only one channel is kept, so an older context still held is closed before this one
            // replaces it.
            if (mCtx != null)
                mCtx.close();
            mCtx = ctx;

            if (mDelegate != null)
                mDelegate.connectSuccess(EzNetHelper.this);
            mMisHeartBeatCount = 0;

        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            super.channelInactive(ctx);
            EzLog.i(true, tag, "channelInactive连接关闭成功 channelId = "
                    + ctx.toString());
            // Only the close of the current channel resets the state and reports connectLost; a
            // channel already replaced, or dropped by connect or disconnect, closes without a
            // report.
            if (mCtx != null && mCtx == ctx) {
                mCtx = null;
                mState = STATE_NONE;
                connectLost();
            }
        }

        public void channelRead(ChannelHandlerContext ctx, Object obj) throws Exception {

            // Passes the message on to any later handler before handling it here.
            super.channelRead(ctx, obj);
            if (obj != null && obj instanceof NetPakage) {
                mMisHeartBeatCount = 0;//清空未响应心跳次数
                NetPakage pack = (NetPakage) obj; //接受数据
                switch (pack.flag) {
                    case NetPakage.NETPAKAGE_TYPE_HEARTBEAT: //心跳
                        NetPakage heart = new NetPakage(NetPakage.NETPAKAGE_TYPE_HEARTBEAT_RESPONSE);
                        ctx.writeAndFlush(heart);
                        EzLog.i(true, tag, "收到一个心跳...");
                        break;
                    case NetPakage.NETPAKAGE_TYPE_HEARTBEAT_RESPONSE:  //心跳回应
                        EzLog.i(true, tag, "收到一个心跳回应...");
                        break;
                    case NetPakage.NETPAKAGE_TYPE_CONFIRM:
                        // A confirm package names the serial number of a request the server
                        // received; the request stays in the table to wait for data.
                        EzRequest r = mRequestTable.get(pack.sn);
                        EzLog.i(true, tag, "收到一个确认包..." + "sn=" + pack.sn);
                        if (r != null)
                            r.serverConfirmed(EzNetHelper.this);
                        break;
                    case NetPakage.NETPAKAGE_TYPE_DATA://收到一个数据包
                        EzRequest req = mRequestTable.get(pack.sn);//获得 requset的 id
                        EzLog.i(true, tag, "收到一个数据包..." + "sn=" + pack.sn + Thread.currentThread());
                        //向服务器发送应答包
                        NetPakage ack = new NetPakage(NetPakage.NETPAKAGE_TYPE_CONFIRM);
                        // The ack copies sn, childSn and action from the data package, and it is
                        // written before the request or the listeners see the data.
                        ack.sn = pack.sn;
                        ack.childSn = pack.childSn;
                        ack.action = pack.action;

                        ctx.writeAndFlush(ack);

                        boolean isFinal = false;
                        EzResponseData data = new EzResponseData(pack.contentType,
                                pack.content, ack.action);//反馈请求结果的封装类

                        if (req != null) {
                            // Bit 0x4000 of childFlag marks the last response: childFlag 0x4001 is
                            // final and removes the request, while 0x0001 leaves it waiting for
                            // more packages.
                            isFinal = (pack.childFlag & 0x4000) != 0;
                            req.response(EzNetHelper.this, data, isFinal);
                            if (isFinal)
                                mRequestTable.remove(pack.sn);
                        } else {
                            // A package whose sn matches no pending request, including one for a
                            // request already finished, cancelled or timed out, goes to the
                            // listeners by its action.
                            checkListener(data);
                        }

                        break;
                }

            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            // The exception is passed on along the pipeline and then the channel closes; if it is
            // the current channel, channelInactive reports connectLost.
            super.exceptionCaught(ctx, cause);
            EzLog.i(true, tag, "连接异常,关闭连接，不做其它操作...exceptionCaught");
            cause.printStackTrace();
            ctx.close();
            // Keeps the cause for getErrorMsg after ctx.close() is called.
            mErrorMsg = cause.getLocalizedMessage();
        }

        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
            if (evt instanceof io.netty.handler.timeout.IdleStateEvent) {
                // If cast to IdleStateEvent
                mErrorMsg = "";
                io.netty.handler.timeout.IdleStateEvent event = (io.netty.handler.timeout.IdleStateEvent) evt;
                if (event.state() == io.netty.handler.timeout.IdleState.READER_IDLE) {
                    EzLog.i(true, tag, "定时心跳间隔触发...userEventTriggered" + ctx.channel());
                    // Records when the reader-idle event fired, not when a heartbeat arrived;
                    // getLastHeartBeatTime returns this value.
                    mLastHeartBeatTime = System.currentTimeMillis();
                    // A heartbeat is sent only after the handshake, but the missed count rises
                    // either way.
                    if (mState == STATE_HANDSHAKEED)
                        ctx.writeAndFlush(new NetPakage(NetPakage.NETPAKAGE_TYPE_HEARTBEAT));
                    mMisHeartBeatCount++;
                    // The count must exceed MAX_MIS_HEARTBEAT_COUNT, so the fourth idle event in a
                    // row with nothing read (4 > 3) calls ctx.close().
                    if (mMisHeartBeatCount > MAX_MIS_HEARTBEAT_COUNT) {
                        EzLog.i(true, tag,
                                "userEventTriggered定时心跳接收失败超过三次，断开网络..."
                                        + ctx.channel());
                        mMisHeartBeatCount = 0;// 闲置多次，关闭掉该连接

                        ctx.close();
                    }
                    //握手未完成则关闭连接
                    if (getState() != EzNetHelper.STATE_HANDSHAKEED) {
                        // The handshake must therefore finish within TIME_OUT seconds of the last
                        // read, or the first reader-idle event closes the channel.
                        Log.e("conn", "握手超时，关闭连接");

                        ctx.close();
                    }

                } else if (event.state() == io.netty.handler.timeout.IdleState.WRITER_IDLE) {
                    // Fires after 1 second without a write, so each pending timeout counts down
                    // once in every such second.
                    checkTimeOut();
                }
            } else {
                // Any user event other than the idle event calls ctx.close(), and its class name is
                // kept as the error message.
                Log.e(tag, evt.getClass().getCanonicalName() + ",异常，断开连接");
                ctx.close();
                mErrorMsg = evt.getClass().getCanonicalName();
            }

        }


    }

    public class EzMessageDecoder extends io.netty.handler.codec.ByteToMessageDecoder {

        @Override
        protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
            try {
                int msglength = in.readableBytes();

                if (msglength >= 1) {

                    // Marks the start of the frame so an incomplete one can be rewound with
                    // resetReaderIndex and decoded again when more bytes arrive.
                    in.markReaderIndex();

                    short actionLength = 0;
                    int id = 0;
                    short childId = 0;
                    short childFlag = 0;

                    byte flag = in.readByte();

                    switch (flag) {
                        case NetPakage.NETPAKAGE_TYPE_HEARTBEAT:
                            NetPakage pHeart1 = new NetPakage(
                                    flag);
                            out.add(pHeart1);

                            break;
                        case NetPakage.NETPAKAGE_TYPE_HEARTBEAT_RESPONSE:
                            NetPakage pHeart2 = new NetPakage(
                                    flag);
                            out.add(pHeart2);

                            break;
                        case NetPakage.NETPAKAGE_TYPE_CONFIRM:
                            // 8 bytes: the int id plus the two shorts.
                            if (in.readableBytes() < 8) {
                                in.resetReaderIndex();
                                break;
                            }
                            id = in.readInt();   //request id
                            childFlag = in.readShort();
                            childId = in.readShort();

                            NetPakage pComfirm = new NetPakage(
                                    flag, id, childFlag, childId);

                            out.add(pComfirm);

                            break;
                        case NetPakage.NETPAKAGE_TYPE_DATA:
                            if (in.readableBytes() < 8) {
                                in.resetReaderIndex();
                                break;
                            }
                            id = in.readInt();
                            childFlag = in.readShort();
                            childId = in.readShort();

                            if (in.readableBytes() < 2) {
                                in.resetReaderIndex();
                                break;
                            }
                            actionLength = in.readShort();
                            // A negative length, the short being read as signed, discards every
                            // byte left in the buffer.
                            if (actionLength < 0) {
                                in.skipBytes(in.readableBytes());
                                break;
                            }
                            if (in.readableBytes() < actionLength) {
                                in.resetReaderIndex();
                                break;
                            }
                            byte[] action = new byte[actionLength];
                            in.readBytes(action);
                            String actionStr = new String(action, "UTF-8");
                            // 5 bytes: the content-type byte and the int content length.
                            if (in.readableBytes() < 5) {
                                in.resetReaderIndex();
                                break;
                            }
                            byte ctype = in.readByte();
                            int contentLength = in.readInt();

                            if (contentLength < 0) {
                                in.skipBytes(in.readableBytes());
                                break;
                            }

                            if (in.readableBytes() < contentLength) {
                                in.resetReaderIndex();
                                break;
                            }

                            byte[] content = new byte[contentLength];

                            in.readBytes(content);

                            NetPakage pack;
                            pack = new NetPakage(flag,
                                    id, childFlag, childId, actionStr, ctype,
                                    content);

                            out.add(pack);
                            break;
                        default:
                            // An unknown flag emits nothing and passes every remaining byte count
                            // to in.skipBytes.
                            in.skipBytes(in.readableBytes());

                    }
                }
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }

        // 原样抛出受检异常（如编码异常）
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
            // The cast to T is erased, so the throwable escapes with its own type and the method
            // never returns.
            throw (T) t;
        }

    }

    public class NetPakageEncoder extends MessageToByteEncoder<NetPakage> {
        @Override
        protected void encode(ChannelHandlerContext ctx, NetPakage msg, ByteBuf out) {
            // The package writes its own bytes into out; the encoder adds no framing of its own.
            if (msg instanceof NetPakage)
                msg.socketWrite(out);
        }

    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public long getLastHeartBeatTime() {
        return mLastHeartBeatTime;
    }

    /**
     * Takes effect only for channels initialized after the call, because initChannel reads
     * TIME_OUT at that time.
     */
    public void setTimeOut(int t) {
        TIME_OUT = t;
    }

    public int getState() {
        return mState;
    }


    /**
     * Sends the handshake request at once without going through send, but only from
     * STATE_CONNECTED; otherwise it returns false and registers nothing, though a serial number is
     * still drawn. On success the request enters mRequestTable with no timeout entry and the state
     * becomes STATE_HANDSHAKEING.
     */
    public boolean startHandShake(String accessToken,
                                  EzNetRequestDelegate delegate) {
        boolean success = false;
        EzRequest req = new EzRequest("ez08.chat.connect", accessToken,
                0, 0, 0, delegate);
        int sn = EzMessageFactory.getSnClient();
        req.mSn = sn;
        if (mState == STATE_CONNECTED) {
            mState = STATE_HANDSHAKEING;
            mRequestTable.put(sn, req);
            send2Net(req);
            success = true;
        }

        return success;
    }


    /**
     * Resets the state and tells the delegate, if one is set, that the current channel closed.
     */
    private void connectLost() {
        mState = STATE_NONE;
        if (mDelegate != null)
            mDelegate.connectLost(EzNetHelper.this);
    }

    /**
     * Reached from a failed connect future or from an exception thrown by connect.
     */
    private void connectFailed() {
        mState = STATE_NONE;
        if (mDelegate != null)
            mDelegate.connectFail(EzNetHelper.this);
    }

    /**
     * This delegate receives connectSuccess, connectLost and connectFail; with none set, these
     * events reach no one.
     */
    public void setHelperDelegate(EzNetHelperDelegate delegate) {
        mDelegate = delegate;
    }
}
