/*
 * Decodes the bytes EzMessage.serializeToPB writes: each top-level field 1 entry is a nested
 * message whose field 1 is the key and field 2 the value, and these become KVData pairs in wire
 * order. Reader walks a byte range with a cursor and checks the end on every read, so truncated
 * input ends in IllegalArgumentException. One atomic counter supplies request serial numbers to
 * all threads.
 */
package com.ez08.net.utils;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reads EzMessages from protobuf bytes and hands out the client's request serial numbers.
 */
public class EzMessageFactory {

    private static final AtomicInteger sSn = new AtomicInteger(0);

    /**
     * The next request sn: 1, 2, 3 ..., back to 1 after Integer.MAX_VALUE.
     */
    public static int getSnClient() {
        // A compare-and-set loop, so two threads never get the same sn; a thread that loses the
        // race rereads the counter and tries again.
        while (true) {
            int current = sSn.get();
            int next = current == Integer.MAX_VALUE ? 1 : current + 1;
            if (sSn.compareAndSet(current, next))
                return next;
        }
    }

    /**
     * Parses the bytes of an EzMessage; unknown fields are skipped.
     *
     * @throws IllegalArgumentException when the bytes are not a well-formed message
     */
    public static EzMessage CreateMessageObject(byte[] data) {
        if (data == null)
            throw new IllegalArgumentException("no message data");
        EzMessage msg = new EzMessage();
        Reader in = new Reader(data, 0, data.length);
        while (in.more()) {
            long tag = in.varint();
            // Tag 0x0A is field 1 with wire type 2. The entry is copied out and parsed by its own
            // Reader, so its fields cannot run past its length.
            if ((tag >>> 3) == 1 && (tag & 7) == 2) {
                byte[] entry = in.bytes();
                Reader kv = new Reader(entry, 0, entry.length);
                String key = null;
                // A pair with no value field keeps an empty array, so its getString() gives ""
                // rather than the null of a missing key; a pair without a key is dropped.
                byte[] value = new byte[0];
                while (kv.more()) {
                    long t = kv.varint();
                    if ((t >>> 3) == 1 && (t & 7) == 2)
                        key = utf8(kv.bytes());
                    else if ((t >>> 3) == 2 && (t & 7) == 2)
                        value = kv.bytes();
                    else
                        kv.skip(t);
                }
                if (key != null)
                    msg.mKVs.add(new EzMessage.KVData(key, value));
            } else {
                in.skip(tag);
            }
        }
        return msg;
    }

    private static String utf8(byte[] b) {
        try {
            return new String(b, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class Reader {
        final byte[] buf;
        int pos;
        final int end;

        Reader(byte[] buf, int pos, int end) {
            this.buf = buf;
            this.pos = pos;
            this.end = end;
        }

        boolean more() {
            return pos < end;
        }

        long varint() {
            long result = 0;
            // Each byte carries seven bits, low bits first, so bytes 0x96 0x01 give 0x16 + (1 <<
            // 7) = 150. A continuation past ten bytes is malformed.
            for (int shift = 0; shift < 64; shift += 7) {
                if (pos >= end)
                    throw new IllegalArgumentException("truncated varint");
                byte b = buf[pos++];
                result |= (long) (b & 0x7F) << shift;
                if ((b & 0x80) == 0)
                    return result;
            }
            throw new IllegalArgumentException("malformed varint");
        }

        byte[] bytes() {
            long len = varint();
            // Comparing with the bytes left avoids the int overflow that pos + len could cause.
            if (len < 0 || len > end - pos)
                throw new IllegalArgumentException("truncated field");
            byte[] b = new byte[(int) len];
            System.arraycopy(buf, pos, b, 0, (int) len);
            pos += (int) len;
            return b;
        }

        void skip(long tag) {
            // Group wire types 3 and 4 cannot be skipped and fail.
            switch ((int) (tag & 7)) {
                case 0:
                    varint();
                    break;
                case 1:
                    advance(8);
                    break;
                case 2:
                    bytes();
                    break;
                case 5:
                    advance(4);
                    break;
                default:
                    throw new IllegalArgumentException("unsupported wire type " + (tag & 7));
            }
        }

        void advance(int n) {
            if (n > end - pos)
                throw new IllegalArgumentException("truncated field");
            pos += n;
        }
    }
}
