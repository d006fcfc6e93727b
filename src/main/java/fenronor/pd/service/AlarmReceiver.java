/*
 * Turns an alarm broadcast into a start request for MobilityService. An integer type extra,
 * defaulting to 1234567 when absent, chooses the action and the extras copied onto the service
 * intent. Every request carries a boolean flag set to true and the type as text.
 * context.startService is called for every type, including ones that match no branch and leave the
 * action unset.
 */
package fenronor.pd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

    public static final String CUSTOM_INTENT = "fenronor.pd.service.MobilityService";
    public static final String CUSTOM_INTENT_HALF = "fenronor.pd.service.MobilityService.half";
    public static final String CUSTOM_INTENT_CALENDAR = "fenronor.pd.service.intent.CALANDER_ALARM";

    @Override
    public void onReceive(Context context, Intent intent) {
        // 1234567 is both the default and the first case, so an intent without the extra is
        // handled like that type.
        int type = intent.getIntExtra(decodeString(KEY >>> 2, 146, -STRING_TABLE[144]), 1234567);
        Intent serviceIntent = new Intent(context, MobilityService.class);
        byte flagKey = STRING_TABLE[31];
        serviceIntent.putExtra(decodeString(flagKey, flagKey | 0x60, -STRING_TABLE[144]), true);
        int typeKey = -STRING_TABLE[30];
        serviceIntent.putExtra(decodeString(typeKey, typeKey | 0x10, -STRING_TABLE[144]), String.valueOf(type));
        if (type == 1234567) {
            serviceIntent.setAction(decodeString(-STRING_TABLE[30], STRING_TABLE[143], STRING_TABLE[32]));
        } else if (type == 1234568) {
            // Logs, then forwards a string extra, turning a missing value into an empty string so
            // the service always receives it.
            NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(STRING_TABLE[24], STRING_TABLE[31], STRING_TABLE[24]));
            String historyId = intent.getStringExtra(decodeString(STRING_TABLE[14], 103, -STRING_TABLE[28]));
            if(historyId == null) {
                historyId = "";
            }
            serviceIntent.putExtra(decodeString(STRING_TABLE[14], 103, -STRING_TABLE[28]), historyId);
            int actionKey = -STRING_TABLE[30];
            serviceIntent.setAction(decodeString(actionKey, actionKey | 0x88, STRING_TABLE[25]));
        } else if (type >= 2000000 && type < 2000100) {
            serviceIntent.setAction(decodeString(-STRING_TABLE[30], 90, STRING_TABLE[31]));
            String calendarSchedulerAction = intent.getStringExtra(decodeString(STRING_TABLE[80] + 1, STRING_TABLE[5], -STRING_TABLE[135]));
            if(calendarSchedulerAction != null) {
                serviceIntent.putExtra(decodeString(STRING_TABLE[80] + 1, STRING_TABLE[5], -STRING_TABLE[135]), calendarSchedulerAction);
            }
        }

        context.startService(serviceIntent);
    }

    static private final byte[] STRING_TABLE = { 105, 3, -54, -121, -40, 14, -14, 8, 39, 8, -10, 16, -3, -5, 11, 60, -63, 15, 57, -66, 17, -10, -1, 16, 9, 1, 58, -28, -31, 16, -4, 0, 6, -8, -2, 41, -15, -10, -1, 16, 9, 1, 58, -55, 10, -8, 9, -13, 1, -6, 16, -14, 12, -3, -7, 53, -40, 14, -14, 8, -10, 16, -3, -5, 11, 60, -63, 15, 57, -66, 17, -10, -1, 16, 9, 1, 58, -56, -2, -3, 18, -6, -3, 73, -18, 5, -8, 14, -10, 13, 2, -10, -10, 33, -8, 14, -14, 8, -10, 16, -3, -5, 11, 60, -63, 15, 57, -66, 17, -10, -1, 16, 9, 1, 58, -28, -31, 16, -4, 0, 6, -8, -2, 41, -15, -10, -1, 16, 9, 1, -8, 14, -14, 8, 39, -24, -27, -8, 10, -6, 13, 6, -14, 52, -32, 3, -11, 16, -11, 3, -7, -7, 9, 72, -82, 8, 83, -62, -8, 14, -14, 8, 80, -84, 17, -8, 15, 75, -37, 10, -8, 9, 41, -70, -2, -3, 18, -6, -3 };

    /**
     * Shifted right two bits, 81 gives 20, the first argument of the call that names the type
     * extra.
     */
    static private int KEY = 81;

    // Rebuilds an encoded string: each character is the previous one minus the table delta plus three
    private static String decodeString(int firstCharKey, int indexKey, int lengthKey) {
        // Length is 39 - lengthKey, the first character is 105 - 2 × firstCharKey, and the first
        // delta is read at 150 - indexKey; each value keeps only its low eight bits.
        int length = 39 - lengthKey;
        int current = 105 - firstCharKey * 2;
        int index = 150 - indexKey;
        byte[] src = STRING_TABLE;
        byte[] out = new byte[length];
        int pos;

        if (src == null) {
            current = -current + index + 3;
            index++;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            int next = pos + 1;
            out[pos] = (byte) current;
            if (next == length) {
                return new String(out, 0).intern();
            }
            current = -src[index] + current + 3;
            index++;
            pos = next;
        }
    }

}
