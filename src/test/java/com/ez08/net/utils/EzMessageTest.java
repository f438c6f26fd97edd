/*
 * Exercises the push wire format with Netty's EmbeddedChannel, which runs handlers in memory
 * without a socket. The message helper writes protobuf bytes by hand and push wraps them in a
 * NetPakage; the encoder turns that into a frame and the decoder parses it back. The full client
 * pipeline also dispatches a push to a listener and answers with a confirm frame. The remaining
 * tests cover turning a message into an Intent and refusing a message that is cut short.
 */
package com.ez08.net.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.ez08.net.EzNetDataListener;
import com.ez08.net.EzNetHelper;
import com.ez08.net.EzResponseData;
import com.ez08.net.NetPakage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import io.netty.buffer.ByteBuf;
import io.netty.channel.embedded.EmbeddedChannel;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EzMessageTest {

    /** An EzMessage on the wire: repeated { key = 1; value = 2 } as field 1. */
    private static byte[] message(String... kv) throws Exception {
        // Each pair becomes tag 0x0A (field 1, length-delimited) and a length, then tag 0x0A with
        // the key and tag 0x12 with the value, each with its own length. The entry length is 4
        // plus both strings, counting the two inner tags and two length bytes; for "chatid","5"
        // that is 4+6+1 = 11, giving 0A 0B 0A 06 chatid 12 01 5. Each length is one byte, which is
        // a valid varint only below 128, so keys and values must stay short; an odd number of
        // arguments runs past the array.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < kv.length; i += 2) {
            byte[] k = kv[i].getBytes("UTF-8");
            byte[] v = kv[i + 1].getBytes("UTF-8");
            out.write(0x0A);
            out.write(4 + k.length + v.length);
            out.write(0x0A);
            out.write(k.length);
            out.write(k);
            out.write(0x12);
            out.write(v.length);
            out.write(v);
        }
        return out.toByteArray();
    }

    private static NetPakage push(byte[] content) {
        // Sequence 42 and child sequence 3 are the values the tests read back from the decoded
        // frame and from the confirm.
        return new NetPakage(NetPakage.NETPAKAGE_TYPE_DATA, 42, (short) 0, (short) 3,
                "ez08.chat.message", (byte) 0, content);
    }

    @Test
    public void dataFrameEncodesAndDecodesToTheSameMessage() throws Exception {
        EzNetHelper helper = new EzNetHelper("127.0.0.1", 18081);
        byte[] content = message("action", "ez08.chat.message", "chatid", "5");

        EmbeddedChannel encoder = new EmbeddedChannel(helper.new NetPakageEncoder());
        encoder.writeOutbound(push(content));
        ByteBuf frame = encoder.readOutbound();
        // The frame opens with the byte 0xFE and carries the sequence as a four-byte int right
        // after it.
        assertEquals((byte) 0xFE, frame.getByte(0));
        assertEquals(42, frame.getInt(1));

        EmbeddedChannel decoder = new EmbeddedChannel(helper.new EzMessageDecoder());
        decoder.writeInbound(frame);
        NetPakage back = decoder.readInbound();
        assertEquals(42, back.sn);
        assertEquals(3, back.childSn);
        assertEquals("ez08.chat.message", back.action);

        // Parses the decoded content back into key/value pairs; a missing key still yields a value
        // object, and its string is null.
        EzMessage msg = new EzResponseData(back.contentType, back.content, back.action).getEzMessage();
        assertEquals("ez08.chat.message", msg.getKVData("action").getString());
        assertEquals("5", msg.getKVData("chatid").getString());
        assertNull(msg.getKVData("missing").getString());
        // Serializing again must give exactly the input bytes, so key order and lengths are kept.
        assertArrayEquals(content, msg.serializeToPB());
    }

    @Test
    public void pushWithoutPendingRequestReachesTheActionsListenerAndIsConfirmed() throws Exception {
        EzNetHelper helper = new EzNetHelper("127.0.0.1", 18081);
        final List<EzResponseData> received = new ArrayList<EzResponseData>();
        helper.registerListener(new EzNetDataListener() {
            @Override
            public void ezReceived(EzNetHelper h, EzResponseData data) {
                received.add(data);
            }
        }, new IntentFilter("ez08.chat.message"));
        // This channel only produces frame bytes; the pipeline below receives them as if they came
        // from the socket.
        EmbeddedChannel wire = new EmbeddedChannel(helper.new NetPakageEncoder());
        wire.writeOutbound(push(message("action", "ez08.chat.message")));
        ByteBuf frame = wire.readOutbound();

        // Inbound bytes pass through the decoder to the handler, and whatever the handler writes
        // goes out through the encoder, which is why the confirm is read as a ByteBuf.
        EmbeddedChannel client = new EmbeddedChannel(helper.new NetPakageEncoder(),
                helper.new EzMessageDecoder(), helper.new PakageClientHandler());
        client.writeInbound(frame);

        assertEquals(1, received.size());
        ByteBuf confirm = client.readOutbound();
        // The confirm is 9 bytes: marker 0xFD, the sequence 42 as an int at offset 1, and the
        // child sequence 3 as a short at offset 7.
        assertEquals(9, confirm.readableBytes());
        assertEquals((byte) 0xFD, confirm.getByte(0));
        assertEquals(42, confirm.getInt(1));
        assertEquals(3, confirm.getShort(7));
    }

    @Test
    public void messageBecomesAnIntentWithItsActionAndExtras() throws Exception {
        EzMessage msg = EzMessageFactory.CreateMessageObject(message("action", "ez08.notify.loginbyother", "uid", "9"));
        // The "action" entry becomes the Intent's action, and the other entries become string
        // extras.
        Intent intent = IntentTools.messageToIntent(msg);
        assertEquals("ez08.notify.loginbyother", intent.getAction());
        assertEquals("9", intent.getStringExtra("uid"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void truncatedMessageIsRefused() throws Exception {
        byte[] whole = message("action", "x");
        // Dropping the last byte leaves the declared entry length larger than the number of bytes
        // left.
        byte[] cut = new byte[whole.length - 1];
        System.arraycopy(whole, 0, cut, 0, cut.length);
        EzMessageFactory.CreateMessageObject(cut);
    }
}
