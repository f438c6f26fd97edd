// Stand-in for Walle's WalleChannelReader (com.meituan.android.walle), which no registry serves here.
// Reads the channel that Walle writes into the installed APK's signing block (ID 0x71777777, a
// JSON object with "channel"); an APK without one, or no APK at all, gives null.
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class WalleChannelReader {

    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final String SIG_BLOCK_MAGIC = "APK Sig Block 42";

    public static String getChannel(Context context) {
        try {
            String apkPath = context.getApplicationInfo().sourceDir;
            String json = readChannelBlock(apkPath);
            return json == null ? null : new JSONObject(json).optString("channel", null);
        } catch (Throwable e) {
            return null;
        }
    }

    private static String readChannelBlock(String apkPath) throws Exception {
        try (RandomAccessFile apk = new RandomAccessFile(apkPath, "r")) {
            long length = apk.length();
            // End of central directory: 22 bytes plus a comment of up to 65535 bytes.
            long eocd = -1;
            for (long pos = length - 22; pos >= Math.max(0, length - 22 - 0xFFFF); pos--) {
                if (readInt(apk, pos) == EOCD_SIGNATURE) {
                    eocd = pos;
                    break;
                }
            }
            if (eocd < 0) {
                return null;
            }
            long cdOffset = readInt(apk, eocd + 16) & 0xFFFFFFFFL;
            if (cdOffset < 24) {
                return null;
            }
            byte[] magic = new byte[16];
            apk.seek(cdOffset - 16);
            apk.readFully(magic);
            if (!SIG_BLOCK_MAGIC.equals(new String(magic, Charset.forName("US-ASCII")))) {
                return null;
            }
            long blockSize = readLong(apk, cdOffset - 24);
            // The block starts at cdOffset - blockSize - 8 with its size; the ID-value pairs follow.
            long pos = cdOffset - blockSize;
            long end = cdOffset - 24;
            while (pos + 12 <= end) {
                long pairLength = readLong(apk, pos);
                int id = readInt(apk, pos + 8);
                if (id == CHANNEL_BLOCK_ID) {
                    byte[] value = new byte[(int) (pairLength - 4)];
                    apk.seek(pos + 12);
                    apk.readFully(value);
                    return new String(value, Charset.forName("UTF-8"));
                }
                pos += 8 + pairLength;
            }
            return null;
        }
    }

    private static int readInt(RandomAccessFile file, long pos) throws Exception {
        byte[] bytes = new byte[4];
        file.seek(pos);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    private static long readLong(RandomAccessFile file, long pos) throws Exception {
        byte[] bytes = new byte[8];
        file.seek(pos);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getLong();
    }
}
