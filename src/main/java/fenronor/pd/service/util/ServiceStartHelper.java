package fenronor.pd.service.util;

import android.content.SharedPreferences;

/**
 * Helper functions for start mobility service when possible
 */
public class ServiceStartHelper {

    private static final String SERVICE_STOPPED_KEY = "mServiceStopped";
    private static final String SERVICE_ENABLED_KEY = "mServiceEnabled";

    // Rebuilds a string from ENCODED_KEYS: each character is derived from the previous one and the next table entry.
    @SuppressWarnings("deprecation")
    private static String decodeString(int start, int len, int key) {
        // count = 15 - 3*len, pos = 17 - 14*start, first value = 109 - 3*key. pos is advanced
        // before each read, so start = 1 gives pos 3 and reads begin at index 4; len = 2 gives 9
        // characters.
        int count = 15 - len * 3;
        int pos = 17 - start * 14;
        int cpos = 109 - key * 3;
        byte[] source = ENCODED_KEYS;
        byte[] tmp = new byte[count];
        int i;
        if (source == null) {
            i = 0;
            cpos = -pos + cpos + 4;
        } else {
            i = 0;
        }
        while (true) {
            tmp[i] = (byte) cpos;
            pos++;
            if (++i == count) {
                return new String(tmp, 0);
            }
            cpos = -source[pos] + cpos + 4;
        }
    }
    private static final byte[] ENCODED_KEYS = {
            113, -104, -20, -97, 30, -14, -9, 0, 17, 10, 2, 22, -29, 9, 3, 4, 15, 5, 30, -14, -9, 0, 17, 10, 2, 36, -37, 17, 3, -6, 11, 5
    };
    private static int DECODE_KEY = 174;


    /**
     * function that given a preferences, will return if the service should be started by an external party
     * If the service was stopped, it should not be started
     * @param pref
     * @return
     */
    public static boolean shouldStartFromExternalReceiver(SharedPreferences pref) {
        // Without preferences the answer is never to start.
        if (pref == null) {
            return false;
        }

        // The key written by setServiceEnabled wins when present. Otherwise the inverted value of
        // the key removed by removeLegacyFlag decides, and with neither key the answer is true.
        if (pref.contains(decodeString(ENCODED_KEYS[7], ENCODED_KEYS[7], ENCODED_KEYS[7]).intern())) {
            return pref.getBoolean(decodeString(ENCODED_KEYS[7], ENCODED_KEYS[7], ENCODED_KEYS[7]).intern(), false);
        } else if (pref.contains(decodeString(ENCODED_KEYS[10] - 1, ENCODED_KEYS[7], ENCODED_KEYS[7]).intern())) {
            // The older flag has the opposite sense, so true here means do not start.
            return !pref.getBoolean(decodeString(ENCODED_KEYS[10] - 1, ENCODED_KEYS[7], ENCODED_KEYS[7]).intern(), false);
        }
        return true;
    }

    /**
     * function that given a preferences, will set the service enabled flag if needed, and return its current value
     * @param pref
     * @return
     */
    public static boolean onUpgradeBefore616(SharedPreferences pref) {
        // Migrates to the key used by setServiceEnabled. pref must not be null, since there is no
        // check here.
        if (pref.contains(decodeString(ENCODED_KEYS[7], ENCODED_KEYS[7], ENCODED_KEYS[7]).intern())) {
            removeLegacyFlag(pref);
        } else if (pref.contains(decodeString(ENCODED_KEYS[10] - 1, ENCODED_KEYS[7], ENCODED_KEYS[7]).intern())) {
            // The default is never used because contains() was checked above; the older flag is
            // stored inverted.
            setServiceEnabled(pref, !pref.getBoolean(decodeString(ENCODED_KEYS[10] - 1, ENCODED_KEYS[7], ENCODED_KEYS[7]).intern(), true));
            removeLegacyFlag(pref);
        } else {
            // With neither key present, the service is marked enabled.
            setServiceEnabled(pref, true);
        }
        return pref.getBoolean(decodeString(ENCODED_KEYS[7], ENCODED_KEYS[7], ENCODED_KEYS[7]).intern(), false);
    }

    /**
     * Writes only when the key exists, so no commit is made otherwise.
     */
    private static void removeLegacyFlag (SharedPreferences pref) {
        if (pref.contains(decodeString(ENCODED_KEYS[10] - 1, ENCODED_KEYS[7], ENCODED_KEYS[7]).intern())) {
            SharedPreferences.Editor e = pref.edit();
            e.remove(decodeString(ENCODED_KEYS[10] - 1, ENCODED_KEYS[7], ENCODED_KEYS[7]).intern());
            e.commit();
        }
    }

    public static boolean isServiceEnabled(SharedPreferences pref) {
        // An absent key reads as false, so the service counts as disabled until onUpgradeBefore616
        // or setServiceEnabled has written the key.
        return pref.getBoolean(decodeString(ENCODED_KEYS[7], ENCODED_KEYS[7], ENCODED_KEYS[7]).intern(), false);
    }

    public static void setServiceEnabled(SharedPreferences pref, boolean isEnable) {
        SharedPreferences.Editor e = pref.edit();
        e.putBoolean(decodeString(ENCODED_KEYS[7], ENCODED_KEYS[7], ENCODED_KEYS[7]).intern(), isEnable);
        e.commit();
    }

}
