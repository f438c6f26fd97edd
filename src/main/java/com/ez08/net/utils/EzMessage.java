package com.ez08.net.utils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * A push message: key/value pairs in protobuf wire format,
 * message EzMessage { repeated KVData kv = 1; } message KVData { string key = 1; bytes value = 2; }.
 * The "action" pair names the listeners the message goes to.
 */
public class EzMessage {

    final List<KVData> mKVs = new ArrayList<KVData>();

    public static class KVData {
        final String mKey;
        final byte[] mValue;

        KVData(String key, byte[] value) {
            mKey = key;
            mValue = value;
        }

        /** The value as UTF-8 text, null when the message has no such key. */
        public String getString() {
            if (mValue == null)
                return null;
            try {
                return new String(mValue, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The first pair with this key; for a missing key a pair whose getString() is null.
     */
    public KVData getKVData(String key) {
        for (KVData kv : mKVs) {
            if (kv.mKey.equals(key))
                return kv;
        }
        return new KVData(key, null);
    }

    public byte[] serializeToPB() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (KVData kv : mKVs) {
            ByteArrayOutputStream entry = new ByteArrayOutputStream();
            writeBytes(entry, 1, utf8(kv.mKey));
            writeBytes(entry, 2, kv.mValue);
            writeBytes(out, 1, entry.toByteArray());
        }
        return out.toByteArray();
    }

    private static byte[] utf8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A length-delimited field: tag (field << 3 | 2), length, bytes. */
    private static void writeBytes(ByteArrayOutputStream out, int field, byte[] bytes) {
        writeVarint(out, (field << 3) | 2);
        writeVarint(out, bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    private static void writeVarint(ByteArrayOutputStream out, long value) {
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }
}
