/*
 * Collects a device id and a secret key that arrive as tagged byte messages. appendInfo reads the
 * tag at index 1 and the payload from index 2; tag 1 sets the id and tag 2 appends to a growing
 * key buffer. parseSecretKey turns the buffered bytes into the key string, so it must run after
 * the last key chunk.
 */
package com.miviria.m1app.datas;

import android.util.Log;

import com.miviria.m1app.utils.consts.Consts;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class GomoreInfo {
    private static final String TAG = "GomoreInfo";

    private String deviceId;
    private String secretKey;

    private byte[] bytesKey;

    public GomoreInfo() {

    }

    public void setDeviceId(String id) {
        deviceId = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setSecretKey(String key) {
        secretKey = key;
    }

    public String getSecretKey() {
        return secretKey;
    }

    /**
     * 1. deviceID
     * 2. secretKey
     * */
    public void appendInfo(byte[] b) {
        // Byte 0 is not read; the array needs at least two bytes or the indexing throws.
        int order = b[1];
        byte[] bData = Arrays.copyOfRange(b, 2, b.length);

        switch(order) {
            case 0x01:
                try {
                    String sid = new String(bData, "UTF-8");
                    Log.e(TAG, "deviceId: "+sid);
                    setDeviceId(sid);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;

            case 0x02:
                // Grows the buffer by the chunk length, e.g. 16 buffered bytes plus a 4-byte chunk
                // gives 20; tags other than 1 and 2 are ignored.
                int len = bData.length;
                if(bytesKey != null)
                    len += bytesKey.length;

                Log.e(TAG, "bufferSize: " + len);
                // append this chunk to the key bytes received so far
                ByteBuffer bb = ByteBuffer.allocate(len);
                if(bytesKey != null)
                    bb.put(bytesKey);

                bb.put(bData);
                bytesKey = bb.array();
                break;
        }
    }

    public void parseSecretKey() {
        // With no key chunk received yet, the secret key is left as it was.
        if(bytesKey != null) {
            String s = Consts.asciiBytesToString(bytesKey);
            setSecretKey(s);
        }
    }
}
