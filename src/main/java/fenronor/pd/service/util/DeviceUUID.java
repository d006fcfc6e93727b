package fenronor.pd.service.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceUUID {
    private final static byte[] encodedKey = new byte[]{107, -16, 38, 12, 11, -12, 12, -5, -8, -7, -7, 8, -7, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2};
    private static int offset =0 ;
    private String deviceId;

    public DeviceUUID(Context mContext){

        deviceId = null;
        getDeviceIdAndroid( mContext);

    }

    public String getDeviceId() {
        return deviceId;
    }

    public void getDeviceIdAndroid( Context mContext) {
        // The result is a decoded prefix followed by a Settings.Secure lookup. If that lookup
        // returns null, string concatenation appends the text "null".
        deviceId = decodeString(offset+1, offset+1,encodedKey[11]).intern() + Settings.Secure.getString(
                mContext.getContentResolver(), decodeString(offset,offset,offset-1).intern());

    }

    // Builds a string from running sums over encodedKey, starting at the given index
    private static String decodeString(final int numLoops, final int loopCount, final int initialValue) {
        int right = 97 - numLoops * 49;
        int n = initialValue + 4;
        final byte[] encodedBytes = encodedKey;
        // The result is 16 bytes when loopCount is 1, or 10 bytes when it is 0.
        final int length = loopCount * 6 + 10;
        final byte[] result = new byte[length];
        int left = 0;
        if (encodedBytes == null) {
            right = n + (length - 1) + 2;
        }
        while (true) {
            n++;
            result[left] = (byte)right;
            if (left == length - 1) {
                break;
            }
            // Reads start at initialValue+5. With initialValue 8 the reads end at index 27, the
            // last entry of encodedKey.
            right = encodedBytes[n] + right + 2;
            ++left;
        }
        // Each byte becomes one char with a zero high byte, regardless of the platform charset.
        return new String(result, 0);
    }
}
