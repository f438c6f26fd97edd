// Stand-in for the app's push server: the TCP socket EzPushHelper/EzNetHelper connect to, speaking
// their frame protocol (FE data, FD confirm, FC heartbeat, FB heartbeat reply), on plain java.net.
package stubserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The push socket. A client shakes hands with "ez08.chat.connect" ({uid, appid, sign, time,
 * macaddr}; sign = MD5(uid + appid + time + the user's secret key)) and is answered {"code":0},
 * or -2002 (unknown uid) / -2003 (bad sign) / -1000 (not JSON). Heartbeats are answered, data
 * frames confirmed, other requests answered {"code":0} once handshaked (-1000 before). When a
 * message for a user reaches the HTTP server, {@link #push} sends "ez08.chat.message" to each of
 * that user's handshaked connections.
 * Port: system property "stubserver.pushPort"; else 18081 (res/values socket_port) beside the
 * default HTTP port, else the HTTP port + 100.
 */
final class PushServer {

    static final String PORT_PROPERTY = "stubserver.pushPort";
    static final int DEFAULT_PORT = 18081;
    /** Key under which the listening socket is kept, so a start in another class loader can close it. */
    private static final String INSTANCE_KEY = "stubserver.pushInstance";

    static final byte DATA = (byte) 0xFE;
    static final byte CONFIRM = (byte) 0xFD;
    static final byte HEARTBEAT = (byte) 0xFC;
    static final byte HEARTBEAT_REPLY = (byte) 0xFB;
    /** childFlag bit of the last frame of a reply. */
    static final short FINAL = 0x4000;
    static final byte TYPE_TEXT = 2;

    static final String ACTION_CONNECT = "ez08.chat.connect";
    static final String ACTION_MESSAGE = "ez08.chat.message";

    private static ServerSocket socket;
    private static final List<Conn> conns = new CopyOnWriteArrayList<Conn>();
    /** Server-side sns count down from -1, so they never meet the client's (positive) ones. */
    private static int serverSn = 0;

    private PushServer() {
    }

    static int port() {
        int http = StubServer.port();
        return Integer.getInteger(PORT_PROPERTY, http == StubServer.DEFAULT_PORT ? DEFAULT_PORT : http + 100);
    }

    static synchronized void start() throws IOException {
        stop();
        Object old = System.getProperties().get(INSTANCE_KEY);
        if (old instanceof java.io.Closeable) ((java.io.Closeable) old).close();
        socket = StubServer.bind(() -> {
            ServerSocket s = new ServerSocket();
            s.setReuseAddress(true);
            s.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port()), 50);
            return s;
        });
        System.getProperties().put(INSTANCE_KEY, socket);
        final ServerSocket ss = socket;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!ss.isClosed()) {
                    try {
                        Socket s = ss.accept();
                        Conn c = new Conn(s);
                        conns.add(c);
                        c.start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, "pushserver-accept");
        t.setDaemon(true);
        t.start();
    }

    static synchronized void stop() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            if (System.getProperties().get(INSTANCE_KEY) == socket) System.getProperties().remove(INSTANCE_KEY);
            socket = null;
        }
        // Connections already made are left for their client to end: cut here, they would make
        // an app whose statics outlive the test class reconnect into the tests of the next one.
        conns.clear();
    }

    /** Sends "ez08.chat.message" with content {chatid, msgid} to every handshaked connection of uid. */
    static void push(String uid, String chatId, String msgId) {
        String content = "{\"chatid\":\"" + chatId + "\",\"msgid\":\"" + msgId + "\"}";
        for (Conn c : conns) {
            if (uid.equals(c.uid)) {
                c.send(DATA, nextServerSn(), FINAL, (short) 0, ACTION_MESSAGE, content);
                StubServer.log("push " + ACTION_MESSAGE + " to uid " + uid + " (chat " + chatId + ", msg " + msgId + ")");
            }
        }
    }

    /** The uids with a handshaked connection. */
    static List<String> connectedUids() {
        List<String> l = new ArrayList<String>();
        for (Conn c : conns) if (c.uid != null && !l.contains(c.uid)) l.add(c.uid);
        return l;
    }

    private static synchronized int nextServerSn() {
        serverSn = serverSn == Integer.MIN_VALUE ? -1 : serverSn - 1;
        return serverSn;
    }

    /** One client connection and its reading thread. */
    private static final class Conn extends Thread {
        final Socket s;
        final DataOutputStream out;
        volatile String uid;

        Conn(Socket s) throws IOException {
            super("pushserver-conn");
            setDaemon(true);
            this.s = s;
            this.out = new DataOutputStream(s.getOutputStream());
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (true) {
                    byte flag = in.readByte();
                    if (flag == HEARTBEAT) {
                        sendByte(HEARTBEAT_REPLY);
                    } else if (flag == HEARTBEAT_REPLY) {
                        // answer to a heartbeat of ours
                    } else if (flag == CONFIRM) {
                        in.readInt();
                        in.readShort();
                        in.readShort();
                    } else if (flag == DATA) {
                        int sn = in.readInt();
                        in.readShort();
                        short childSn = in.readShort();
                        byte[] action = new byte[in.readUnsignedShort()];
                        in.readFully(action);
                        byte type = in.readByte();
                        byte[] content = new byte[in.readInt()];
                        in.readFully(content);
                        confirm(sn, childSn);
                        request(sn, new String(action, StandardCharsets.UTF_8), type, content);
                    } else {
                        break; // not a frame of this protocol
                    }
                }
            } catch (IOException | RuntimeException e) {
                // connection closed, or a frame that is not of this protocol (negative length)
            } finally {
                close();
                conns.remove(this);
            }
        }

        private void request(int sn, String action, byte type, byte[] content) {
            if (ACTION_CONNECT.equals(action)) {
                int code = handshake(new String(content, StandardCharsets.UTF_8));
                // The code-checked answer is a frame that is not the final one (EzUserHelper reads
                // it in ezReceived).
                send(DATA, sn, (short) 0, (short) 0, action, "{\"code\":" + code + "}");
                StubServer.log("push handshake -> " + code + (uid != null ? " (uid " + uid + ")" : ""));
            } else {
                send(DATA, sn, FINAL, (short) 0, action, "{\"code\":" + (uid != null ? 0 : -1000) + "}");
            }
        }

        private int handshake(String json) {
            Map<String, Object> m;
            try {
                Object o = Json.parse(json);
                if (!(o instanceof Map)) return -1000;
                @SuppressWarnings("unchecked") Map<String, Object> mm = (Map<String, Object>) o;
                m = mm;
            } catch (RuntimeException e) {
                return -1000;
            }
            String u = str(m.get("uid"));
            synchronized (Store.LOCK) {
                Map<String, Object> user = u == null ? null : Store.get().entity("user", u);
                if (user == null) return -2002;
                String expected = md5(u + str(m.get("appid")) + str(m.get("time")) + str(user.get("secretkey")));
                if (!expected.equals(str(m.get("sign")))) return -2003;
            }
            uid = u;
            return 0;
        }

        private static String str(Object o) {
            if (o instanceof Double && ((Double) o) == Math.floor((Double) o)) return String.valueOf(((Double) o).longValue());
            return String.valueOf(o);
        }

        private void confirm(int sn, short childSn) {
            synchronized (out) {
                try {
                    out.writeByte(CONFIRM);
                    out.writeInt(sn);
                    out.writeShort(0);
                    out.writeShort(childSn);
                    out.flush();
                } catch (IOException e) {
                    close();
                }
            }
        }

        private void sendByte(byte b) {
            synchronized (out) {
                try {
                    out.writeByte(b);
                    out.flush();
                } catch (IOException e) {
                    close();
                }
            }
        }

        void send(byte flag, int sn, short childFlag, short childSn, String action, String content) {
            byte[] a = action.getBytes(StandardCharsets.UTF_8);
            byte[] c = content.getBytes(StandardCharsets.UTF_8);
            synchronized (out) {
                try {
                    out.writeByte(flag);
                    out.writeInt(sn);
                    out.writeShort(childFlag);
                    out.writeShort(childSn);
                    out.writeShort(a.length);
                    out.write(a);
                    out.writeByte(TYPE_TEXT);
                    out.writeInt(c.length);
                    out.write(c);
                    out.flush();
                } catch (IOException e) {
                    close();
                }
            }
        }

        void close() {
            uid = null;
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
