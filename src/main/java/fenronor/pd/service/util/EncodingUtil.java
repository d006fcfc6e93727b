package fenronor.pd.service.util;

public class EncodingUtil {
    private static final byte xorKey = 6;
    private static int seed = 74;
    private final static byte[] encodedBytes = new byte[]{23, -93, 84, -21, -27, -12, -27, -18, -27, -30, -27, -31, -27, -34, -28, -28, -28, -29, -28, -31, 35};

    public static String encodeString(String text) {
        String encoded = null;
        try {
            byte[] data = text.getBytes();
            byte[] xorData = new byte[data.length];
            int j = 0;
            for (byte b : data) {
                // XOR with our predefined key
                xorData[j++] = (byte) (b ^ EncodingUtil.xorKey);
            }
            String base64Encoded = Base64Coder.encodeToString(xorData, false);

            encoded = base64Encoded.trim();

        } catch (Exception ignore) {
        }
        // Any exception leaves encoded null, and that null is passed on to cleanURL.
        return cleanURL(encoded);
    }

    /**
     * Replacements run in sequence, so each pattern sees text already rewritten by the earlier
     * ones. replaceAll treats every pattern as a regular expression.
     */
    public static String cleanURL(String text) {

        // Replaces a fixed set of encoded patterns in the text
        return text.replaceAll(decodeString('?',8,0), decodeString(58,8,2)).replaceAll(
                decodeString('3',seed&0x3c,0), decodeString(58,5,2))
                .replaceAll(decodeString('9',8,0), decodeString(58,7,2))
                .replaceAll(decodeString('\003',0,1), decodeString(58,6,2))
                .replaceAll(decodeString('0',seed&0x3c,0), decodeString(58,4,2))
                .replaceAll(decodeString(seed>>>1,seed&0x3c,0), decodeString(58,3,2))
                .replaceAll(decodeString(encodedBytes[20]+1,seed&0x3c,0), decodeString(58,2,2))
                .replaceAll(decodeString(-encodedBytes[13],-encodedBytes[13]>>>2,0), decodeString(58,1,2))
                .replaceAll(decodeString(encodedBytes[2]+1,seed&0x3c,0), decodeString(0,8,0));
    }

    // Builds a string from running differences over encodedBytes, starting at the given index
    private static String decodeString(final int numLoops, final int loopCount, final int initialValue) {
        // With seed 74, seed&0x3c is 8, so those calls start reading at index 4.
        int n = 20 - loopCount * 2;
        // initialValue 0 yields one char, and initialValue 2 yields three.
        final int length = initialValue + 1;
        final byte[] encodedBytes = EncodingUtil.encodedBytes;
        int right = 95 - numLoops;
        final byte[] result = new byte[length];
        int left = -1;
        if (encodedBytes == null) {
            right = -right + (length - 1) - 14;
            n++;
        }
        while (true) {
            left++;
            result[left] = (byte)right;
            if (left == length - 1) {
                break;
            }
            right = -encodedBytes[n] + right - 14;
            ++n;
        }
        // Interning makes equal results share one instance.
        return new String(result, 0).intern();
    }
}
